/*
 * Joins source IP, destination IP and request URL with commas and writes them under a NullWritable
 * key, so TextOutputFormat writes only the value; write errors are printed and the record is
 * dropped.
 */
package com.server.util;

import java.io.IOException;

import org.apache.hadoop.io.NullWritable;
import org.apache.hadoop.io.Text;
import org.apache.hadoop.mapreduce.Mapper;

public class GeoUtil {
	public static void ParseRpt(RecordObject recordObj, Mapper.Context context) {
		String sResult = recordObj.sSourceIP + "," + recordObj.sDestinationIP + "," + recordObj.sRequestUrl;
	    //out
        try {
			context.write(NullWritable.get(), new Text(sResult));
		} catch (IOException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
}
