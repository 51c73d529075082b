/*
 * Runs a Hadoop job whose mapper splits each value on commas, fills a RecordObject and hands it to
 * GeoUtil.ParseRpt, which writes source IP, destination IP and request URL as one output line.
 * main checks the arguments and the redisConf.xml resource, clears the output directory, stores
 * the licence string under "dpi.license.data" for the decoding input format, and waits for the job
 * to finish.
 */
package com.server.util;

import com.common.Utils;
import com.myexception.DPIConfigNotFoundException;
import com.newapi.NewDeCodePartTextInputFormat;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.fs.FileSystem;
import org.apache.hadoop.fs.Path;
import org.apache.hadoop.io.LongWritable;
import org.apache.hadoop.io.NullWritable;
import org.apache.hadoop.io.Text;
import org.apache.hadoop.mapreduce.Job;
import org.apache.hadoop.mapreduce.Mapper;
import org.apache.hadoop.mapreduce.lib.input.FileInputFormat;
import org.apache.hadoop.mapreduce.lib.output.FileOutputFormat;
import org.apache.hadoop.mapreduce.lib.output.TextOutputFormat;

public class Demo {

	public static class DemoMap extends Mapper<LongWritable, Text, NullWritable, Text> {
    	@Override
    	protected void map(LongWritable key, Text value, Mapper.Context context)throws IOException, InterruptedException {
    		// Each value needs at least eight comma-separated fields; with fewer, the indexing
    		// below throws ArrayIndexOutOfBoundsException and the task attempt fails.
    		String[] sFields = value.toString().split(",");
    		
    		RecordObject recordObj =new RecordObject();
    		
    		recordObj.sSourceIP = sFields[0];
    		recordObj.sADSubscriberID = sFields[1];
    		// Field 2 is taken as seconds since the epoch and scaled to milliseconds, e.g.
    		// 1383058993 becomes 1383058993000; the pattern is formatted in the JVM's default time
    		// zone.
    		Date timeStamp = new Date(Long.parseLong(sFields[2]) * 1000);
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    		recordObj.sTimestamp  = simpleDateFormat.format(timeStamp);
    		recordObj.sRequestUrl = sFields[3];
    		recordObj.sReferrer = sFields[4];
    		recordObj.sUserAgent = sFields[5];
    		recordObj.sDestinationIP = sFields[6]; 
    		recordObj.sCookie = sFields[7];		
    		//ParseRpt
			GeoUtil.ParseRpt(recordObj,context);
    	}
	}
    
    public static void main(String[] args) throws Exception {
		  if (args.length != 3) {
			System.err.println("Usage : Demo <InputDir> <OutputDir> <licenceString>");
			System.exit(-1);
		  }
		  
	      Configuration config = new Configuration();
	      
	      //add redisConf.xml
			if (!Utils.fileExists("redisConf.xml")) {
				throw new DPIConfigNotFoundException("check redisConf.xml in classpath");
			}		  
	      config.addResource("redisConf.xml");
     
		  String sInputDir = args[0];
		  String sOutputDir = args[1];
		  String sLicenseKey = args[2];
	      
		  //delete output dir
		  FileSystem dst = FileSystem.get(config);
		  Path dstPath = new Path(sOutputDir);
		  // FileOutputFormat rejects an output directory that already exists, so it is deleted
		  // recursively first.
		  dst.delete(dstPath, true);
		  
		  //set field list
    	  config.set("dpi.license.data", sLicenseKey);
		  //set job queue name
		  config.set("mapred.job.queue.name", "queue1");
    	  
          Job job = new Job(config, "Demo");
          
          job.setJarByClass(Demo.class);
          job.setMapperClass(DemoMap.class);
          
		  job.setInputFormatClass(NewDeCodePartTextInputFormat.class);
		  
          job.setMapOutputKeyClass(NullWritable.class);
          job.setMapOutputValueClass(Text.class);
          
          job.setOutputKeyClass(NullWritable.class);
          job.setOutputValueClass(Text.class);
          
          job.setOutputFormatClass(TextOutputFormat.class);
          
          FileInputFormat.setInputPaths(job, new Path(sInputDir));
          FileOutputFormat.setOutputPath(job, new Path(sOutputDir));
          
          // The exit status is 0 when the job succeeds and 1 when it fails; passing true prints
          // progress while waiting.
          System.exit(job.waitForCompletion(true) ? 0 : 1);
    }
}
