/*
 * A Robolectric shadow that keeps the first watcher the real install returns in a static field,
 * which lives as long as the loaded class, so every later app creation in the same test run gets
 * that watcher back.
 */
package com.pt.leo;

import android.app.Application;

import com.squareup.leakcanary.LeakCanary;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * The host's part for LeakCanary: a device creates the app once per process, Robolectric once per
 * test, and LeakCanary may be installed only once; later installs return the first watcher.
 */
@Implements(LeakCanary.class)
public class ShadowLeakCanary {
    private static Object sRefWatcher;

    @Implementation
    protected static synchronized Object install(Application application) {
        if (sRefWatcher == null) {
            // Shadow.directlyOn runs LeakCanary's own install and skips this shadow, so calling
            // install plainly here would recurse into this method.
            sRefWatcher = Shadow.directlyOn(LeakCanary.class, "install", ClassParameter.from(Application.class, application));
        }
        return sRefWatcher;
    }
}
