/*
 * Checks each entry point by the exact message of the exception it throws. DeLicense,
 * com.common.Test, the part-decoding reader and MRapiUtil must each stop with the empty or the
 * not-valid licence refusal.
 */
package com.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.server.util.DeCodePartLineRecordReader;
import com.test.DeLicense;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import org.apache.hadoop.fs.Path;
import org.apache.hadoop.mapred.FileSplit;
import org.apache.hadoop.mapred.JobConf;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Every way in is refused at the licence check when the key is not a licence key. */
public class LicenceTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void deLicenseRefusesItsLiteral() {
		assertRefused(() -> DeLicense.main(new String[0]), "dpi license key is not valid");
	}

	@Test
	public void testIssuesNoLicenceKey() {
		assertRefused(() -> com.common.Test.main(new String[0]), "licence keys are not issued here");
	}

	@Test
	public void deCodePartReaderRefusesAJobWithoutKey() throws Exception {
		JobConf job = new JobConf();
		job.set("fs.defaultFS", "file:///");
		File data = tmp.newFile("part-00000");
		// With no dpi.license.data set, the reader refuses before reading the empty file. "not a
		// key" then fails as hex, before any decryption.
		assertRefused(() -> new DeCodePartLineRecordReader(job, split(data)), "dpi license key is empty");
		job.set("dpi.license.data", "not a key");
		assertRefused(() -> new DeCodePartLineRecordReader(job, split(data)), "dpi license key is not valid");
	}

	@Test
	public void mrApiUtilRefusesAKeyThatIsNotOne() throws Exception {
		File conf = new File(tmp.getRoot(), "user/telecom/dpiconfig.xml");
		conf.getParentFile().mkdirs();
		// The classpath dpiconfig.xml is copied to user/telecom under the temporary folder, which
		// fs.defaultFS below names without its trailing slash.
		try (InputStream in = getClass().getResourceAsStream("/dpiconfig.xml")) {
			Files.copy(in, conf.toPath());
		}
		JobConf job = new JobConf();
		job.set("fs.defaultFS", tmp.getRoot().toURI().toString().replaceAll("/$", ""));
		job.set("dpi.data.path", "/user/telecom/encode/input_day=20130707");
		// Thirty-two hex digits parse as sixteen bytes, so this key fails at AES decryption rather
		// than at hex parsing.
		job.set("dpi.license.data", "0123456789ABCDEF0123456789ABCDEF");
		assertRefused(() -> new MRapiUtil().initialize(job, split(tmp.newFile("part-00000"))),
				"dpi license key is not valid");
	}

	private static FileSplit split(File file) {
		return new FileSplit(new Path(file.toURI()), 0, file.length(), (String[]) null);
	}

	interface Call {
		void run() throws Exception;
	}

	static void assertRefused(Call call, String message) {
		try {
			call.run();
			// fail throws AssertionError, which is an Error, so it is not caught below and the
			// test fails.
			fail("not refused");
		} catch (Exception e) {
			assertEquals(message, e.getMessage());
		}
	}
}
