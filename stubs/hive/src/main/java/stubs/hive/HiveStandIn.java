package stubs.hive;

import java.io.File;

/**
 * Stand-in for the Hive server that com.test.HiveJdbcClient talks to: the real HiveServer1
 * 0.13.1, on port 10000 unless -p PORT is given. Its metastore and warehouse live under the
 * folder named by -Dhive.stub.dir (default target/hive-run).
 */
public class HiveStandIn {
	public static void main(String[] args) throws Exception {
		// DataNucleus 3.2 misreads a java.version of "17..."
		System.setProperty("java.version", "1.8.0");
		File dir = new File(System.getProperty("hive.stub.dir", "target/hive-run")).getAbsoluteFile();
		dir.mkdirs();
		System.setProperty("hive.stub.dir", dir.getPath());
		System.setProperty("derby.stream.error.file", dir.getPath() + "/derby.log");
		org.apache.hadoop.hive.service.HiveServer.main(args.length > 0 ? args : new String[] { "-p", "10000" });
	}
}
