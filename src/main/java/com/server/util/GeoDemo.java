/*
 * Counts input records. The mapper parses each comma-separated value into a RecordObject exactly
 * as Demo's mapper does, then emits ("geo", 1), and the reducer sums the ones, so the output is a
 * single "geo" line holding the total. main prepares the job the same way as Demo, adding the
 * reducer and the Text/IntWritable output types.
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
import org.apache.hadoop.io.IntWritable;
import org.apache.hadoop.io.LongWritable;
import org.apache.hadoop.io.Text;
import org.apache.hadoop.mapreduce.Job;
import org.apache.hadoop.mapreduce.Mapper;
import org.apache.hadoop.mapreduce.Reducer;
import org.apache.hadoop.mapreduce.lib.input.FileInputFormat;
import org.apache.hadoop.mapreduce.lib.output.FileOutputFormat;
import org.apache.hadoop.mapreduce.lib.output.TextOutputFormat;

public class GeoDemo {

	public static class GeoDemoMap  extends Mapper<LongWritable, Text, Text, IntWritable> {

	    private final static IntWritable one = new IntWritable(1);
	    @Override
	    public void map(LongWritable key, Text value, Mapper.Context context) throws IOException, InterruptedException {
	   		// The same rule applies as in Demo: fewer than eight comma-separated fields throws
	   		// ArrayIndexOutOfBoundsException and fails the task attempt.
	   		String[] sFields = value.toString().split(",");
    		
    		RecordObject recordObj =new RecordObject();
    		
    		recordObj.sSourceIP = sFields[0];
    		recordObj.sADSubscriberID = sFields[1];
    		Date timeStamp = new Date(Long.parseLong(sFields[2]) * 1000);
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    		recordObj.sTimestamp  = simpleDateFormat.format(timeStamp);
    		recordObj.sRequestUrl = sFields[3];
    		recordObj.sReferrer = sFields[4];
    		recordObj.sUserAgent = sFields[5];
    		recordObj.sDestinationIP = sFields[6]; 
    		recordObj.sCookie = sFields[7];		
    		//count every record under one key
            try {
				// Only IOException is caught and printed, so that record goes uncounted;
				// InterruptedException propagates out of map.
				context.write(new Text("geo"), one);
			} catch (IOException e) {
				e.printStackTrace();
			}
	    }
	}

	public static class GeoDemoReduce   extends Reducer<Text, IntWritable, Text, IntWritable> {
	    @Override
	    public void reduce(Text key, Iterable<IntWritable> values,  Context context) throws IOException, InterruptedException {
	        int iCount = 0;
	        // Every value shares the key "geo", so one reduce call sees all the ones, and three
	        // counted input lines give "geo" with 3.
	        for (IntWritable val : values) {
	            iCount += val.get();
	        }
	        context.write(key, new  IntWritable(iCount));
	    }
	}
	
	public static void main(String[] args) throws Exception {
		if (args.length != 3) {
		System.err.println("Usage : GeoDemo <InputDir> <OutputDir> <licenceString>");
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
		  // The recursive delete keeps the job from failing on an output directory that already
		  // exists.
		  dst.delete(dstPath, true);
		  
		  //set field list
    	  config.set("dpi.license.data", sLicenseKey);
		  //set job queue name
		  config.set("mapred.job.queue.name", "queue1");
    	  
          Job job = new Job(config, "Demo");
          
          job.setJarByClass(GeoDemo.class);
          
          job.setMapperClass(GeoDemoMap.class);
          job.setReducerClass(GeoDemoReduce.class);
          
          job.setOutputKeyClass(Text.class);
          job.setOutputValueClass(IntWritable.class);
          
          job.setInputFormatClass(NewDeCodePartTextInputFormat.class);
          job.setOutputFormatClass(TextOutputFormat.class);

          FileInputFormat.setInputPaths(job, new Path(sInputDir));
          FileOutputFormat.setOutputPath(job, new Path(sOutputDir));
          
          // The exit status is 0 on success and 1 on failure.
          System.exit(job.waitForCompletion(true) ? 0 : 1);
	}

}
