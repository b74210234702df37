/*
 * Boots the local Backend server, launches MainActivity on a fixed 360x640dp xhdpi screen with
 * native graphics, waits until the video list has rows, then draws the window's decor view into an
 * ARGB bitmap and writes it as a PNG under target.
 */
package com.callero.youdao;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The start: the backend stand-in, MainActivity against it, and a picture of its screen in target/start.png. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {

    @Test
    public void start() throws Exception {
        // Reached before the activity is built so the server is in place when setup() creates and
        // resumes MainActivity.
        Backend.server();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView videos = activity.findViewById(R.id.rec_vedio);
        // Waiting for at least one row means the picture shows loaded content rather than an empty
        // list.
        Backend.idleUntil(() -> videos.getChildCount() > 0);
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File out = new File("target", "start.png");
        // The result of mkdirs is not checked because it also returns false when target already
        // exists.
        out.getParentFile().mkdirs();
        try (OutputStream os = new FileOutputStream(out)) {
            // compress returns false when encoding fails, which fails the test; PNG is lossless,
            // so the quality of 100 has no effect.
            assertTrue(bitmap.compress(Bitmap.CompressFormat.PNG, 100, os));
        }
    }
}
