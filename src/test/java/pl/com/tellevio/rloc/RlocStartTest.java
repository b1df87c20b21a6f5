/*
 * Resolves the app's single launcher activity through the package manager, starts it with
 * Robolectric on an 800x480 landscape screen, counts the buttons shown in its window, and draws
 * the window's decor view into a PNG. The launcher class comes from the resolved activity info
 * rather than a fixed name, so the test follows whatever the manifest declares. collectButtons
 * walks the view tree depth-first before the picture is drawn.
 */
package pl.com.tellevio.rloc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: the manifest's launcher is created and resumed on a landscape screen, and a picture
 * of what it shows is saved to target/rloc-start.png.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RlocStartTest {

    @Test
    public void launcherShowsTheMainMenu() throws Exception {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage("pl.com.tellevio.rloc");
        List<ResolveInfo> launchers = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(main, 0);
        // Exactly one launcher must resolve; with none, get(0) below would throw, and with two the
        // pick between them would be arbitrary.
        assertEquals(1, launchers.size());
        Class<? extends Activity> launcher = Class.forName(launchers.get(0).activityInfo.name).asSubclass(Activity.class);

        // setup() runs the activity through create, start, resume and visible, so the decor view
        // is laid out with a real size before it is searched and drawn.
        Activity menu = Robolectric.buildActivity(launcher).setup().get();
        View root = menu.getWindow().getDecorView();
        List<Button> buttons = new ArrayList<Button>();
        collectButtons(root, buttons);
        // Only buttons that are shown count, so hidden menu entries are left out; the main menu
        // must show seven.
        assertEquals(7, buttons.size());

        // The bitmap takes the decor view's laid-out size, and NATIVE graphics mode makes the
        // drawing produce real pixels.
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        File png = new File("target/rloc-start.png");
        FileOutputStream out = new FileOutputStream(png);
        picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        // A nonzero file length is the only check on the picture; its content is not compared.
        assertTrue(png.length() > 0);
    }

    private static void collectButtons(View v, List<Button> buttons) {
        // isShown also requires every ancestor to be visible, so a visible button inside a hidden
        // layout is skipped.
        if (v instanceof Button && v.isShown()) {
            buttons.add((Button) v);
        }
        // Children of a hidden group are still visited but fail isShown, so they add nothing.
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collectButtons(((ViewGroup) v).getChildAt(i), buttons);
            }
        }
    }
}
