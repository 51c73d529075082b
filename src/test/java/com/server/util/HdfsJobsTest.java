/*
 * Starts one in-process HDFS for the whole class and seeds it with one day of encoded lines. Tests
 * run tools through run, and programs either in a child JVM or directly, then check the results
 * with read and assertNoRecords. The cluster and fs are static and shared by all tests, and the
 * fixed namenode port 8020 must be free while the class runs.
 */
package com.server.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.test.Test2;
import com.test.WS;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.GZIPInputStream;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.fs.FSDataOutputStream;
import org.apache.hadoop.fs.FileSystem;
import org.apache.hadoop.fs.LocatedFileStatus;
import org.apache.hadoop.fs.Path;
import org.apache.hadoop.fs.RemoteIterator;
import org.apache.hadoop.hdfs.MiniDFSCluster;
import org.apache.hadoop.util.Tool;
import org.apache.hadoop.util.ToolRunner;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The jobs and programs that work on HDFS, against a one-datanode HDFS on the port of stubs/conf. */
public class HdfsJobsTest {
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();
	private static MiniDFSCluster cluster;
	private static FileSystem fs;
	/**
	 * Decoded lines in the ten-field form that the encode job writes; startHdfs stores them
	 * encoded, and deCodeAllJobDecodesTheDay expects them back unchanged.
	 */
	private static final String[] LINES = { "10.0.0.1\t0211\t1383058993\thttp://a.example/\thttp://r.example/\tMozilla 中文\t10.0.0.2\tuid=1\t\th-1-0-000000001",
			"10.0.0.3\t0212\t1383058994\thttp://b.example/\thttp://s.example/\tcurl\t10.0.0.4\tuid=2\t\th-1-0-000000002" };

	@BeforeClass
	public static void startHdfs() throws Exception {
		Configuration conf = new Configuration();
		conf.set(MiniDFSCluster.HDFS_MINIDFS_BASEDIR, tmp.newFolder("dfs").getPath());
		cluster = new MiniDFSCluster.Builder(conf).numDataNodes(1).nameNodePort(8020).format(true).build();
		fs = cluster.getFileSystem();
		try (FSDataOutputStream out = fs.create(new Path("/user/telecom/encode/input_day=20130707/part-00000"))) {
			for (String line : LINES) {
				// Each line is encoded on its own and ended with a plain "\n", which the table
				// leaves as it is, so line breaks still split records.
				out.write((Crypt.newnewencrypt(line) + "\n").getBytes(StandardCharsets.UTF_8));
			}
		}
	}

	@AfterClass
	public static void stopHdfs() {
		cluster.shutdown();
	}

	private static int run(Tool tool, String... args) throws Exception {
		// A copy of the cluster's configuration points the tool at this HDFS without changing the
		// cluster's own configuration.
		Configuration conf = new Configuration(cluster.getConfiguration(0));
		conf.set("hadoop.tmp.dir", tmp.getRoot() + "/hadoop");
		return ToolRunner.run(conf, tool, args);
	}

	@Test
	public void deCodeAllJobDecodesTheDay() throws Exception {
		assertEquals(0, run(new DPIDeCodeAllUtil(), "20130707", "/out/all"));
		// The all-decoding job takes a day and an output folder and writes plain text, so read is
		// called without gzip or decoding.
		assertEquals(Arrays.asList(LINES), read(new Path("/out/all/part-00000"), false));
	}

	@Test
	public void deCodePartJobIsRefusedWithoutALicenceKey() throws Exception {
		try {
			run(new DPIDeCodePartUtil(), "20130707", "/out/part", "0123456789ABCDEF0123456789ABCDEF");
			fail("the job ran");
		} catch (IOException e) {
			// The old-API job client reports a failed job as an IOException with this message.
			assertEquals("Job failed!", e.getMessage());
		}
		assertNoRecords("/out/part");
	}

	@Test
	public void demoAndGeoDemoAreRefusedWithoutALicenceKey() throws Exception {
		for (String program : new String[] { "com.server.util.Demo", "com.server.util.GeoDemo" }) {
			File log = tmp.newFile();
			// Each program runs in its own JVM with this classpath, so that its exit status, 1
			// here, and its combined output can be checked.
			Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
					System.getProperty("java.class.path"), program, "/user/telecom/encode/input_day=20130707",
					"/out/" + program, "not-a-key").redirectErrorStream(true).redirectOutput(log).start();
			assertEquals(1, p.waitFor());
			assertTrue(new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8)
					.contains("dpi license key is not valid"));
			assertNoRecords("/out/" + program);
		}
	}

	@Test
	public void test2AndWsAppendLinesThatDecodeBack() throws Exception {
		System.setProperty("fs.defaultFS", fs.getUri().toString());
		Test2.main(new String[0]);
		WS.main(new String[0]);
		WS.main(new String[0]);
		// WS runs twice and its file holds its four lines twice, so each run appends rather than
		// overwrites.
		assertEquals(Arrays.asList("白日依山尽", "黄河入海流", "欲穷千里目", "更山一层楼", "楼你大爷！"),
				read(new Path("/temp/cp-20130910/20131023/20131023/cp.dir.gz"), true));
		List<String> ws = Arrays.asList("白日依山尽", "黄河入海流", "欲穷千里目", "更山一层楼");
		List<String> twice = new ArrayList<String>(ws);
		twice.addAll(ws);
		assertEquals(twice, read(new Path("/user/bigdata/mobile_dpi/dpi_cdr_userflow_16/20131106/1023/cp.dir.gz"), true));
	}

	/** The lines of a file; with decode, each gzip member's lines are decoded. */
	private static List<String> read(Path file, boolean decode) throws IOException {
		List<String> lines = new ArrayList<String>();
		// Gzip files are opened through GZIPInputStream, which also reads several gzip members
		// written one after another.
		try (BufferedReader in = new BufferedReader(new InputStreamReader(
				decode ? new GZIPInputStream(fs.open(file)) : fs.open(file), StandardCharsets.UTF_8))) {
			for (String line; (line = in.readLine()) != null;) {
				// Each line is turned back into UTF-8 bytes and decoded through the table, one
				// line at a time.
				lines.add(decode ? new String(Crypt.newnewdecrypt(line.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8) : line);
			}
		}
		return lines;
	}

	private static void assertNoRecords(String dir) throws IOException {
		// A missing output folder passes; otherwise every file under it, in any subfolder, must be
		// empty.
		if (!fs.exists(new Path(dir))) {
			return;
		}
		for (RemoteIterator<LocatedFileStatus> it = fs.listFiles(new Path(dir), true); it.hasNext();) {
			assertEquals(0, it.next().getLen());
		}
	}
}
