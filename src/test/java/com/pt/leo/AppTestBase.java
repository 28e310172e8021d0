package com.pt.leo;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.pt.leo.api.ApiConstants;
import com.pt.leo.repository.UserSelfRepository;
import com.pt.leo.stubserver.StubServer;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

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
            config.getParentFile().mkdirs();
            Files.write(config.toPath(), sServer.getBaseUrl().getBytes(StandardCharsets.UTF_8));
            if (!ApiConstants.URL.equals(sServer.getBaseUrl())) {
                throw new AssertionError("the app's host was chosen before host_config was written");
            }
        }
    }

    /** Runs what a test's last clicks posted, such as ButterKnife's re-enabling of clicks. */
    @After
    public void idleMainLooper() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Logs in as the stand-in's seeded user Tester (u4) through the app's third-party login. */
    protected static void login() {
        if (!UserSelfRepository.getInstance().thirdPartyLogin("test-openid", "Tester", "", 2).blockingGet()) {
            throw new AssertionError("login failed");
        }
    }

    /** Runs the main looper until the condition holds, as the app's network replies arrive on it. */
    protected static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
