package com.solmevel.mp3cutter.util;

/**
 * All methods are no-ops, so messages are built but never written.
 */
public class AppLogger {
    private static final String TAG = "AVCutter";

    private static final boolean DEBUG_ENABLED = false;

    // Logging is disabled: both methods do nothing
    public static void logDebug(String message) {
    }

    public static void logInfo(String message) {
    }
}
