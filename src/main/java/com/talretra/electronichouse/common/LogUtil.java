/*
 * Application-wide logging front that forwards to one shared MyLogger tagged "ElectronicHouse".
 * The static block applies debugEnabled to the debug, error and info switches once, when the class
 * loads, so changing the field afterwards does not reconfigure the logger.
 */
package com.talretra.electronichouse.common;

import com.xiaotian.common.MyLogger;

public class LogUtil {
    static MyLogger logger = new MyLogger();
    static boolean debugEnabled = false;

    static {
        logger.setTAG("ElectronicHouse");
        logger.setDebug(debugEnabled);
        logger.setError(debugEnabled);
        logger.setInfo(debugEnabled);
    }

    public static void printException(Exception e) {
        logger.printStackTrace(e);
    }

    public static void info(Object message) {
        logger.info(message);
    }

    public static void info(String info) {
        logger.info(info);
    }

    public static void info(String tag, String info) {
        logger.info(tag, info);
    }

    public static void info(String message, Object... values) {
        logger.info(message, values);
    }

    public static void error(Object message) {
        logger.e(message);
    }

}
