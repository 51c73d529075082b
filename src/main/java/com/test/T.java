/*
 * Tries out regular expressions that cut a table directory out of a warehouse file path, plus two
 * small helpers. main takes either an hdfs URL or a plain path, extracts the part before the
 * partition or file segment, and prints it along with its last segment. dateDiff returns the
 * minutes between two HHmm times. printSelectedFields builds a comma line that keeps only chosen
 * fields and compares two ways of splitting it.
 */
package com.test;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;

public class T {

    public static void main( String[] args ) throws Exception {
        String srcpath = "hdfs://namenode.example:8020/user/hive/warehouse/dpi_base_data/input_day=20130921/part-00010";
        String origPath = "";
        if ( srcpath.startsWith( "hdfs" ) ) {
            // 获得的路径格式为 /user/hive/warehouse/dpi_base_data
            String regexStr = "(?<=(\\w){4,}/).*(?=/(\\w)+=(\\w)+)";
            Pattern p = Pattern.compile( regexStr );
            Matcher m = p.matcher( srcpath );
            String matched = "";
            if ( m.find() ) {
                matched = m.group();
            } else {
                // 获得的路径格式为 /user/hive/warehouse/dpi_base_data
                regexStr = "(?<=(\\w){4,}/).*/.*/.*(?=/(\\d)+)";
                p = Pattern.compile( regexStr );
                m = p.matcher( srcpath );
                if ( m.find() ) {
                    matched = m.group();

                }
            }
            // The lookbehind leaves the slash out of the match, so one is put back in front. With
            // no match at all, origPath is just "/".
            origPath = "/" + matched;
        } else {
            String regexStr = "";
            if ( srcpath.indexOf( "=" ) == -1 ) { // 不是分区表
                // The empty lookbehind (?<=) matches at any position, so only the lookahead limits
                // the result: non-partitioned paths stop before a "/digits" segment, and
                // partitioned ones stop before the last name=value segment.
                regexStr = "(?<=)/.*/.*/.*(?=/(\\d)+)";
            } else {
                regexStr = "(?<=).*(?=/(\\w)+=(\\w)+)";
            }

            Pattern p = Pattern.compile( regexStr );
            Matcher m = p.matcher( srcpath );
            String matched = "";
            if ( m.find() ) {
                matched = m.group();
            }
            origPath = matched;
        }
        System.out.println( origPath );
        // When there is no slash, lastIndexOf returns -1, and the substring starting at 0 is the
        // whole string.
        System.out.println( origPath.substring(origPath.lastIndexOf( "/" )+1, origPath.length() ) );

    }

    
    public static double dateDiff( String date1, String date2 ) throws Exception {
        // Both times parse onto the same day, so "0930" to "1045" gives 75.0, and an end earlier
        // than the start gives a negative value.
        SimpleDateFormat sdf = new SimpleDateFormat( "HHmm" );

        Date start = sdf.parse( date1 );
        Date end = sdf.parse( date2 );
        long diffMillis = end.getTime() - start.getTime();
        return diffMillis * 1.0 / ( 60 * 1000 );

    }

    public static void printSelectedFields() {
        Map<Integer, Integer> fieldMap = new HashMap<Integer, Integer>();
        int[] iFieldIndex = new int[] { 0, 1, 2, 3, 5 };
        int origFieldCount = 8;
        String sValue="";
        String[] sFields = new String[]{"a","b","c","d","e","f","g","h"};
        for ( Integer f : iFieldIndex ) {
            // The map serves only as a set of kept indexes; the value 1 is never read.
            fieldMap.put( f, 1 );
        }

        // With fields 0,1,2,3,5 kept out of 8, the line becomes "a,b,c,d,,f,," because the last
        // dropped field adds no comma. splitPreserveAllTokens keeps the trailing empty fields and
        // yields 8 tokens. String.split drops them and yields 6.
        for ( int i = 0; i < origFieldCount; i++ ) {
            if ( fieldMap.containsKey( i ) ) {
                sValue += sFields[i] + ",";
            }else{
                if(i!=origFieldCount-1){
                sValue += ",";
                }
            }
        }
        System.out.println(sValue);
        System.out.println(StringUtils.splitPreserveAllTokens( sValue, "," ).length);
        System.out.println(Arrays.toString( StringUtils.splitPreserveAllTokens( sValue, "," ) ));
        System.out.println(sValue.split( "," ).length);
        System.out.println(Arrays.toString( sValue.split( "," ) ));
    }

}
