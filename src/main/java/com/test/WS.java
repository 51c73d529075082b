/*
 * Writes the same kind of gzip file as Test2, but encrypts with the static Crypt.newnewencrypt and
 * takes the file system from the default Configuration.
 */
package com.test;

import com.server.util.Crypt;

import java.io.BufferedWriter;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPOutputStream;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.fs.FileSystem;
import org.apache.hadoop.fs.Path;

public class WS {

    public static void main( String[] args ) throws Exception {

        List<String> list = new ArrayList<String>();
        list.add( "白日依山尽" );
        list.add( "黄河入海流" );
        list.add( "欲穷千里目" );
        list.add( "更山一层楼" );

        Configuration conf = new Configuration();
        // A plain Configuration uses the default file system named by the configuration files on
        // the classpath. With no such file, it is the local file system.
        FileSystem hdfs = FileSystem.get( conf );
        if ( !hdfs.exists( new Path( "/user/bigdata/mobile_dpi/dpi_cdr_userflow_16/20131106/1023/cp.dir.gz" ) ) ) {
            hdfs.createNewFile( new Path( "/user/bigdata/mobile_dpi/dpi_cdr_userflow_16/20131106/1023/cp.dir.gz" ) );
        }

        BufferedWriter bw = new BufferedWriter( new OutputStreamWriter (
                        new GZIPOutputStream( hdfs.append( new Path( "/user/bigdata/mobile_dpi/dpi_cdr_userflow_16/20131106/1023/cp.dir.gz" ) ) )
                        , "UTF-8" ) );
        for ( int i = 0; i < list.size(); i++ ) {
            bw.write( Crypt.newnewencrypt( list.get( i ) ) + "\n" );
            // The flush empties the writer's buffers on each line, but the gzip trailer is still
            // written only by close.
            bw.flush();
        }
        bw.close();

        System.out.println( "**********over*********" );

    }

}
