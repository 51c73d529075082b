/*
 * Runs a pipe-separated batch of Hive statements over JDBC and returns the first column of the
 * last statement's rows, joined into one string. main builds such a batch from a licence setting,
 * a queue setting and a query. executeSQL opens a new connection on each call and closes the
 * result set, the statement and the connection in that order. SQL errors are printed, and whatever
 * values were gathered up to that point are returned.
 */
package com.test;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class HiveJdbcClient {
    public static final String   driverName      = "org.apache.hadoop.hive.jdbc.HiveDriver";
    /**
     * The base URL comes from the hive.jdbc.url system property, or from a fixed default. The
     * default ends in '/', so the database name that executeSQL appends becomes the URL path.
     */
    public final static String   jdbcConnString  = System.getProperty( "hive.jdbc.url", "jdbc:hive://192.168.0.2:10000/" );
    public static String         licenceKey      = "set dpi.license.data=DFAB1852DC87323AE3C1FC31646192030076016B823168F69E0F028509FC3EA15D5A3381126C8E2C9E5EF58254B0FD4262FFCD4E6AC23F826D9197EF882EA6215E11BB2E70C78DC7F87E9CD29E18CA84D4D01D443E7405CAF16001417136822AF1534FA38051F1218E70C5A2F9F5E0161675B8082AC943CFFC4AD19E4F45BD999066AB18B2281C9FB1DFB7D3B973857F26A4C50C84E75845FDE23450BB8CED553CDC5E7C042C55AC3A12C2E42A007CDB";
    public static String         queue           = "set mapred.job.queue.name=default";
    public static String         sql             = "select * from dpi_base_data where adsubscriberid='02155501234' and input_day between '20130707' and '20130707' limit 5";

    public static void main( String[] args ) throws SQLException {

        System.out.println( executeSQL( licenceKey + "|" + queue + "|" + sql, "default" ) );

    }

    public static String executeSQL( String sql, String database ) {
        // split takes a regex, so the pipe is escaped, and any '|' inside a statement also cuts
        // it. For example, "set a=1|select x" gives two parts: the setting, then the query.
        String[] sqls = sql.split( "\\|" );

        // An empty database name falls back to "default".
        String connstr = ( database.equals( "" ) ) ? jdbcConnString + "default" : jdbcConnString + database;
        try {
            // Loading the class registers the driver with DriverManager. If loading fails, the
            // error is only printed, and getConnection then throws SQLException because no driver
            // accepts the URL.
            Class.forName( driverName );
        } catch ( ClassNotFoundException e ) {
            e.printStackTrace();
        }
        Connection con = null;
        Statement stmt = null;
        ResultSet res = null;
        String values = "";
        try {
            con = DriverManager.getConnection( connstr, "", "" );
            stmt = con.createStatement();
            // All but the last statement (settings) are run first; the last one gives the rows.
            for ( int i = 0; i < sqls.length - 1; i++ ) {
                stmt.execute( sqls[i] );
            }
            res = stmt.executeQuery( sqls[sqls.length - 1] );
            while ( res.next() ) {
                // Rows are appended with no separator, so rows "a" and "b" give "ab". A SQL NULL
                // gives null from getString, and the concatenation writes it as "null".
                values += res.getString( 1 );
            }

        } catch ( SQLException e ) {
            e.printStackTrace();
        } finally {
            try {
                if ( res != null ) {
                    res.close();
                }
                if ( stmt != null ) {
                    stmt.close();
                }
                if ( con != null ) {
                    con.close();
                }
            } catch ( SQLException e ) {
                e.printStackTrace();
            }

        }
        return values;
    }

}
