/*
 * A single JUnit test with native graphics mode runs here, so drawing the decor view into a bitmap
 * gives real pixels. The activity class is read from the manifest's launch intent instead of being
 * named in code. The base URL property is set before the app starts, and the server is stopped
 * only after the image is written.
 */
package com.free.freemusiclegal;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import musicapi.MusicApiServer;

/**
 * The README's start command: the app's host. It starts the API stand-in, then App and the launcher
 * activity that the manifest names, in Robolectric, lets the first requests complete and saves a
 * PNG of the screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {
    @Test
    public void start() throws Exception {
        // Port 0 lets the system pick a free port, and url() then reports the one taken.
        MusicApiServer server = MusicApiServer.start(0);
        System.setProperty("api.base.url", server.url());
        Context context = RuntimeEnvironment.getApplication();
        // The package manager resolves the MAIN/LAUNCHER entry, and its component gives the
        // activity class name.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<?> activityClass = Class.forName(launch.getComponent().getClassName());
        android.app.Activity activity = Robolectric.buildActivity(activityClass.asSubclass(android.app.Activity.class), launch).setup().get();
        // Twenty rounds of a 100 ms sleep followed by a looper idle, about two seconds in all, let
        // replies from server threads be handled on the main thread.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        View screen = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, and ARGB_8888 keeps full colour and
        // alpha.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory, so the target folder must exist or
        // opening the stream throws.
        File png = new File("target/screen.png").getAbsoluteFile();
        try (OutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        server.stop();
        System.out.println("Screen saved to " + png);
    }
}
