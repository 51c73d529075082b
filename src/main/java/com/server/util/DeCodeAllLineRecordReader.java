/*
 * Reads text files line by line for the old mapred API and gives each line back keyed by its byte
 * offset. Before returning a line it XORs selected bytes with Constants.bKeys[0]. A split that
 * does not start at zero drops its first partial line, which belongs to the previous split. A
 * compressed file is read whole from its start. Each record's offset is also written into the job
 * configuration as map.input.offset.
 */
package com.server.util;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.fs.FSDataInputStream;
import org.apache.hadoop.fs.FileSystem;
import org.apache.hadoop.fs.Path;
import org.apache.hadoop.io.LongWritable;
import org.apache.hadoop.io.Text;
import org.apache.hadoop.io.compress.CompressionCodec;
import org.apache.hadoop.io.compress.CompressionCodecFactory;
import org.apache.hadoop.mapred.FileSplit;
import org.apache.hadoop.mapred.RecordReader;

public class DeCodeAllLineRecordReader implements RecordReader<LongWritable, Text> {
	private static final Log LOG = LogFactory.getLog(DeCodeAllLineRecordReader.class.getName());

	private CompressionCodecFactory compressionCodecs = null;
	private long start;
	private long pos;
	private long end;
	private DeCodeAllLineReader in;
	/**
	 * Lines whose consumed size reaches this limit are logged and skipped, not returned.
	 */
	int maxLineLength;
	private Configuration jobcfg;

	/**
	 * Adds no behaviour of its own: it only forwards its three constructors to DeCodeLineReader.
	 */
	@Deprecated
	public static class DeCodeAllLineReader extends DeCodeLineReader {
		DeCodeAllLineReader(InputStream in) {
			super(in);
		}

		DeCodeAllLineReader(InputStream in, int bufferSize) {
			super(in, bufferSize);
		}

		public DeCodeAllLineReader(InputStream in, Configuration conf) throws IOException {
			super(in, conf);
		}
	}

	public DeCodeAllLineRecordReader(Configuration job, FileSplit split)
			throws IOException {
		this.maxLineLength = job.getInt("mapred.linerecordreader.maxlength", Integer.MAX_VALUE);
		this.jobcfg = job;
		
		this.start = split.getStart();
		// Exclusive end offset of the split within the file.
		this.end = (this.start + split.getLength());
		Path file = split.getPath();
		this.compressionCodecs = new CompressionCodecFactory(job);
		CompressionCodec codec = this.compressionCodecs.getCodec(file);

		FileSystem fs = file.getFileSystem(job);
		FSDataInputStream fileIn = fs.open(split.getPath());
		boolean skipFirstLine = false;
		if (codec != null) {
			this.in = new DeCodeAllLineReader(codec.createInputStream(fileIn),job);
			// A compressed stream cannot be positioned at a split offset, so the reader consumes
			// the whole file, and getProgress stays near 0 because end is Long.MAX_VALUE.
			this.end = Long.MAX_VALUE;
		} else {
			if (this.start != 0L) {
				skipFirstLine = true;
				// Stepping back one byte means a split that starts exactly on a line start reads
				// only the previous newline as its skipped line; with start 100 and a newline at
				// 99, start returns to 100 and no line is lost.
				this.start -= 1L;
				fileIn.seek(this.start);
			}
			this.in = new DeCodeAllLineReader(fileIn,job);
		}
		if (skipFirstLine) {
			// The skipped line's consumed byte count moves start to the first full line this split
			// owns.
			this.start += this.in
					.readLine(
							new Text(),
							0,
							(int) Math
									.min(Integer.MAX_VALUE, this.end - this.start));
		}
		this.pos = this.start;
		// Shared job configuration is updated so other code reading map.input.offset sees the
		// current record's offset.
		this.jobcfg.setLong("map.input.offset", this.pos);
	}

	public DeCodeAllLineRecordReader(InputStream in, long offset, long endOffset,
			int maxLineLength) {
		this.maxLineLength = maxLineLength;
		this.in = new DeCodeAllLineReader(in);
		this.start = offset;
		this.pos = offset;
		this.end = endOffset;
	}

	public DeCodeAllLineRecordReader(InputStream in, long offset,
			long endOffset, Configuration job) throws IOException {
		this.maxLineLength = job.getInt("mapred.linerecordreader.maxlength",
				Integer.MAX_VALUE);
		this.in = new DeCodeAllLineReader(in, job);
		this.start = offset;
		this.pos = offset;
		this.end = endOffset;
		this.jobcfg = job;
	}

	public LongWritable createKey() {
		return new LongWritable();
	}

	public Text createValue() {
		return new Text();
	}

	public synchronized boolean next(LongWritable key, Text value)
			throws IOException {
		// Only lines that start before end belong to this split; the loop repeats past lines that
		// are too long.
		while (this.pos < this.end) {
			key.set(this.pos);

			Text textTemp = new Text();
			// The consume limit is the bytes left in the split but never below maxLineLength, and
			// the return value is taken as the bytes consumed, including the line terminator.
			int newSize = this.in
					.readLine(textTemp, this.maxLineLength, Math.max((int) Math
							.min(Integer.MAX_VALUE, this.end - this.pos),
							this.maxLineLength));
			// Zero bytes consumed means end of stream.
			if (newSize == 0)
				return false;

			// copyBytes copies only the valid length of the Text, so stray bytes left in its
			// internal buffer are not decoded.
			byte[] allbytes = textTemp.copyBytes();
			for (int i = 0; i < allbytes.length; i++) {
				// Bytes from 0xE0 upward and bytes below 0x10 are left as they are; for example
				// 0x0A and 0xE4 stay unchanged while 0x41 is XORed.
				if (((allbytes[i] & 0xE0) == 0xE0)
						|| ((allbytes[i] & 0xF0) == 0))
					continue;
				allbytes[i] ^= Constants.bKeys[0];
			}
			String sValue = new String(allbytes, "UTF-8");
			value.set(sValue);

			// the stream-only constructor leaves no job configuration
			if (this.jobcfg != null)
				this.jobcfg.setLong("map.input.offset", this.pos);

			// pos advances by bytes consumed, so the next key is the offset of the following line.
			this.pos += newSize;
			// With the default limit of Integer.MAX_VALUE every line read is returned.
			if (newSize < this.maxLineLength) {
				return true;
			}

			LOG.info("Skipped line of size " + newSize + " at pos "+ (this.pos - newSize));
		}

		return false;
	}

	public float getProgress() {
		// An empty split reports no progress and so avoids a division by zero.
		if (this.start == this.end) {
			return 0.0F;
		}
		// Clamped to 1 because the last line may run past end.
		return Math.min(1.0F, (this.pos - this.start) / (float) (this.end - this.start));
	}

	public synchronized long getPos() throws IOException {
		return this.pos;
	}

	public synchronized void close() throws IOException {
		if (this.in != null)
			this.in.close();
	}
}
