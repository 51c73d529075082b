/*
 * Encrypts a short list of strings with a Crypt instance and appends them, one per line, as UTF-8
 * inside a gzip stream to a fixed HDFS file. The file is created first if it does not exist.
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

public class Test2 {

    public static void main( String[] args ) throws Exception {
        Crypt c = new Crypt();
        List<String> list = new ArrayList<String>();
        list.add( "白日依山尽" );
        list.add( "黄河入海流" );
        list.add( "欲穷千里目" );
        list.add( "更山一层楼" );
        list.add( "楼你大爷！" );
        Configuration conf = new Configuration();
        // Points the client at the namenode named by -Dfs.defaultFS, by default a fixed one.
        conf.set( "fs.defaultFS", System.getProperty( "fs.defaultFS", "hdfs://10.5.26.8:8020" ) );
        FileSystem hdfs = FileSystem.get( conf );
        if( !hdfs.exists( new Path( "/temp/cp-20130910/20131023/20131023/cp.dir.gz" ) ) ){
            hdfs.createNewFile( new Path( "/temp/cp-20130910/20131023/20131023/cp.dir.gz" ) );
        }
       
        // Each run starts a new gzip member at the end of the file, so readers must accept
        // concatenated gzip members to see the lines from every run.
        BufferedWriter bw = new BufferedWriter( new OutputStreamWriter (
                        new GZIPOutputStream( hdfs.append( new Path( "/temp/cp-20130910/20131023/20131023/cp.dir.gz" ) ) )
                        , "UTF-8" ) );
        for ( int i = 0; i < list.size(); i++ ) {
            // This calls the instance method newencrypt, while WS calls the static newnewencrypt.
            bw.write( c.newencrypt( list.get( i ) ) + "\n" );
        }
        
        bw.flush();
        // close writes the gzip trailer and closes the HDFS stream; flush alone does neither.
        bw.close();
        System.out.println("**********over*********");
        
        
    }

}
