/*
 * Runs small programs from com.test against fixed local paths, creating those paths first and
 * deleting them afterwards.
 */
package com.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.server.util.Crypt;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;

public class ProgramsTest {

	@Test
	public void encodeDeTestCountsTheFieldsOfEachEncodedLine() throws Exception {
		// the Windows path is a plain file name in the working folder here
		File file = new File("C:\\Users\\adminstrator\\Desktop\\encode.txt");
		Files.write(file.toPath(), (Crypt.newnewencrypt("a\tb\tc\td\te\tf\tg\th\t\tid-1") + "\n"
				+ Crypt.newnewencrypt("白\t日") + "\n").getBytes(StandardCharsets.UTF_8));
		try {
			// The expected output is each encoded line's field count, 10 and then 2, followed by
			// an empty line.
			assertEquals("10\n2\n\n", StdOut.of(() -> EncodeDeTest.main(new String[0])));
		} finally {
			file.delete();
		}
	}

	@Test
	public void tPrintsTheTablePathAndName() throws Exception {
		assertEquals("/user/hive/warehouse/dpi_base_data\ndpi_base_data\n", StdOut.of(() -> T.main(new String[0])));
	}

	@Test
	public void prepareDataUtilWrites9000Lines() throws Exception {
		// On a system other than Windows, "F:" is a relative folder. mkdir fails if it already
		// exists, and the file is deleted before the folder because only an empty folder can be
		// deleted.
		File dir = new File("F:");
		File file = new File(dir, "prj.txt");
		assertTrue(dir.mkdir());
		try {
			PrepareDataUtil.main(new String[0]);
			assertEquals(9000, Files.readAllLines(file.toPath()).size());
		} finally {
			file.delete();
			dir.delete();
		}
	}

	@Test
	public void thdfsRuns() throws Exception {
		Thdfs.main(new String[0]);
	}
}
