/*
 * Starts the app under Robolectric with real native drawing and writes one frame of the main
 * screen to a PNG file. One project dated 30 days ahead is inserted first, so the list has a card
 * to draw. The decor view is then measured, laid out and drawn by hand into a bitmap of the same
 * size.
 */
package com.example.countdown;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.example.countdown.activity.MainActivity;
import com.example.countdown.bean.Project;
import com.example.countdown.db.ProjectManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app under Robolectric (README: mvn -q test -Dtest=StartApp): MainActivity is created,
 * started, resumed and made visible over one example project, and its screen is saved as a PNG.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Pausing the Choreographer means frames are not run on their own; the layout and draw
        // below happen only when the test calls them.
        ShadowChoreographer.setPaused(true);
        Project project = new Project();
        // The current time in milliseconds serves as the id, so each run inserts a new project.
        project.setId(System.currentTimeMillis());
        project.setName("Example");
        project.setNote("A project 30 days from now");
        // The long literal keeps the product out of int range: 30 × 24 × 3600 × 1000 =
        // 2,592,000,000, which is more than Integer.MAX_VALUE (2,147,483,647).
        project.setDate(new java.util.Date(System.currentTimeMillis() + 30L * 24 * 3600 * 1000));
        ProjectManager.getInstance().insertProject(project);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs whatever the activity posted to the main looper, so that work is done before the
        // screen is drawn.
        ShadowLooper.idleMainLooper();
        View decor = activity.getWindow().getDecorView();
        // The decor view is measured and laid out at 1080 × 1920 to match the bitmap below; with
        // any other size, part of the screen would be cut off or left blank.
        decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 1080, 1920);
        // An ARGB_8888 bitmap takes 4 bytes per pixel: 1080 × 1920 × 4 = 8,294,400 bytes.
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The path is relative to the working directory; making it absolute lets the printed line
        // show where the file actually went.
        File out = new File("target/screenshot.png").getAbsoluteFile();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("Screenshot: " + out);
    }
}
