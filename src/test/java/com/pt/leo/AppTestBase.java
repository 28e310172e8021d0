/*
 * Base for Robolectric tests that drive the real app against a local StubServer. A class-level
 * setup starts the server once per JVM and writes its URL to host_config. Tests then log in,
 * launch screens or wait with the static helpers, which all run the main looper, and the @After
 * step takes every screen down and drains pending work. The view-search helpers walk a view tree
 * depth first and return the first match.
 */
package com.pt.leo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;
import androidx.test.runner.lifecycle.ActivityLifecycleMonitor;
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import com.pt.leo.api.ApiConstants;
import com.pt.leo.repository.UserSelfRepository;
import com.pt.leo.stubserver.StubServer;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

/**
 * Base of the app's tests: the API stand-in runs on 127.0.0.1, and host_config points the app at it
 * before the app's classes load (ApiConstants reads it once).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
public abstract class AppTestBase {
    protected static StubServer sServer;

    @BeforeClass
    public static void startStandIn() throws Exception {
        if (sServer == null) {
            sServer = StubServer.start(0);
            File config = new File("/data/data/com.pt.leo/files/host_config");
            // mkdirs creates the files directory, which a fresh sandbox may not have yet.
            config.getParentFile().mkdirs();
            Files.write(config.toPath(), sServer.getBaseUrl().getBytes(StandardCharsets.UTF_8));
            // Touching ApiConstants.URL loads the class now if it was not loaded, so a mismatch
            // means it had already loaded with another host.
            if (!ApiConstants.URL.equals(sServer.getBaseUrl())) {
                throw new AssertionError("the app's host was chosen before host_config was written");
            }
        }
    }

    /**
     * Ends the test's screens, as leaving them would: Robolectric keeps them after the test, and the
     * app's singletons (the user, the feed lists, the unread state) would go on driving them. Then
     * waits out the replies still on their way, since Robolectric empties the main looper after each
     * test and a lost reply would leave those singletons waiting for it: the test ends once nothing
     * has arrived for half a second.
     */
    @After
    public void closeScreensAndIdle() throws InterruptedException {
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        ActivityLifecycleMonitor monitor = ActivityLifecycleMonitorRegistry.getInstance();
        // Activities are walked down one stage at a time, pause then stop then destroy, the order
        // Android uses. Each list is read after the previous step, so activities just paused are
        // stopped too.
        for (Activity a : monitor.getActivitiesInStage(Stage.RESUMED)) {
            instrumentation.callActivityOnPause(a);
        }
        for (Activity a : monitor.getActivitiesInStage(Stage.PAUSED)) {
            instrumentation.callActivityOnStop(a);
        }
        // Both STOPPED and CREATED activities are destroyed, so ones that never started also go.
        for (Stage stage : new Stage[] {Stage.STOPPED, Stage.CREATED}) {
            for (Activity a : monitor.getActivitiesInStage(stage)) {
                instrumentation.callActivityOnDestroy(a);
                // A decor view still attached after destroy is removed from the window manager so
                // its views do not stay there.
                if (a.getWindow().getDecorView().getParent() != null) {
                    a.getWindowManager().removeViewImmediate(a.getWindow().getDecorView());
                }
            }
        }
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        long quietSince = System.currentTimeMillis();
        // E.g. if the looper last ran work at 1.2 s, the loop ends near 1.7 s; any run of queued
        // work restarts the half second.
        while (System.currentTimeMillis() - quietSince < 500) {
            if (!looper.isIdle()) {
                // idle() runs every task due now, and the 20 ms sleep lets replies from other
                // threads post more.
                looper.idle();
                quietSince = System.currentTimeMillis();
            }
            Thread.sleep(20);
        }
    }

    /** Logs in as the stand-in's seeded user Tester (u4) through the app's third-party login. */
    protected static void login() {
        // blockingGet waits on the test thread for the login Single; false fails the test, and an
        // error is thrown to it.
        if (!UserSelfRepository.getInstance().thirdPartyLogin("test-openid", "Tester", "", 2).blockingGet()) {
            throw new AssertionError("login failed");
        }
    }

    /** Runs the main looper until the condition holds, as the app's network replies arrive on it. */
    protected static void waitFor(String what, BooleanSupplier condition) {
        // Gives up after 15 seconds, naming what in the message.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            // Each round runs the tasks queued on the main looper, then sleeps 20 ms so background
            // threads can post more.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Starts the launcher activity that the manifest declares, as the system would, and returns the
     * intent that it starts after its 300 ms.
     */
    protected static Intent launchPastSplash() throws ClassNotFoundException {
        Context context = RuntimeEnvironment.getApplication();
        // getLaunchIntentForPackage finds the launcher activity in the manifest, and its component
        // names the class to build.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // setup() takes the activity through create, start, post-create, resume and visible.
        Activity splash = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName())
                .asSubclass(Activity.class), launch).setup().get();
        // Moving the looper clock 300 ms ahead runs the splash's delayed start; the shadow then
        // returns the started intent, or null if none was started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        return shadowOf(splash).getNextStartedActivity();
    }

    /** Whether a shown feed list in view's tree has items. */
    protected static boolean showsFeedItems(View view) {
        // isShown needs the list and all its ancestors to be visible; an adapter with zero items
        // does not count.
        return find(view, RecyclerView.class, v -> v.isShown() && v.getAdapter() != null
                && v.getAdapter().getItemCount() > 0) != null;
    }

    /** The first view in view's tree (view included) that passes test. */
    protected static View find(View view, Predicate<View> test) {
        if (test.test(view)) {
            return view;
        }
        // The loop condition ends at once for a non-group, so a leaf is only tested itself;
        // children are searched depth first in order.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), test);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The first view of class cls in view's tree that passes test. */
    protected static <T extends View> T find(View view, Class<T> cls, Predicate<T> test) {
        // The predicate only receives views already known to be cls, so it can use their type
        // directly.
        return cls.cast(find(view, v -> cls.isInstance(v) && test.test(cls.cast(v))));
    }

    /**
     * The first visible view in view's tree that passes test, with each list on the way laid out
     * 6000 px tall, so that all its rows are there.
     */
    protected static View findShown(View view, Predicate<View> test) {
        // A GONE or INVISIBLE view ends the search of its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof RecyclerView) {
            // Measuring each RecyclerView at 720 x 6000 px makes it lay out rows for that whole
            // height before its children are searched, e.g. ten 600 px rows.
            view.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
            view.layout(0, 0, 720, 6000);
        }
        if (test.test(view)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = findShown(((ViewGroup) view).getChildAt(i), test);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
