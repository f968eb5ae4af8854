/*
 * Robolectric test that starts whatever activity the package manager lists as the launcher entry,
 * rather than naming a class, then checks its action bar and unit grid. It waits for the five unit
 * images to appear, then draws the whole window into a bitmap and writes it as a PNG under target.
 * Native graphics mode and the fixed screen qualifiers make that drawing real pixels at a set
 * size.
 */
package com.dalnovo.free_automobileengineering;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import in.srain.cube.views.GridViewWithHeaderAndFooter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The README's start command: starts the app as a launcher does and writes target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartTest {

    @Test
    @SuppressWarnings("unchecked")
    public void launcherOpensTheUnitList() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The component's class name is loaded by reflection, so the test follows the manifest's
        // launcher entry.
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        // setup() drives the activity through create, start and resume and makes it visible, so
        // the grid has been laid out by this point.
        AppCompatActivity activity = (AppCompatActivity) Robolectric.buildActivity(launcher, launch).setup().get();
        assertEquals(app.getString(R.string.app_name), activity.getSupportActionBar().getTitle());
        assertEquals("Unit List", activity.getSupportActionBar().getSubtitle());

        GridViewWithHeaderAndFooter grid = (GridViewWithHeaderAndFooter) activity.findViewById(R.id.subject_list);
        // The adapter count checks the data. The children checked below are only the rows laid out
        // on screen.
        assertEquals(5, grid.getOriginalAdapter().getCount());
        // Glide decodes on its own threads, then fades each image in.
        for (int i = 0; i < 100 && unitImagesShown(grid) < 5; i++) {
            // Up to 100 rounds of 50 ms, about five seconds in all; each round runs the
            // main-thread tasks that the decoders posted.
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The extra simulated second lets the fade-in animations finish before the final count and
        // the drawing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(5, unitImagesShown(grid));
        // Child 2 is the third row laid out, which is the third unit only while the grid has not
        // scrolled.
        assertEquals("Vehicle Structure and Engines", ((TextView) grid.getChildAt(2).findViewById(R.id.unit)).getText().toString());

        View window = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        // The path is relative to the working directory, so the target folder must exist when the
        // test runs.
        FileOutputStream out = new FileOutputStream("target/start.png");
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }

    private static int unitImagesShown(GridViewWithHeaderAndFooter grid) {
        int shown = 0;
        for (int i = 0; i < grid.getChildCount(); i++) {
            // A row without the image view counts as not shown instead of failing the test.
            ImageView image = (ImageView) grid.getChildAt(i).findViewById(R.id.unit_image);
            if (image != null && image.getDrawable() != null)
                shown++;
        }
        return shown;
    }
}
