/*
 * Static logging entry points taking a tag and message, some with a throwable; every body is
 * empty, so calls have no effect.
 */
package com.dorsator.fispy.helpers;

/**
 * Logging facade; all calls are no-ops.
 */
public final class DorsatorLog {

    public static void d(String tag, String msg) {
    }
    public static void e(String tag, String msg) {
    }
    public static void e(String tag, String msg, Throwable tr) {
    }
    public static void w(String tag, String msg) {
    }
    public static void w(String tag, String msg, Throwable tr) {
    }

}
