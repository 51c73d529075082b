/*
 * Maps a tab-separated sample record byte by byte through Constants.bEnCodeTable, then maps the
 * result back through bDeCodeTable. Each byte is printed as "before:after" in hex, followed by
 * both resulting strings.
 */
package com.server.util;

import java.io.UnsupportedEncodingException;

public class EnCodeDemo {
	//demo
	public static void main(String[] args) throws UnsupportedEncodingException {
		//input string
		String str = "203.0.113.10\t01000000001\t1383058993716\thttp://impservice.union.youdao.com/imp/request.s?startTime=1383059072286&req=http%3A%2F%2Ftech.gmw.cn%2F2013-10%2F29%2Fcontent_9324712_9.htm&syndid=1005&memberid=112017&tn=text_608_200&width=608&height=200&ref2=http%3A%2F%2Ftech.gmw.cn%2F2013-10%2F29%2Fcontent_9324712_8.htm&encode=UTF-8\taHR0cDovL3RlY2guZ213LmNuLzIwMTMtMTAvMjkvY29udGVudF85MzI0NzEyXzkuaHRt\tTW96aWxsYS81LjAgKFdpbmRvd3MgTlQgNS4xKSBBcHBsZVdlYktpdC81MzcuMSAoS0hUTUwsIGxpa2UgR2Vja28pIENocm9tZS8yMS4wLjExODAuODkgU2FmYXJpLzUzNy4x\t220.181.76.54\tT1VURk9YX1NFQVJDSF9VU0VSX0lEPS03ODc1MjE4ODFAMTgwLjE3NS4xODcuMTI5OyBPVVRGT1hfU0VBUkNIX1VTRVJfSUQ9LTc4NzUyMTg4MUAxODAuMTc1LjE4Ny4xMjk=";
		//to encode
		byte[] bytesEnCode = str.getBytes("UTF-8");
		for (int i = 0; i < bytesEnCode.length; i++) {
			System.out.printf("%02X:", bytesEnCode[i]);
			// Masking with 0xFF turns the signed byte into an index from 0 to 255, so bytes above
			// 0x7F reach the upper half of the table.
			bytesEnCode[i] = Constants.bEnCodeTable[bytesEnCode[i] & 0xFF];
			System.out.printf("%02X, ", bytesEnCode[i]);
		}
		System.out.printf("\n");
		//到此步骤就是到处的日志(encode格式)
        String strEnCode = new String(bytesEnCode, "UTF-8");
		System.out.println("EnCode : " + strEnCode);
		
		//to decode
        byte[] bytesDeCode = strEnCode.getBytes("UTF-8");
		for (int i = 0; i < bytesDeCode.length; i++) {
			System.out.printf("%02X:", bytesDeCode[i]);
			bytesDeCode[i] = Constants.bDeCodeTable[bytesDeCode[i] & 0xFF];
			System.out.printf("%02X, ", bytesDeCode[i]);
		}
		System.out.printf("\n");
		//到此步骤就是mapreduce读入并还原的原始数据
        String strDeCode = new String(bytesDeCode, "UTF-8");
		System.out.println("DeCode : " + strDeCode);

	}

}
