/*
 * Runs a map-only Hadoop job that turns tab-separated eight-field records into ten-field records,
 * adding an empty flag and a generated id, and then replaces every byte through
 * Constants.bEnCodeTable before writing gzip-compressed text. configure runs once per map task
 * before any map call; it fills the static input-file name and host name and the per-instance
 * attempt id that map uses to build ids. Each rejected line raises a counter in the "[Encode]"
 * group, which names the reason, and only saved lines are written. SameNameOutputFormat names
 * output files from the same static input-file name.
 */
package com.server.util;

import com.common.Base64;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Pattern;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.fs.FileSystem;
import org.apache.hadoop.fs.FileUtil;
import org.apache.hadoop.fs.Path;
import org.apache.hadoop.hbase.MasterNotRunningException;
import org.apache.hadoop.io.LongWritable;
import org.apache.hadoop.io.NullWritable;
import org.apache.hadoop.io.Text;
import org.apache.hadoop.io.compress.CompressionCodec;
import org.apache.hadoop.io.compress.GzipCodec;
import org.apache.hadoop.mapred.FileInputFormat;
import org.apache.hadoop.mapred.FileOutputFormat;
import org.apache.hadoop.mapred.JobClient;
import org.apache.hadoop.mapred.JobConf;
import org.apache.hadoop.mapred.MapReduceBase;
import org.apache.hadoop.mapred.Mapper;
import org.apache.hadoop.mapred.OutputCollector;
import org.apache.hadoop.mapred.RecordWriter;
import org.apache.hadoop.mapred.Reporter;
import org.apache.hadoop.mapred.TextInputFormat;
import org.apache.hadoop.mapred.TextOutputFormat;
import org.apache.hadoop.mapred.lib.MultipleOutputFormat;
import org.apache.hadoop.mapreduce.Counter;
import org.apache.hadoop.util.Progressable;
import org.apache.hadoop.util.Tool;
import org.apache.hadoop.util.ToolRunner;

@SuppressWarnings("deprecation")
public class DPIEnCodeUtil implements Tool{
	private Configuration conf;
	/**
	 * Static, so it is shared by every mapper and output format in the task JVM; configure sets it
	 * from the current split's file.
	 */
	private static String sInputFile;
	/**
	 * Remains null if configure cannot resolve the local host, and the ids then begin with "null".
	 */
	private static String hostname;
	/**
	 * The exact number of tab-separated fields an input line must have.
	 */
	public static final int dpi_cdr_sh_fieldnum = 8;
	public static final String splitStr = "\t";
	/**
	 * Tabs, carriage returns and newlines inside a field would break the one-record-per-line tab
	 * layout, so they are replaced with spaces.
	 */
	public static final String regex = "\t|\r|\n";

	public static class DPIEnCodeUtilMap extends MapReduceBase implements Mapper<LongWritable, Text, NullWritable, Text> {

		 String _attemptID;
		 /**
		  * Sequence number of this mapper instance, starting at 1 and advancing only when a record
		  * is written, so ids within one task attempt stay distinct.
		  */
		 int rowid=1;
		 private static Counter counterPkg = null;
		 Pattern pattern = Pattern.compile(regex);
		
		
		@Override
		public void map(LongWritable key, Text value, OutputCollector<NullWritable, Text> output, Reporter reporter) throws IOException {
			String sValue=value.toString();
			// String.split drops trailing empty strings, so a line whose last field is empty
			// yields fewer than eight parts and is not treated as an eight-field record.
			String[] sValueArr = sValue.split(splitStr);
			String newValue="";
			
			// Every line read counts as Input, whatever its outcome.
			counterPkg = reporter.getCounter("[Encode]", "Input");
			counterPkg.increment(1L);
			
			if (sValueArr.length == dpi_cdr_sh_fieldnum) {
				//新生成的一条记录，用于输出
				//从原数据中分别取出以下字段，需要去除  '\t' '\n' '\r'
				String ip = sValueArr[0];
				String ad = sValueArr[1];
				String timestamps = sValueArr[2];
				String url = pattern.matcher(sValueArr[3]).replaceAll(" ");
				// Fields 4, 5 and 7 are Base64-decoded before the tab and newline cleanup, because
				// decoded text may contain those characters.
				String ref = pattern.matcher(Base64.decode(sValueArr[4])).replaceAll(" ");
				String ua = pattern.matcher(Base64.decode(sValueArr[5])).replaceAll(" ");
				String desip = sValueArr[6];
				String cookie = pattern.matcher(Base64.decode(sValueArr[7])).replaceAll(" ");
				
				String flag = "";
				String id = "";
						
				// The checks run in field order, so a line with several empty fields is counted
				// only under the first empty one.
				if (ip.equals("")) {
					counterPkg = reporter.getCounter("[Encode]", "Discard_no_ip");
	    			counterPkg.increment(1L);
				} else if (ad.equals("")) {
					counterPkg = reporter.getCounter("[Encode]", "Discard_no_ad");
	    			counterPkg.increment(1L);
				} else if (timestamps.equals("")) {
					counterPkg = reporter.getCounter("[Encode]", "Discard_no_timestamps");
	    			counterPkg.increment(1L);
				} else if (url.equals("")) {
					counterPkg = reporter.getCounter("[Encode]", "Discard_no_url");
	    			counterPkg.increment(1L);
				} else if (ref.equals("")) {
					counterPkg = reporter.getCounter("[Encode]", "Discard_no_ref");
	    			counterPkg.increment(1L);
				} else if (ua.equals("")) {
					counterPkg = reporter.getCounter("[Encode]", "Discard_no_ua");
	    			counterPkg.increment(1L);
				} else if (desip.equals("")) {
					counterPkg = reporter.getCounter("[Encode]", "Discard_no_desip");
	    			counterPkg.increment(1L);
				} else if (cookie.equals("")) {
					counterPkg = reporter.getCounter("[Encode]", "Discard_no_cookie");
	    			counterPkg.increment(1L);
				} else {
					String time = format.format(new Date());
					// The id joins host, second-resolution time, attempt id and a nine-digit
					// zero-padded row number; for rowid 42 and attempt id 000003-0 it ends in
					// -000003-0-000000042.
					id = hostname + "-" + time + "-" + _attemptID + "-" + df.format(rowid);
					newValue = ip+ splitStr
								  +ad+ splitStr
								  +timestamps+ splitStr
								  +url+ splitStr
								  +ref+ splitStr
								  +ua+ splitStr
								  +desip+ splitStr
								  +cookie+ splitStr
								  +flag+ splitStr
								  +id;
					// The empty flag sits between two non-empty fields, so it survives the split
					// and a well-formed record gives exactly ten parts.
					String[] fields = newValue.split(splitStr);
					if (fields.length == 10) {
						//encode
						byte[] allbytes = newValue.getBytes("UTF-8"); 
						for (int i = 0; i < allbytes.length; i++) {
							// Each byte is masked with 0xff so negative bytes map to table indexes
							// 128 to 255; for example byte -1 reads entry 255.
							allbytes[i] = Constants.bEnCodeTable[allbytes[i]&0xff];
						}
						newValue = new String(allbytes, "UTF-8"); 
						counterPkg = reporter.getCounter("[Encode]", "Save");
						counterPkg.increment(1L);
						// Incremented only after a successful save, so rejected lines leave gaps
						// in neither the sequence nor the ids.
						rowid++;
						
						output.collect(NullWritable.get(), new Text(newValue));
					}else {
						counterPkg = reporter.getCounter("[Encode]", "length_not_10");
		    			counterPkg.increment(1L);
					}
				}
			} else {
				counterPkg = reporter.getCounter("[Encode]", "Discard_no_cookie");
    			counterPkg.increment(1L);
			}	  
		}
		
		public void configure(JobConf job) {
			// input file name without the .gz suffix
			String[] sFileFields = job.get("map.input.file").split("\\/");
			// The last path segment is cut at ".gz"; for /in/a.gz this gives "a".
			sInputFile = sFileFields[sFileFields.length-1].split(".gz")[0];
			
			//get Hostname
			try {
				// On failure the trace is printed and hostname keeps its earlier value, null if it
				// was never set.
				hostname = InetAddress.getLocalHost().getHostName();
			} catch (UnknownHostException e) {
				 e.printStackTrace();
			}
			
			String taskId = job.get("mapred.task.id");
			String[] parts = taskId.split("_");
			// A valid id has six underscore-separated parts, begins with "attempt" and names a map
			// or reduce task; anything else fails the task at setup.
			if (parts.length != 6 || !parts[0].equals("attempt") || !("m".equals(parts[3]) || "r".equals(parts[3]))) {
				throw new IllegalArgumentException(
							"TaskAttemptId string : " + taskId + " is not properly formed");
			}
			// For attempt_x_0001_m_000003_0 this keeps the task and attempt numbers, giving
			// "000003-0".
			this._attemptID = (parts[4]+"-"+parts[5]);
		}
	}
	
	/**
	 * 自定义输出文件名，与输入文件名一致。
	 */
	public static class SameNameOutputFormat extends MultipleOutputFormat<NullWritable, Text> {
		/**
		 * Created lazily on the first writer request and reused for every later one.
		 */
		private TextOutputFormat<NullWritable, Text> output = null;
		
		protected RecordWriter<NullWritable, Text> getBaseRecordWriter(FileSystem fs, JobConf job, String name, Progressable progressable) throws IOException {
			if (output == null) {
				output = new TextOutputFormat<NullWritable, Text>();
			}
			return output.getRecordWriter(fs, job, name, progressable);
		}
		
		
		/**
		 * Ignores the key, value and default name, so all records from one task go to a file named
		 * after the static sInputFile, which configure must already have set.
		 */
		protected String generateFileNameForKeyValue(NullWritable key, Text value, String name) {
			return sInputFile;
		}
	}

	
	/**
	 * Shared static formatter used by map to stamp each id with the current time to the second.
	 */
	private static SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
	private static final String STR_FORMAT = "000000000";
	private static DecimalFormat df = new DecimalFormat(STR_FORMAT);
	
	public JobConf createSubmittableJob(String[] args) throws MasterNotRunningException, IOException {
		String sInputDir = args[0];
		String sOutputDir = args[1];

		FileSystem dst = FileSystem.get(getConf());
		Path dstPath = new Path(sOutputDir);
		// The old output directory is deleted first so that FileOutputFormat accepts the path; its
		// earlier contents are lost.
		FileUtil.fullyDelete(dst, dstPath);

		JobConf conf = new JobConf(getConf(), DPIDeCodePartUtil.class);
		conf.setJobName("DPI EnCode Util [" + args[0] + "].");
		FileInputFormat.setInputPaths(conf, new Path(sInputDir));
		// Writing the job history file into the output directory is turned off, so that directory
		// holds only data files.
		conf.set("hadoop.job.history.user.location", "none");
		// No _SUCCESS marker file is created in the output directory.
		conf.set("mapreduce.fileoutputcommitter.marksuccessfuljobs", "false");
		conf.setMapperClass(DPIEnCodeUtilMap.class);
		conf.setInputFormat(TextInputFormat.class);
		conf.setMapOutputKeyClass(NullWritable.class);
		conf.setMapOutputValueClass(Text.class);
		conf.setOutputKeyClass(NullWritable.class);
		conf.setOutputValueClass(Text.class);
		conf.setOutputFormat(TextOutputFormat.class);
		//输出压缩
		conf.setBoolean("mapred.output.compress", true);
		// Together with the flag above, each part file is written gzip-compressed.
		conf.setClass("mapred.output.compression.codec",GzipCodec.class, CompressionCodec.class);
		
		FileOutputFormat.setOutputPath(conf, new Path(sOutputDir));
		// Map-only: mapper output goes directly to the output format, and with a NullWritable key
		// only the encoded value is written per line.
		conf.setNumReduceTasks(0);
		return conf;
	}

	public int run(String[] args) throws Exception {
		// runJob blocks and throws an IOException if the job fails, so returning 0 means success.
		JobClient.runJob(createSubmittableJob(args));
		return 0;
	}

	public Configuration getConf() {
		return this.conf;
	}

	public void setConf(Configuration configuration) {
		this.conf = configuration;
	}

	public static void main(String[] args) throws Exception {
		// Requires exactly an input path and an output path; any other count prints usage and
		// exits with -1.
		if (args.length != 2) {
			System.err.println("Usage : DPIEnCodeUtil <INPUT> <OUTPUT>");
			System.exit(-1);
		}
		Configuration config = new Configuration();
		int errCode = ToolRunner.run(config, new DPIEnCodeUtil(), args);
		System.exit(errCode);
	}
}
