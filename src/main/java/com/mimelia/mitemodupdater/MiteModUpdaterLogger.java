/*
 * Writes prefixed console messages for the updater; info and warn are dropped unless setEnabled
 * has turned logging on, while error always prints to standard error, with a stack trace when one
 * is given.
 */
package com.mimelia.mitemodupdater;

public final class MiteModUpdaterLogger {

    private static final String PREFIX = "[" + MiteModUpdaterMod.MOD_NAME + "]";
    /**
     * Volatile so that a change made from the config callback is seen by whichever thread logs
     * next; it starts false, so info and warn calls made before setEnabled print nothing.
     */
    private static volatile boolean enabled = false;

    public static void setEnabled(boolean value) {
        enabled = value;
    }

    public static void info(String message) {
        if (!enabled) return;
        System.out.println(PREFIX + " " + message);
    }

    public static void warn(String message) {
        if (!enabled) return;
        System.out.println(PREFIX + " [WARN] " + message);
    }

    public static void error(String message, Throwable error) {
        System.err.println(PREFIX + " [ERROR] " + message);
        if (error != null) error.printStackTrace(System.err);
    }
}
