/*
 * Runs a map-only Hadoop job that reads one day's directory under a fixed input path through
 * DeCodeAllTextInputFormat and writes each record it yields, unchanged, as a text line in the
 * given output directory. main checks the arguments and passes them through ToolRunner, which sets
 * the configuration before run calls createSubmittableJob and then blocks until the job ends.
 */
package com.server.util;

import java.io.IOException;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.fs.FileSystem;
import org.apache.hadoop.fs.FileUtil;
import org.apache.hadoop.fs.Path;
import org.apache.hadoop.hbase.MasterNotRunningException;
import org.apache.hadoop.io.LongWritable;
import org.apache.hadoop.io.NullWritable;
import org.apache.hadoop.io.Text;
import org.apache.hadoop.mapred.FileInputFormat;
import org.apache.hadoop.mapred.FileOutputFormat;
import org.apache.hadoop.mapred.JobClient;
import org.apache.hadoop.mapred.JobConf;
import org.apache.hadoop.mapred.MapReduceBase;
import org.apache.hadoop.mapred.Mapper;
import org.apache.hadoop.mapred.OutputCollector;
import org.apache.hadoop.mapred.Reporter;
import org.apache.hadoop.mapred.TextOutputFormat;
import org.apache.hadoop.util.Tool;
import org.apache.hadoop.util.ToolRunner;

public class DPIDeCodeAllUtil implements Tool {

	private Configuration conf;

	/**
	 * Identity mapper: the byte-offset key is dropped and the value is emitted as it is, so any
	 * change to the lines must already have happened in the input format.
	 */
	public static class DPIDeCodeUtilMap extends MapReduceBase implements
			Mapper<LongWritable, Text, NullWritable, Text> {
		public void map(LongWritable key, Text value,
				OutputCollector<NullWritable, Text> output, Reporter reporter)
				throws IOException {
			output.collect(NullWritable.get(), value);
		}
	}

	public JobConf createSubmittableJob(String[] args)
			throws MasterNotRunningException, IOException {
		// args[0] is appended as given, so an argument X reads /user/telecom/encode/input_day=X;
		// nothing checks that this directory exists.
		String sInputDir = "/user/telecom/encode/input_day=" + args[0];
		String sOutputDir = args[1];

		FileSystem dst = FileSystem.get(getConf());
		Path dstPath = new Path(sOutputDir);
		// An existing output directory is removed first because FileOutputFormat will not start a
		// job whose output path already exists, and any earlier results there are lost.
		FileUtil.fullyDelete(dst, dstPath);

		JobConf conf = new JobConf(getConf(), DPIDeCodeAllUtil.class);
		conf.setJobName("DPI DeCode All Util [" + args[0] + "].");
		FileInputFormat.setInputPaths(conf, new Path(sInputDir));
		conf.setMapperClass(DPIDeCodeUtilMap.class);
		conf.setInputFormat(DeCodeAllTextInputFormat.class);
		conf.setMapOutputKeyClass(NullWritable.class);
		conf.setMapOutputValueClass(Text.class);
		conf.setOutputKeyClass(NullWritable.class);
		conf.setOutputValueClass(Text.class);
		conf.setOutputFormat(TextOutputFormat.class);
		FileOutputFormat.setOutputPath(conf, new Path(sOutputDir));
		// With no reducers, each map task writes straight to its own part file, and
		// TextOutputFormat prints only the value because the key is NullWritable.
		conf.setNumReduceTasks(0);
		return conf;
	}

	public int run(String[] args) throws Exception {
		// runJob waits for the job to finish and throws an IOException if it fails, so reaching
		// the return means the job succeeded.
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
		// Exactly two arguments are required, the day suffix and the output directory; any other
		// count exits with -1 before Hadoop is touched.
		if (args.length != 2) {
			System.err.println("Usage : DPIDeCodeAllUtil <DateTime> <DstDir>");
			System.exit(-1);
		}
		Configuration config = new Configuration();
		// A fs.default.name system property, when set, replaces the built-in default file system.
		config.set("fs.default.name", System.getProperty("fs.default.name", "hdfs://10.17.17.42:8020"));
		int errCode = ToolRunner.run(config, new DPIDeCodeAllUtil(), args);
		System.exit(errCode);
	}
}
