/*
 * An old-API input format whose only change is the record reader: each split goes to
 * DeCodeAllLineRecordReader.
 */
package com.server.util;

import java.io.IOException;

import org.apache.hadoop.io.LongWritable;
import org.apache.hadoop.io.Text;
import org.apache.hadoop.mapred.FileSplit;
import org.apache.hadoop.mapred.InputSplit;
import org.apache.hadoop.mapred.JobConf;
import org.apache.hadoop.mapred.RecordReader;
import org.apache.hadoop.mapred.Reporter;
import org.apache.hadoop.mapred.TextInputFormat;

/** Text input whose lines come out wholly decoded. */
public class DeCodeAllTextInputFormat extends TextInputFormat {
	@Override
	public RecordReader<LongWritable, Text> getRecordReader(InputSplit split, JobConf job, Reporter reporter)
			throws IOException {
		reporter.setStatus(split.toString());
		// The split must be a FileSplit, or the cast throws ClassCastException; the task status
		// shows the split first.
		return new DeCodeAllLineRecordReader(job, (FileSplit) split);
	}
}
