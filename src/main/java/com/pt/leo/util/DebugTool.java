/*
 * Static helpers for start-up diagnostics. The trace methods forward to android.os.Trace, so named
 * sections appear in system traces; installFlipper does nothing.
 */
package com.pt.leo.util;

import android.content.Context;
import android.os.Trace;

/**
 * Start-up tracing and the debug-only tools.
 */
public class DebugTool {

    /** Opens a systrace section; each needs a traceEndSection on the same thread. */
    public static void traceBeginSection(String name) {
        // Sections nest like a stack per thread, and endSection closes the most recently begun
        // one.
        Trace.beginSection(name);
    }

    public static void traceEndSection() {
        Trace.endSection();
    }

    /**
     * Flipper is a desktop debugging host for debug builds only; this release build
     * (BuildConfig.DEBUG false) does not bundle it, so nothing is installed.
     */
    public static void installFlipper(Context context) {
    }
}
