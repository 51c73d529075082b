/*
 * Checks the line coding end to end in three ways. It checks EnCodeDemo's printed encoding and
 * decoding. It runs the DPIEnCodeUtil job locally and reads the output back through
 * DeCodeAllLineRecordReader. It builds the part-decoding reader straight on a stream. StdOut
 * captures printed output, and b64 builds the Base64 fields of the raw input.
 */
package com.server.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.test.StdOut;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.fs.Path;
import org.apache.hadoop.io.LongWritable;
import org.apache.hadoop.io.Text;
import org.apache.hadoop.mapred.FileSplit;
import org.apache.hadoop.mapred.JobConf;
import org.apache.hadoop.util.ToolRunner;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class EnCodeTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void enCodeDemoDecodesWhatItEncoded() throws Exception {
		String out = StdOut.of(() -> EnCodeDemo.main(new String[0]));
		// Each value is the text after its label, up to the end of that line. The encoded line
		// lacking "http" shows that letters change, and eight tab-split fields after decoding show
		// that tabs are kept.
		String encoded = out.split("EnCode : ")[1].split("\n")[0];
		String decoded = out.split("DeCode : ")[1].split("\n")[0];
		assertFalse(encoded.contains("http"));
		assertTrue(decoded.startsWith("203.0.113.10\t01000000001\t1383058993716\thttp://impservice.union.youdao.com/"));
		assertTrue(decoded.endsWith("\tT1VURk9YX1NFQVJDSF9VU0VSX0lEPS03ODc1MjE4ODFAMTgwLjE3NS4xODcuMTI5OyBPVVRGT1hfU0VBUkNIX1VTRVJfSUQ9LTc4NzUyMTg4MUAxODAuMTc1LjE4Ny4xMjk="));
		assertEquals(8, decoded.split("\t").length);
	}

	@Test
	public void encodeJobWritesTenFieldLinesThatDeCodeAllReadsBack() throws Exception {
		File in = tmp.newFolder("in");
		String ua = "Mozilla/5.0 (中文)";
		// longer than a read buffer (io.file.buffer.size, 4096)
		String url = "http://a.example/" + "x".repeat(5000);
		// Each raw line has eight tab fields, with the fifth, sixth and eighth in Base64. The job
		// writes them decoded and, as fields[3] checks, keeps the over-long URL whole.
		Files.write(new File(in, "raw.txt").toPath(), ("10.0.0.1\t0211\t1383058993\t" + url + "\t"
				+ b64("http://ref.example/") + "\t" + b64(ua) + "\t10.0.0.2\t" + b64("uid=1") + "\n"
				// no referrer: discarded
				+ "10.0.0.3\t0212\t1383058994\thttp://b.example/y\t\t" + b64("ua") + "\t10.0.0.4\t" + b64("c=1") + "\n")
				.getBytes(StandardCharsets.UTF_8));
		Configuration conf = new Configuration();
		conf.set("fs.defaultFS", "file:///");
		// hadoop.tmp.dir keeps the local job runner's working files inside the temporary folder.
		conf.set("hadoop.tmp.dir", tmp.newFolder("hadoop").getPath());
		File out = new File(tmp.getRoot(), "out");
		// The out folder is not created beforehand, since Hadoop's output format refuses an output
		// folder that already exists; 0 is the tool's success status.
		assertEquals(0, ToolRunner.run(conf, new DPIEnCodeUtil(), new String[] { in.getPath(), out.getPath() }));

		File part = new File(out, "part-00000.gz");
		DeCodeAllLineRecordReader reader = new DeCodeAllLineRecordReader(new JobConf(conf),
				new FileSplit(new Path(part.toURI()), 0, part.length(), (String[]) null));
		LongWritable key = reader.createKey();
		Text value = reader.createValue();
		assertTrue(reader.next(key, value));
		String[] fields = value.toString().split("\t");
		// The job adds two fields to the eight: an empty ninth and a tenth that ends in
		// "-000000001". The Base64 fields come back as plain text, Chinese included.
		assertEquals(10, fields.length);
		assertEquals(url, fields[3]);
		assertEquals("http://ref.example/", fields[4]);
		assertEquals(ua, fields[5]);
		assertEquals("uid=1", fields[7]);
		assertEquals("", fields[8]);
		assertTrue(fields[9].endsWith("-000000001"));
		assertFalse(reader.next(key, value));
		reader.close();
	}

	@Test
	public void deCodePartReaderOnAStreamReadsWithoutJobConfiguration() throws Exception {
		byte[] line = (Crypt.newnewencrypt("10.0.0.1\t0211") + "\n").getBytes(StandardCharsets.UTF_8);
		DeCodePartLineRecordReader reader = new DeCodePartLineRecordReader(new ByteArrayInputStream(line), 0,
				line.length, Integer.MAX_VALUE);
		LongWritable key = reader.createKey();
		assertTrue(reader.next(key, reader.createValue()));
		assertEquals(line.length, reader.getPos());
		assertFalse(reader.next(key, reader.createValue()));
	}

	private static String b64(String s) {
		return Base64.getEncoder().encodeToString(s.getBytes(StandardCharsets.UTF_8));
	}
}
