/*
 * Wraps android.util.Log so that verbose and error messages are written only while ISDEBUG is
 * true, under the tag held in TAGNAME.
 */
package com.pridalix.andlekim.utils;

import android.util.Log;

public class Logger
{
    public static boolean ISDEBUG = false;
    public static String TAGNAME = "ANDLEKIM";

    /**
     * Both fields are static and shared across the process, so this call changes every later log
     * call.
     */
    public static void setDebugMode(boolean state, String tagname) {
        ISDEBUG = state;
        TAGNAME = tagname;
    }

    public static void v(String msg)
    {
        if(ISDEBUG) {
            Log.v(TAGNAME, msg);
        }
    }

    public static void e(String msg)
    {
        if(ISDEBUG) {
            Log.e(TAGNAME, msg);
        }
    }
}
