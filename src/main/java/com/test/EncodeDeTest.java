/*
 * Reads a file line by line, decrypts each line with Crypt and prints how many tab-separated
 * fields it holds. Then main maps the bytes of the string that loadFile returns through
 * Constants.bEnCodeTable, one byte at a time, and prints the result as UTF-8 text.
 */
package com.test;

import com.server.util.Constants;
import com.server.util.Crypt;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

public class EncodeDeTest {

    public static void main( String[] args ) throws UnsupportedEncodingException {

        String encode = loadFile( "C:\\Users\\adminstrator\\Desktop\\encode.txt" );

        byte[] allbytes = encode.getBytes( "UTF-8" );

        // map every byte through the encode table
        for ( int i = 0; i < allbytes.length; i++ ) {
            // The & 0xff turns the signed byte (-128..127) into an index 0..255, so byte -1 reads
            // entry 255 instead of a negative index.
            allbytes[i] = Constants.bEnCodeTable[allbytes[i] & 0xff];
        }

        String decode = new String( allbytes, "UTF-8" );

        System.out.println( decode );

    }

    public static String loadFile( String originalPath ) {
        File file = new File( originalPath );
        BufferedReader br = null;
        String line = null;
        try {
            br = new BufferedReader( new InputStreamReader( new FileInputStream( file ), "UTF-8" ) );
            while ( ( line = br.readLine() ) != null ) {
                // Each line goes back to UTF-8 bytes before decrypting. String.split drops
                // trailing empty fields, so "a\tb\t\t" counts as 2.
                System.out.println( new String( Crypt.newnewdecrypt( line.getBytes( "utf-8" ) ),"UTF-8" ).split( "\t" ).length );
            }

        } catch ( IOException e ) {
            e.printStackTrace();
        } finally {
            try {

                // br stays null if the file could not be opened, and then close is skipped.
                if ( br != null ) {
                    br.close();
                }
            } catch ( IOException e ) {
                e.printStackTrace();
            }
        }
        return "";

    }

}
