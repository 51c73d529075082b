package stubs.hdfs;

import java.io.File;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.hdfs.MiniDFSCluster;

/**
 * Stand-in for the cluster's HDFS: a real one-datanode HDFS on 127.0.0.1, namenode port 8020
 * (-Dhdfs.stub.port), data under -Dhdfs.stub.dir (default target/hdfs-run). Runs until stopped.
 */
public class HdfsStandIn {
	public static void main(String[] args) throws Exception {
		Configuration conf = new Configuration();
		conf.set(MiniDFSCluster.HDFS_MINIDFS_BASEDIR,
				new File(System.getProperty("hdfs.stub.dir", "target/hdfs-run")).getAbsolutePath());
		// Formats on every start, so unlike a lasting HDFS, no earlier data survives a restart.
		MiniDFSCluster cluster = new MiniDFSCluster.Builder(conf).numDataNodes(1)
				.nameNodePort(Integer.getInteger("hdfs.stub.port", 8020)).format(true).build();
		System.out.println("HDFS stand-in up at " + cluster.getFileSystem().getUri());
		Runtime.getRuntime().addShutdownHook(new Thread(cluster::shutdown));
		Thread.currentThread().join();
	}
}
