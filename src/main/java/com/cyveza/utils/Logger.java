/*
 * Wraps android.util.Log in static helpers that print only after enableLog has set a shared flag.
 * Messages longer than 4000 characters are split into pieces. The short helpers pick a level and,
 * unless a tag is given, use the default tag.
 */
package com.cyveza.utils;

import android.content.Context;
import android.util.Log;

import java.io.File;

public class Logger {
	/**
	 * Starts off, so every message is dropped until enableLog is called; the flag is shared by all
	 * callers.
	 */
	private static boolean mLogflag = false;//디버깅

    private static File mDataLoggerDirectory;
    private static File mDataLoggerFile;
    private static File mDataLoggerOldFile;
    private static Context mContext;
    private static String mLogTag = "HAN";

	
	public static void d(String stringMsg) {
		show(Log.DEBUG, mLogTag, stringMsg);
	}
	
	public static void d(String tag, String stringMsg) {
		show(Log.DEBUG, tag, stringMsg);
	}

	public static void w(String stringMsg) {
		show(Log.WARN, mLogTag, stringMsg);
	}
	
	public static void i(String stringMsg) {
		show(Log.INFO, mLogTag, stringMsg);
	}
	
	public static void e(String stringMsg) {
		show(Log.ERROR, mLogTag, stringMsg);
	}
	
	public static void v(String stringMsg) {
		show(Log.VERBOSE, mLogTag, stringMsg);
	}
	
	
	
	/**
	 * Past 4000 characters, the leading pieces are sent recursively and the rest falls through to
	 * the switch below: 9000 characters go out as 4000, 4000, then 1000.
	 */
	private static void show(int type, String stringTag, String stringMsg) {
		// Split long messages into 4000-character chunks
		if(stringMsg.length() > 4000) {
			// The length notice goes straight to Log.i, outside the flag check.
			Log.i("Length ", String.valueOf(stringMsg.length()));
			while(stringMsg.length() > 4000) {
				show(type, stringTag, stringMsg.substring(0, 4000));
				stringMsg = stringMsg.substring(4000, stringMsg.length());
			}
		}
		
		String msg = stringMsg;
		if(mLogflag) {
			switch (type) {
			case Log.ASSERT:
				Log.wtf(stringTag, msg);
				break;
			case Log.DEBUG:
				Log.d(stringTag, msg);
				break;
			case Log.ERROR:
				Log.e(stringTag, msg);
				break;
			case Log.INFO:
				Log.i(stringTag, msg);
				break;
			case Log.VERBOSE:
				Log.v(stringTag, msg);
				break;
			case Log.WARN:
				Log.w(stringTag, msg);
				break;
			default:
				break;
			}
		}
	}
	
	private static void show(Exception e) {
		try {
			if(mLogflag) {
				e.printStackTrace();
			}
		} catch (NullPointerException nullpointerexception) {
			show(nullpointerexception);
		}
	}

    /**
     * Both toggles return the flag's new value, so this one always yields true.
     */
    public static boolean enableLog() {
        mLogflag = true;
        return mLogflag;
    }

    public static boolean disableLog() {
        mLogflag = false;
        return mLogflag;
    }
}
