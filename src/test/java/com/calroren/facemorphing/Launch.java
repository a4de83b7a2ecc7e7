/*
 * Starts MainActivity with either a plain ACTION_MAIN intent or, when image paths are given, a
 * SEND_MULTIPLE intent carrying their file URIs. It then runs the main looper for a fixed time so
 * the import can finish, and draws the window's decor view into a bitmap that is written as PNG.
 */
package com.calroren.facemorphing;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (README): runs the launcher activity under Robolectric, the host. Image files given as
 * -Dimages=a.jpg,b.jpg arrive as a SEND_MULTIPLE intent, as from another app; the main looper runs, and a PNG
 * of the activity's window is saved to target/screen.png. Not a test: surefire runs it only when named.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
    @Test
    public void start() throws Exception {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        // Without the property the value defaults to empty, and the launch stays a plain
        // ACTION_MAIN.
        String images = System.getProperty("images", "");
        if (!images.isEmpty()) {
            ArrayList<Uri> uris = new ArrayList<>();
            for (String path : images.split(",")) {
                // getAbsoluteFile resolves relative paths against the working directory before
                // they become URIs.
                uris.add(Uri.fromFile(new File(path).getAbsoluteFile()));
            }
            intent = new Intent(Intent.ACTION_SEND_MULTIPLE).setType("image/*")
                    .putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        }
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // the import runs on its own thread and posts back to the main looper
        for (long end = System.currentTimeMillis() + (images.isEmpty() ? 500 : 20000); System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        View root = activity.getWindow().getDecorView();
        Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(screen));
        File out = new File("target/screen.png").getAbsoluteFile();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("Screen saved to " + out);
    }
}
