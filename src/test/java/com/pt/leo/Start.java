/*
 * One end-to-end test: the intent that leads past the splash comes from AppTestBase and its
 * activity is built and shown; the test waits for feed cards, lets the main looper run one more
 * simulated second, then draws the decor view into a bitmap and writes it as a PNG.
 */
package com.pt.leo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The app's start under Robolectric, its host here (README: mvn test -Dtest=Start): the API stand-in
 * on 127.0.0.1, then the launcher activity that the manifest declares, through the splash to the
 * main screen, saved as target/main-screen.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start extends AppTestBase {

    @Test
    public void start() throws Exception {
        Intent next = launchPastSplash();
        // The class is loaded by name from the intent's component, so whichever screen the splash
        // targets is the one built; asSubclass fails at once if that class is not an Activity.
        Activity main = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                .asSubclass(Activity.class), next).setup().visible().get();
        View decor = main.getWindow().getDecorView();
        waitFor("the home feed's cards", () -> showsFeedItems(decor));
        // Runs the tasks posted up to one simulated second ahead, so the frame drawn below is
        // settled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // NATIVE graphics mode makes draw produce real pixels; the bitmap takes the laid-out decor
        // size, and createBitmap throws if either side is zero.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File png = new File("target/main-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Main screen saved as " + png.getAbsolutePath());
    }
}
