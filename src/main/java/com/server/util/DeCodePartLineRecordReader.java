/*
 * Reads a Hadoop file split line by line, undoes a per-byte XOR on each line, and returns only the
 * tab-separated fields listed in the decrypted "dpi.license.data" setting, rejoined with tabs. The
 * job/split constructor parses those field indexes, opens the file through a matching codec if
 * there is one, and aligns start to a line boundary. Each next() call then reads, decodes and
 * projects one line and advances pos, which getPos and getProgress report. Every record's offset
 * is also stored as "map.input.offset" in the job configuration.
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

public class DeCodePartLineRecordReader implements RecordReader<LongWritable, Text> {
	private static final Log LOG = LogFactory.getLog(DeCodePartLineRecordReader.class.getName());  
	private CompressionCodecFactory compressionCodecs = null;  
	private long start;  
	private long pos;  
	private long end;  
	private DeCodePartLineReader in;  
	int maxLineLength;  
	private Configuration jobcfg; 
	/**
	 * Zero-based field positions in output order: decrypted "3,0" gives {3, 0}, so each value is
	 * field 3, a tab, then field 0.
	 */
	private int[] iFieldIndex = null;
	
	@Deprecated
	public static class DeCodePartLineReader extends DeCodeLineReader {
		DeCodePartLineReader(InputStream in) {
			super(in);
		}
		
		DeCodePartLineReader(InputStream in, int bufferSize) {
			super(in, bufferSize);
		}	
		
		public DeCodePartLineReader(InputStream in, Configuration conf) throws IOException {
			super(in, conf);  
		}	
	}
	
	public DeCodePartLineRecordReader(Configuration job, FileSplit split) throws IOException {  
		this.maxLineLength = job.getInt("mapred.linerecordreader.maxlength", Integer.MAX_VALUE);  
		this.jobcfg = job;  
		this.start = split.getStart();  
		this.end = this.start + split.getLength();  
		Path file = split.getPath();  
		compressionCodecs = new CompressionCodecFactory(job);  

		final CompressionCodec codec = compressionCodecs.getCodec(file);  
		
    	String sLicenseData = job.get("dpi.license.data");
    	String sFieldList = Crypt.decrypt(sLicenseData);
    	String[] sList = sFieldList.trim().split(",");    	
    	iFieldIndex = new int[sList.length];    	
    	for (int i = 0; i < sList.length; i++) {
    		// A blank entry, as in "1,,2", or any non-numeric one makes parseInt throw
    		// NumberFormatException, and construction fails.
    		iFieldIndex[i] = Integer.parseInt(sList[i]);  		
    	}

		//Open file and seek to the start of the split 
		FileSystem fs = file.getFileSystem(job);  
		FSDataInputStream fileIn = fs.open(split.getPath());  
		boolean skipFirstLine = false;  

		if (codec != null) {    
			this.in = new DeCodePartLineReader(codec.createInputStream(fileIn),job);    
			// A compressed stream cannot seek to the split offset, so it is read from its
			// beginning and end is lifted to the largest long.
			end = Long.MAX_VALUE;  
		} else {    
			if (start != 0) {      
				skipFirstLine = true;      
				// Backing up one byte before discarding the partial line keeps a line that starts
				// exactly at start: for a split at 100 whose byte 99 is a newline, the discard
				// eats one byte and start returns to 100.
				--start;      
				fileIn.seek(start);    
			}    
			this.in = new DeCodePartLineReader(fileIn, job);  
		}  

                //skip the partial first line, it belongs to the previous split
                if (skipFirstLine) {  
                start += in.readLine(new Text(), 0, (int) Math.min(Integer.MAX_VALUE, end - start));  
                }  
                this.pos = start;  
                //set map.input.offset
             	job.setLong("map.input.offset", pos);
	}  
	
	public DeCodePartLineRecordReader(InputStream in, long offset, long endOffset, int maxLineLength) {  
		this.maxLineLength = maxLineLength;  
		this.in = new DeCodePartLineReader(in);  
		this.start = offset;  
		this.pos = offset;  
		this.end = endOffset;  
	}  

	public DeCodePartLineRecordReader(InputStream in, long offset, long endOffset, Configuration job) throws IOException {  
		this.maxLineLength = job.getInt("mapred.linerecordreader.maxlength", Integer.MAX_VALUE);  
		this.in = new DeCodePartLineReader(in, job);  
		this.start = offset;  
		this.pos = offset;  
		this.end = endOffset;  
		this.jobcfg = job;
	}  

	@Override
	public LongWritable createKey() {  
		return new LongWritable();  
	}  

	@Override
	public Text createValue() {  
		return new Text();  
	}  

	/** Read a line. */  
	@Override
	public synchronized boolean next(LongWritable key, Text value) throws IOException {  
		// We always read one extra line, which lies outside the upper    
		// split limit i.e. (end - 1)    
		while (pos < end) {      
			key.set( pos );      
			Text textTemp = new Text();
			// The consume limit is the bytes left in the split, but never below maxLineLength, so
			// a line crossing end is still read whole; the count returned advances pos below.
			int newSize = in.readLine(textTemp, maxLineLength, Math.max((int)Math.min(Integer.MAX_VALUE, end-pos), maxLineLength));

			if (newSize == 0) {        
				return false;      
			}

			//处理读入的数据
			byte[] bRead = textTemp.copyBytes();
			//1. decode
			int iKeyIndex = 0;
			for (int i = 0; i < bRead.length; i++) {
				// i counts from the start of the line, so the key cycle restarts on every line.
				iKeyIndex = i % Constants.bKeys.length;
			    //处理特殊字符(ascii为负)和汉字
				if ((bRead[i] & 0xE0) == 0xE0 || (bRead[i] & 0xF0) == 0x00) {
					continue;		
				} 
				bRead[i] = (byte) (bRead[i] ^ Constants.bKeys[iKeyIndex]);
			}
			//2. split fields
			String[] sFields = new String(bRead, "UTF-8").split("\t");
			
			//3. get result
			String sValue = "";
			//get selected fields
			try {
				// The value is built field by field, so if an index exceeds the field count the
				// stack trace is printed and the value keeps what was joined so far, e.g. {0, 9}
				// on a five-field line gives field 0 alone.
				sValue = sFields[iFieldIndex[0]];
				for (int i = 1; i < iFieldIndex.length; i++) {
					sValue += "\t" + sFields[iFieldIndex[i]];
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			//set result
			value.set(sValue);
			//set map.input.offset; the stream-only constructor leaves no job configuration
			if (jobcfg != null)
				jobcfg.setLong("map.input.offset", pos); 
			
			//update the position
			pos += newSize;   
			// A line of maxLineLength bytes or more is dropped after pos has moved past it, and
			// the loop tries the next line while pos is below end.
			if (newSize < maxLineLength) {        
				return true;      
			}      

			// line too long. try again      
			LOG.info("Skipped line of size " + newSize + " at pos " + (pos - newSize));    
		}    
		
		return false;  
	}

  /**  
     * Get the progress within the split  
     */  
  public float getProgress() {    
	  // An empty split reports 0 rather than dividing by zero; otherwise start 0, end 200, pos 50
	  // gives 0.25, capped at 1.
	  if (start == end) {      
		  return 0.0f;    
	  } else {      
		  return Math.min(1.0f, (pos - start) / (float)(end - start));    
	  }  
  }  

  public synchronized long getPos() throws IOException {    
	  return pos;  
  }  
    
  public synchronized void close() throws IOException {    
	  if (in != null) {      
		  in.close();     
	  }  
  }

}
