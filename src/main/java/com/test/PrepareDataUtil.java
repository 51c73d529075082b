/*
 * Writes a comma-separated test file of rows, each made of a "136"-prefixed number, two dates and
 * one random digit.
 */
package com.test;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.util.Random;

public class PrepareDataUtil {

    public static void main( String[] args ) throws Exception {
        FileWriter fw = new FileWriter( "F:/prj.txt", false );
        BufferedWriter bw = new BufferedWriter( fw );
        
        Random rd = new Random(  );
        
        // i runs from 9999 down to 1001, giving 8999 rows. The row for 1001 is written twice, so
        // the file holds 9000 lines with one repeated key. Example row:
        // "1369999,20121213,20121227,4".
        for ( int i = 9999; i > 1000; i-- ) {
           
           bw.write(  "136"+i+",2012121"+rd.nextInt( 10 )+",2012122"+rd.nextInt( 10 )+","+rd.nextInt( 10 )+"\n" );
           if(i==1001){
              bw.write(  "136"+i+",2012121"+rd.nextInt( 10 )+",2012122"+rd.nextInt( 10 )+","+rd.nextInt( 10 )+"\n" );
           }
        }
        bw.close();
        fw.close();
    }

}
