/*
 * Sends SDK log messages to Android's Log and, in debug mode, also to WACommonProxy.log under the
 * same tag. All methods share one static flag, mDebugMode, which starts false, so debug, info and
 * verbose output appears only after setDebugMode(true). Error and warning calls always reach Log
 * and add the proxy copy only in debug mode. The three-argument variants prefix the message with a
 * source label through sourceMsg.
 */
package com.wa.sdk.common.utils;

import android.util.Log;

import com.wa.sdk.common.WACommonProxy;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;

/**
 * 用于输出日志的工具类，
 * 通过调用此工具类的setDebugMode方法设置DEBUG模式，用以控制日志输出
 */
public class LogUtil {

    /**
     * Default tag for callers; the log methods here take the tag as an argument and never read
     * this constant.
     */
    public static final String TAG = "WASDK";

    /**
     * Read by every log method on each call, and false until setDebugMode changes it.
     */
    private static boolean mDebugMode;

    private LogUtil() {
    }

    public static boolean isDebugMode() {
        return mDebugMode;
    }

    public static void setDebugMode(boolean debugMode) {
        mDebugMode = debugMode;
    }

    /*-----------以下是输出Debug级别日志的方法-----------*/

    public static void d(String tag, String msg) {
        if (mDebugMode) {
            Log.d(tag, msg);
            WACommonProxy.log(tag, msg);
        }
    }

    /**
     * With debug on, toString is called once per output; a null obj then throws
     * NullPointerException, while with debug off obj is never touched.
     */
    public static void d(String tag, Object obj) {
        if (mDebugMode) {
            Log.d(tag, obj.toString());
            WACommonProxy.log(tag, obj.toString());
        }
    }

    public static void d(String tag, String source, String msg) {
        if (mDebugMode) {
            Log.d(tag, sourceMsg(source, msg));
            WACommonProxy.log(tag, sourceMsg(source, msg));
        }
    }

    /*-----------以下是输出Error级别日志的方法-----------*/

    public static void e(String tag, String msg) {
        // Error output goes to Log in either mode, so only the proxy copy depends on mDebugMode.
        Log.e(tag, msg);
        if (mDebugMode) {
            WACommonProxy.log(tag, msg);
        }
    }

    /**
     * Here toString runs outside the mode check, so a null obj throws in either mode.
     */
    public static void e(String tag, Object obj) {
        Log.e(tag, obj.toString());
        if (mDebugMode) {
            WACommonProxy.log(tag, obj.toString());
        }
    }

    public static void e(String tag, String source, String msg) {
        Log.e(tag, sourceMsg(source, msg));
        if (mDebugMode) {
            WACommonProxy.log(tag, sourceMsg(source, msg));
        }
    }

    /*-----------以下是输出Info级别日志的方法-----------*/

    public static void i(String tag, String msg) {
        if (mDebugMode) {
            Log.i(tag, msg);
            WACommonProxy.log(tag, msg);
        }
    }

    public static void i(String tag, Object obj) {
        if (mDebugMode) {
            Log.i(tag, obj.toString());
            WACommonProxy.log(tag, obj.toString());
        }
    }

    public static void i(String tag, String source, String msg) {
        if (mDebugMode) {
            Log.i(tag, sourceMsg(source, msg));
            WACommonProxy.log(tag, sourceMsg(source, msg));
        }
    }

    /*-----------以下是输出Verbose级别日志的方法-----------*/

    public static void v(String tag, String msg) {
        if (mDebugMode) {
            Log.v(tag, msg);
            WACommonProxy.log(tag, msg);
        }
    }

    public static void v(String tag, Object obj) {
        if (mDebugMode) {
            Log.v(tag, obj.toString());
            WACommonProxy.log(tag, obj.toString());
        }
    }

    public static void v(String tag, String source, String msg) {
        if (mDebugMode) {
            Log.v(tag, sourceMsg(source, msg));
            WACommonProxy.log(tag, sourceMsg(source, msg));
        }
    }

    /*-----------以下是输出Warning级别日志的方法-----------*/

    public static void w(String tag, String msg) {
        // Warnings follow the same pattern as errors: Log always, the proxy only in debug mode.
        Log.w(tag, msg);
        if (mDebugMode) {
            WACommonProxy.log(tag, msg);
        }
    }

    public static void w(String tag, Object obj) {
        Log.w(tag, obj.toString());
        if (mDebugMode) {
            WACommonProxy.log(tag, obj.toString());
        }
    }

    public static void w(String tag, String source, String msg) {
        Log.w(tag, sourceMsg(source, msg));
        if (mDebugMode) {
            WACommonProxy.log(tag, sourceMsg(source, msg));
        }
    }

    /**
     * Returns the trace, including causes, as printStackTrace would print it.
     */
    public static String getStackTrace(Throwable throwable) {
        Writer sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        throwable.printStackTrace(pw);
        // Closing the PrintWriter flushes its buffered text into sw before sw is read.
        pw.close();
        String stackTrace = sw.toString();
        // StringWriter.close has no effect but declares IOException, so this catch exists only to
        // meet that checked signature.
        try {
            sw.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return stackTrace;
    }

    /**
     * Joins label and message with a colon and a space, so source "Login" and msg "done" give
     * "Login: done"; a null source appears as the text null.
     */
    private static String sourceMsg(String source, String msg) {
        StringBuilder builder = new StringBuilder();
        builder.append(source);
        builder.append(": ");
        builder.append(msg);
        return builder.toString();
    }
}
