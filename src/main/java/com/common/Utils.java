/*
 * Keeps one JDBC connection in a static field that all callers share. getConnection opens it,
 * insertCDR runs statements on it, and close releases it and clears the field so that
 * getConnection can open a fresh one. insertCDR needs a successful getConnection first. SQL errors
 * are printed, not thrown.
 */
package com.common;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;

public class Utils {
	private static Connection conn = null;

	/** True when the named resource is on the classpath. */
	public static boolean fileExists(String name) {
		return Utils.class.getClassLoader().getResource(name) != null;
	}

	public static void getConnection(String url, String username, String password, String database) {
		try {
			// The URL and database name are joined with no separator, so url must end where the
			// name begins, such as a URL ending in "/" followed by the name.
			conn = DriverManager.getConnection(url + database, username, password);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/** Runs the insert with the eight values in order. */
	public static void insertCDR(String sql, String userid, long starttime, long finishtime, long srecords,
			String sfields, String tablename, String sjobid, String sjobname) {
		try (PreparedStatement ps = conn.prepareStatement(sql)) {
			ps.setString(1, userid);
			ps.setLong(2, starttime);
			ps.setLong(3, finishtime);
			ps.setLong(4, srecords);
			ps.setString(5, sfields);
			ps.setString(6, tablename);
			ps.setString(7, sjobid);
			ps.setString(8, sjobname);
			ps.executeUpdate();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public static void close() {
		try {
			if (conn != null) {
				conn.close();
				conn = null;
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
}
