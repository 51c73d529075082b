/*
 * Plain holder for one parsed record; the constructor sets every field to an empty string, so
 * fields never assigned are not null.
 */
package com.server.util;

public class RecordObject {
	public String sSourceIP;
	public String sADSubscriberID;
	public String sTimestamp;
	public String sRequestUrl;
	public String sReferrer;
	public String sUserAgent;
	public String sDestinationIP; 
	public String sCookie;
	
	public RecordObject () {
		sSourceIP = "";
		sADSubscriberID = "";
		sTimestamp = "";
		sRequestUrl = "";
		sReferrer = "";
		sUserAgent = "";
		sDestinationIP = ""; 
		sCookie = "";
	}
}
