/*
 * Defines status words and a port string. main parses a fixed date-time into a Timestamp, then
 * walks the tab-separated fields of a sample access record.
 */
package com.test;

import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Thdfs {

    /**
     * The alarm state pairs with the word "dead", and the cleared state with "live".
     */
    public static final String alarming = "dead";
    public static final String disalarming = "live";
    /**
     * The port is kept as a String and is not final, so it can be reassigned at run time.
     */
    public static String sHDFSPort="9000";
        
    public static void main( String[] args ) throws Exception  {  
        
        // kk is hour-of-day 1..24, unlike HH, which is 0..23. Parsing uses the default time zone,
        // so the resulting millis depend on it.
        DateFormat dateFormat = new SimpleDateFormat( "yyyy-MM-dd kk:mm:ss.SSS", Locale.ENGLISH);
        Date timeDate = dateFormat.parse("1970-01-01 08:00:01.0");
        new Timestamp(timeDate.getTime());
        // The "\t"+"\t" join leaves an empty field just before the last one. split keeps that
        // field because it is not at the end.
        String s="203.0.113.10\tnone\t139000000001http://www.lvmama.com/\thttp://www.lvmama.com/points\tMozilla/4.0 (compatible; MSIE 7.0; Windows NT 5.1; Trident/4.0; SE 2.X MetaSr 1.0)\t203.0.113.20\tuid=wKgKC1IReddVeAnuLGnGAg==; bdshare_firstime=1376877369510; MY_SPACE_READ_IS_TRUE_ff8080813a977e09013aaa3f4052013a=true; pgv_pvi=1487362048; _jzqa=1.505711460902941760.1378805368.1378805368.1378805368.1; _qzja=1.1515898968.1378805368534.1378805368534.1378805368534.1378805368534.1378805368534.0.0.0.1.1; CNZZDATA5199293=cnzz_eid%3D1925776333-1381321152-http%253A%252F%252Fwww.lvmama.com%26ntime%3D1381819558%26cnzz_a%3D0%26retime%3D1381819564549%26sin%3Dnone%26ltime%3D1381819564549%26rtime%3D1; bkng=11UmFuZG9tSVYkc2RlIyh9YdwhZPd99YeNTwKPhJJJc7NdkKObLCKWRk1te0QPlFbr2X2zMI3FYxG9j%2FkaPxtg4YNcr32W10liBbUlrm3hKK6m1OiEdIB5UxllEYsPnzAcXrbVPqGDD4%2BmbZdqrhDtgS%2BijpWAvZ1wzxbUU2h2aEtqNbfTCxju8I18v6c3KiLZBfU6IfHKYTjuDtCeAAIurQQr5yUwwdGvNrlQmITGWSOngGxURVoREfdsJoUgtzTeR2bN3Kgzk0o41IxiOWqkzDAknl2uJDEiybUPDSS99J0rbCo%2BPE6ohs3JyoiLtwZ2CsXHrn0NK5z8Bx5SZHD5WLWeEOk0%2F1StI8Hl%2BCo%2BJTxZHwL%2BjXV%2B41X1s04Nkf4Y%2BlUBmvwHZdFNdI4JdjNgjhgvPg%2FgkvdxNZGi3nI3PMjbfQBYqtcvJIcVJo%2Bzc5veDaMIeZiC3m2FG0FcAdYE1T3Vqj1YDMjw83OpBCvIWmRzCq0kJZhAPM9b9FDiga38ULFwCTrJzG9Il9FbXW1P7f123PEefeeEUrZ5pga9sXNy5yDO9r2yLDSfs2hOVvuz\t"+"\tdata2-20131122125550-000001-0-000000699"; 
        for ( String string : s.split( "\t" ) ) {
        }
    }  
    
}
