/*
 * Starts Shell after login and pauses for the home rows. It then measures, lays out and draws the
 * window's decor view at 1920 by 1080 into an ARGB bitmap, writes it to target/first-screen.png
 * and prints the path. The native graphics mode is what lets the draw fill real pixels.
 */
package com.p2hybrion.tv;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/** The start command (see README): logs in against the stand-in backend, shows Shell and saves its screen as a PNG. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)

public class ShowFirstScreen extends AppTest {
    @Test
    public void show() throws Exception {
        Shell shell = startShell();
        long until = System.currentTimeMillis() + 4000; // let the home rows load
        // The condition turns true only after four seconds of wall time, so this is a fixed pause,
        // not a check that the rows loaded.
        waitFor(() -> System.currentTimeMillis() > until);
        View root = shell.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1920, 1080);
        Bitmap bmp = Bitmap.createBitmap(1920, 1080, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        File png = new File("target/first-screen.png").getAbsoluteFile();
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) { bmp.compress(Bitmap.CompressFormat.PNG, 100, out); }
        System.out.println("First screen: " + png);
    }
}
