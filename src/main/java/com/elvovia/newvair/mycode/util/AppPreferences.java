/*
 * Typed getters and setters over one private SharedPreferences file. Each method opens the file
 * from the given Context, then reads or writes a single key. Setters use commit, which writes
 * synchronously and blocks the calling thread until the disk write ends. Each getter supplies its
 * own default when the key is absent, so those defaults are what a fresh install or a call after
 * clearAll sees. The static prefs field just holds the last opened instance. Every call reassigns
 * it, so no method depends on another having run first.
 */
package com.elvovia.newvair.mycode.util;

import android.content.Context;
import android.content.SharedPreferences;

public class AppPreferences {

	/**
	 * Reassigned on every call and never read before that, so it carries no state between calls.
	 */
	private static SharedPreferences prefs;
	/**
	 * Every key lives in this one file. Changing the name leaves all earlier stored values behind
	 * in the old file.
	 */
	private static String prefsFileName = "preferences";
	 

	/**
	 * Returns null until setCheckedList stores a value. The key "checkedList" is separate from
	 * "checkedListmy", which get/setCheckedListMy use.
	 */
	public static String getCheckedList(Context context) {
		prefs = context.getSharedPreferences(prefsFileName, Context.MODE_PRIVATE);
		return prefs.getString("checkedList", null);
	}
	
	/**
	 * getUncaughtExceptionTimes returns 1, not 0, when nothing has been stored yet.
	 */
	public static void setUncaughtExceptionTimes(Context context,int times) {
		prefs = context.getSharedPreferences(prefsFileName, Context.MODE_PRIVATE);
		prefs.edit().putInt("UncaughtExceptionTimes",times).commit();
	}

	public static void setCheckedList(Context context, String checkedList) {
		prefs = context.getSharedPreferences(prefsFileName, Context.MODE_PRIVATE);
		prefs.edit().putString("checkedList", checkedList).commit();
	}
	   /**
     * 设置默认视频播放
     */
    public static void setVideoPlay(Context context, boolean isTrue) {
		// isVideoPlay returns true when nothing is stored, so only an explicit false turns it off.
		prefs = context.getSharedPreferences(prefsFileName, Context.MODE_PRIVATE);
        prefs.edit().putBoolean("IsVideoPlay", isTrue).commit();
    }
    
    public static void setCheckButton(Context context, int checkButton) {
		prefs = context.getSharedPreferences(prefsFileName, Context.MODE_PRIVATE);
        // getCheckButton returns 4 when this key is absent.
        prefs.edit().putInt("checkButton", checkButton).commit();
    }
    
    public static void setText(Context context, String text) {
		prefs = context.getSharedPreferences(prefsFileName, Context.MODE_PRIVATE);
        // getText returns "开" until a value is written here.
        prefs.edit().putString("text", text).commit();
    }
    public static void setFirstIn(Context context, boolean isFirst) {
		prefs = context.getSharedPreferences(prefsFileName, Context.MODE_PRIVATE);
        // isFirstIn returns true until this is called with false, and true again after clearAll.
        prefs.edit().putBoolean("FirstIn", isFirst).commit();
    }
    
    public static boolean isVideoPlay(Context context) {
		prefs = context.getSharedPreferences(prefsFileName, Context.MODE_PRIVATE);
        return prefs.getBoolean("IsVideoPlay", true);
    }
    
    public static int getUncaughtExceptionTimes(Context context) {
		prefs = context.getSharedPreferences(prefsFileName, Context.MODE_PRIVATE);
        // Defaults to 1 when the key is absent.
        return prefs.getInt("UncaughtExceptionTimes", 1);
    }
    
    public static void setCountdown(Context context, int countdown) {
		prefs = context.getSharedPreferences(prefsFileName, Context.MODE_PRIVATE);
        // The method name differs from the key "daojishi". getCountdown reads that key with
        // default 300000.
        prefs.edit().putInt("daojishi", countdown).commit();
    }
    
    public static void setVidAd(Context context, String vidAd) {
		prefs = context.getSharedPreferences(prefsFileName, Context.MODE_PRIVATE);
        prefs.edit().putString("vidAd", vidAd).commit();
    }
    
    public static void setLoginByMac(Context context, boolean isTrue) {
		prefs = context.getSharedPreferences(prefsFileName, Context.MODE_PRIVATE);
        // The key is spelled "isLoginByMAC". Any change must match in isLoginByMac, which returns
        // false by default.
        prefs.edit().putBoolean("isLoginByMAC", isTrue).commit();
    }
   
    public static void setMyTime(Context context, int myTime) {
		prefs = context.getSharedPreferences(prefsFileName, Context.MODE_PRIVATE);
        // getMyTime returns 0 when this key is absent.
        prefs.edit().putInt("myTime", myTime).commit();
    }
    
    public static void setStext(Context context, String stext) {
		prefs = context.getSharedPreferences(prefsFileName, Context.MODE_PRIVATE);
        prefs.edit().putString("stext", stext).commit();
    }
    
   
    public static void setCheckListNull(Context context, boolean isTrue) {
		prefs = context.getSharedPreferences(prefsFileName, Context.MODE_PRIVATE);
        // The key is "setcheckListNull", and the flag is stored on its own. It is not derived from
        // whether "checkedList" holds a value, and isCheckListNull returns true by default.
        prefs.edit().putBoolean("setcheckListNull", isTrue).commit();
    }
    

	public static boolean isFirstIn(Context context) {
		prefs = context.getSharedPreferences(prefsFileName, Context.MODE_PRIVATE);
		return prefs.getBoolean("FirstIn", true);
	}

	public static void clearAll(Context context) {
		prefs = context.getSharedPreferences(prefsFileName, Context.MODE_PRIVATE);

		// Removes every key in this file at once, counters and first-run flags included, so every
		// getter falls back to its default.
		prefs.edit().clear().commit();
	}

	public static void setExpandablePosition(Context context, int position) {
		prefs = context.getSharedPreferences(prefsFileName, Context.MODE_PRIVATE);
		// getExpandablePosition returns -1 when nothing is stored, a value that cannot be a list
		// index.
		prefs.edit().putInt("ExpandablePosition", position).commit();
	}

	public static void setOrder(Context context, String string) {
		prefs = context.getSharedPreferences(prefsFileName, Context.MODE_PRIVATE);
		prefs.edit().putString("order", string).commit();
	}

	public static void setFirstClose3(Context context, boolean isFirst) {
		prefs = context.getSharedPreferences(prefsFileName, Context.MODE_PRIVATE);
		// isFirstClose3 returns true until this is set to false.
		prefs.edit().putBoolean("FirstClose3", isFirst).commit();
	}
	
	public static String getText(Context context) {
		prefs = context.getSharedPreferences(prefsFileName, Context.MODE_PRIVATE);
		return prefs.getString("text", "开");
	}
	
	public static void setShare(Context context, String string) {
		prefs = context.getSharedPreferences(prefsFileName, Context.MODE_PRIVATE);
		prefs.edit().putString("share", string).commit();
	}
	public static String getVidAd(Context context) {
		prefs = context.getSharedPreferences(prefsFileName, Context.MODE_PRIVATE);
		// Like getText, getShare and getNews, this returns "开" when the key is absent.
		return prefs.getString("vidAd", "开");
	}
	
	public static void setNews(Context context, String string) {
		prefs = context.getSharedPreferences(prefsFileName, Context.MODE_PRIVATE);
		prefs.edit().putString("news", string).commit();
	}
	
	public static int getCheckButton(Context context){
		prefs = context.getSharedPreferences(prefsFileName, Context.MODE_PRIVATE);
		// The default of 4 must stay in line with the values that setCheckButton writes.
		return prefs.getInt("checkButton",4);
	}
	
	public static void setLastClickedDevice(Context context,String id){
		prefs=context.getSharedPreferences(prefsFileName , Context.MODE_PRIVATE);
		prefs.edit().putString("LastClickedDevice" , id).commit();
	}
	
	public static int getCountdown(Context context){
		prefs=context.getSharedPreferences(prefsFileName , Context.MODE_PRIVATE);
		// Same key as setCountdown. The default 300000 is returned until a value is stored.
		return prefs.getInt("daojishi",300000);
	}
	
	public static void setCheckedListMy(Context context, String checkedList) {
		prefs = context.getSharedPreferences(prefsFileName, Context.MODE_PRIVATE);
		prefs.edit().putString("checkedListmy", checkedList).commit();
	}

	public static String getStext(Context context) {
		prefs = context.getSharedPreferences(prefsFileName, Context.MODE_PRIVATE);
		return prefs.getString("stext", "开");
	}
	public static void setAqiOrPm25(Context context, String string) {
		prefs = context.getSharedPreferences(prefsFileName, Context.MODE_PRIVATE);
		prefs.edit().putString("aqiorpm25", string).commit();
	}
	public static String getOrder(Context context) {
		prefs = context.getSharedPreferences(prefsFileName, Context.MODE_PRIVATE);
		// Returns a fixed Chinese label when no order has been stored.
		return prefs.getString("order", "与微信端一致");
	}
	
	public static void setSelectorOutdoorName(Context context, String string) {
		prefs = context.getSharedPreferences(prefsFileName, Context.MODE_PRIVATE);
		prefs.edit().putString("selectoroutdoorname", string).commit();
	}

	
	public static String getShare(Context context) {
		prefs = context.getSharedPreferences(prefsFileName, Context.MODE_PRIVATE);
		return prefs.getString("share", "开");
	}
	
	public static void setMyDeviceName(Context context, String string) {
		prefs = context.getSharedPreferences(prefsFileName, Context.MODE_PRIVATE);
		// The key has a trailing "d" ("mydevicenamed"), and this getter must use the same
		// spelling.
		prefs.edit().putString("mydevicenamed", string).commit();
	}
	
	public static String getNews(Context context) {
		prefs = context.getSharedPreferences(prefsFileName, Context.MODE_PRIVATE);
		return prefs.getString("news", "开");
	}
	
	public static String getLastClickedDevice(Context context) {
		prefs = context.getSharedPreferences(prefsFileName, Context.MODE_PRIVATE);
		// null means no device has been recorded yet.
		return prefs.getString("LastClickedDevice", null);
	}
	
	public static String getCheckedListMy(Context context) {
		prefs = context.getSharedPreferences(prefsFileName, Context.MODE_PRIVATE);
		return prefs.getString("checkedListmy", null);
	}
	
	public static String getAqiOrPm25(Context context) {
		prefs = context.getSharedPreferences(prefsFileName, Context.MODE_PRIVATE);
		// Returns "pm25" until setAqiOrPm25 stores another string.
		return prefs.getString("aqiorpm25", "pm25");
	}

	public static String getSelectorOutdoorName(Context context) {
		prefs = context.getSharedPreferences(prefsFileName, Context.MODE_PRIVATE);
		// null until setSelectorOutdoorName has stored a value.
		return prefs.getString("selectoroutdoorname", null);
	}
	
	public static int getMyTime(Context context) {
		prefs = context.getSharedPreferences(prefsFileName, Context.MODE_PRIVATE);
		return prefs.getInt("myTime", 0);
	}

	public static String getMyDeviceName(Context context) {
		prefs = context.getSharedPreferences(prefsFileName, Context.MODE_PRIVATE);
		return prefs.getString("mydevicenamed", null);
	}

	

	public static boolean isLoginByMac(Context context) {
		prefs = context.getSharedPreferences(prefsFileName, Context.MODE_PRIVATE);
		return prefs.getBoolean("isLoginByMAC", false);
	}

	public static int getExpandablePosition(Context context) {
		prefs = context.getSharedPreferences(prefsFileName, Context.MODE_PRIVATE);
		return prefs.getInt("ExpandablePosition", -1);
	}

	public static boolean isCheckListNull(Context context) {
		prefs = context.getSharedPreferences(prefsFileName, Context.MODE_PRIVATE);
		return prefs.getBoolean("setcheckListNull", true);
	}

	public static boolean isFirstClose3(Context context) {
		prefs = context.getSharedPreferences(prefsFileName, Context.MODE_PRIVATE);
		return prefs.getBoolean("FirstClose3", true);
	}
   
    public static String getOutAddressCityId(Context context) {
		prefs = context.getSharedPreferences(prefsFileName, Context.MODE_PRIVATE);
		// No method in this class writes "OutAddressCityID" or "OutAddressDistID", so both getters
		// return "1" unless the key is stored elsewhere in this file.
		return prefs.getString("OutAddressCityID", "1");
	}
    
    public static String getOutAddressDistId(Context context) {
		prefs = context.getSharedPreferences(prefsFileName, Context.MODE_PRIVATE);
		return prefs.getString("OutAddressDistID", "1");
	}
    

	
	
}
