/*
 * A Robolectric shadow that replaces both init overloads with a switch to SoLoader's test mode;
 * the context, flags and exopackage argument are ignored, so none of the real setup runs.
 */
package com.pt.leo;

import android.content.Context;

import com.facebook.soloader.SoLoader;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The host's part for SoLoader: Robolectric gives the app no native library folder, so SoLoader's
 * init (from App and from Fresco) puts it in its test mode instead of scanning that folder.
 */
@Implements(SoLoader.class)
public class ShadowSoLoader {
    @Implementation
    protected static void init(Context context, int flags) {
        SoLoader.setInTestMode();
    }

    @Implementation
    protected static void init(Context context, boolean nativeExopackage) {
        SoLoader.setInTestMode();
    }
}
