/*
 * Adapts the old-API DeCodePartLineRecordReader to Hadoop's new MapReduce API. initialize builds
 * the wrapped reader from the task's split and configuration. nextKeyValue pulls each line into
 * one reused key and value and turns its tabs into commas, and close releases the reader.
 * initialize must run first, since nextKeyValue and getProgress use the reader it builds.
 */
package com.newapi;

import com.server.util.DeCodePartLineRecordReader;

import java.io.IOException;

import org.apache.hadoop.io.LongWritable;
import org.apache.hadoop.io.Text;
import org.apache.hadoop.mapred.FileSplit;
import org.apache.hadoop.mapreduce.InputSplit;
import org.apache.hadoop.mapreduce.RecordReader;
import org.apache.hadoop.mapreduce.TaskAttemptContext;
import org.apache.hadoop.mapreduce.lib.input.TextInputFormat;

/**
 * New-API text input whose values are the licence-selected fields of each decoded line,
 * joined by ",".
 */
public class NewDeCodePartTextInputFormat extends TextInputFormat {

	@Override
	public RecordReader<LongWritable, Text> createRecordReader(InputSplit split, TaskAttemptContext context) {
		return new RecordReader<LongWritable, Text>() {
			private DeCodePartLineRecordReader reader;
			private final LongWritable key = new LongWritable();
			private final Text value = new Text();

			@Override
			public void initialize(InputSplit genericSplit, TaskAttemptContext context) throws IOException {
				org.apache.hadoop.mapreduce.lib.input.FileSplit split = (org.apache.hadoop.mapreduce.lib.input.FileSplit) genericSplit;
				// The new-API split is rebuilt as an old-API FileSplit with the same path, range
				// and hosts. Building the reader checks the job's licence key and throws when the
				// key is missing or not valid.
				reader = new DeCodePartLineRecordReader(context.getConfiguration(),
						new FileSplit(split.getPath(), split.getStart(), split.getLength(), split.getLocations()));
			}

			@Override
			public boolean nextKeyValue() throws IOException {
				if (!reader.next(key, value)) {
					return false;
				}
				value.set(value.toString().replace('\t', ','));
				return true;
			}

			@Override
			public LongWritable getCurrentKey() {
				return key;
			}

			@Override
			public Text getCurrentValue() {
				return value;
			}

			@Override
			public float getProgress() {
				return reader.getProgress();
			}

			@Override
			public void close() throws IOException {
				if (reader != null) {
					reader.close();
				}
			}
		};
	}
}
