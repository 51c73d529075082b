/*
 * Only forwards its constructors to Hadoop's LineReader, so lines split exactly as they do there;
 * the conf constructor takes its buffer size from io.file.buffer.size.
 */
package com.server.util;

import java.io.IOException;
import java.io.InputStream;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.util.LineReader;

/** Reads the raw lines of an encoded file; the record readers decode them. */
public class DeCodeLineReader extends LineReader {
	public DeCodeLineReader(InputStream in) {
		super(in);
	}

	public DeCodeLineReader(InputStream in, int bufferSize) {
		super(in, bufferSize);
	}

	public DeCodeLineReader(InputStream in, Configuration conf) throws IOException {
		super(in, conf);
	}
}
