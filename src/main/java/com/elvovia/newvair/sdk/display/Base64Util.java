/*
 * Converts text to and from single-line Base64 with Android's codec, logging the plain text each
 * way; bytes use the platform default charset.
 */
package com.elvovia.newvair.sdk.display;

import android.util.Base64;

import com.elvovia.newvair.mycode.util.Logger;

public class Base64Util {
	
	public static String encode(String str){
		byte[] encodedBytes;  
		Logger.log("acme: ======encode---原文："+str);
		encodedBytes = Base64.encode(str.getBytes(), Base64.NO_WRAP);  
		return new String(encodedBytes);
	}
	
	public static String decode(String str){
		String decodeString = "";
		// Null or empty input returns an empty string before any decoding.
		if(str==null||"".equals(str))
			return decodeString;
	    byte[] decodedBytes;  
	    decodedBytes = Base64.decode(str.getBytes(), Base64.NO_WRAP);  
	    decodeString = new String(decodedBytes);
	    Logger.log("acme: -decode---->"+decodeString);
       return decodeString;
    }

}
