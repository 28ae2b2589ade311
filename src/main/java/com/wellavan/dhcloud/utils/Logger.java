package com.wellavan.dhcloud.utils;

import android.util.Log;

/**
 * Log manager
 */
public class Logger {
    /**
     * is log enabled
     */
    public static boolean enabled;
    
    /**
     * application log tag
     */
    public static String appName = "KSF";
    
    /**
     * build message: className.methodName(): msg 
     * @param msg
     * @return message
     */
    protected static String buildMessage(String msg) {
        // Frame 0 is buildMessage and frame 1 is e, i or w, so frame 2 is the code that called the
        // Logger.
        StackTraceElement caller = new Throwable().fillInStackTrace().getStackTrace()[2];
        return caller.getClassName() + "." + caller.getMethodName() + "(): " + msg;
    }
    
    /**
     * log error message
     * @param msg message
     */
    public static void e(String msg){
        // enabled starts false, so nothing is logged and no stack trace is taken until it is set.
        if(enabled){
            Log.e(appName, buildMessage(msg));
        }
    }
    
    /**
     * log info message
     * @param msg message
     */
    public static void i(String msg){
        if(enabled){
            Log.i(appName, buildMessage(msg));
        }
    }
    
    /**
     * log warning message
     * @param msg message
     */
    public static void w(String msg){
        if(enabled){
            Log.w(appName, buildMessage(msg));
        }
    }
}
