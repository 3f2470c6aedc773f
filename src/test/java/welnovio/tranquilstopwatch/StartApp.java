/*
 * Resolves an activity class, runs it under Robolectric, then draws and walks its decor view. With
 * no property set, the package manager picks the app's launcher activity. The activity is brought
 * up and the main looper drained before drawing, so the bitmap and the printed texts show the
 * settled first screen.
 */
package welnovio.tranquilstopwatch;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start command (README): starts the launcher activity that the manifest declares, or the
 * activity named by -Dactivity, saves a PNG of its window under target/ and prints its texts.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class StartApp {
    @Test
    public void start() throws Exception {
        // An empty value, the default, means no activity was named and the launcher activity is
        // used.
        String name = System.getProperty("activity", "");
        Intent intent;
        if (name.isEmpty()) {
            intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(RuntimeEnvironment.getApplication().getPackageName());
            ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager()
                    .resolveActivity(intent, PackageManager.MATCH_ALL);
            name = info.activityInfo.name;
        }
        // A name without a dot is taken as relative to the app package, so "MainActivity" becomes
        // "welnovio.tranquilstopwatch.MainActivity". asSubclass fails with ClassCastException for
        // a class that is not an Activity.
        Class<? extends Activity> type = Class.forName(name.contains(".") ? name
                : "welnovio.tranquilstopwatch." + name).asSubclass(Activity.class);
        // The explicit intent names the class, so the activity's getIntent() carries a component;
        // setup() drives it through create, start and resume until visible.
        Activity activity = Robolectric.buildActivity(type, new Intent().setClassName(
                RuntimeEnvironment.getApplication(), type.getName())).setup().get();
        // Runs what the lifecycle posted, such as layout passes, so the window has its final size
        // and content.
        ShadowLooper.idleMainLooper();
        View root = activity.getWindow().getDecorView();
        // The size comes from the configured screen of 360 by 640 dp at xxhdpi, three pixels per
        // dp, so at most 1080 by 1920 pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The target directory must already exist, or the stream throws FileNotFoundException; a
        // file of the same simple name is overwritten.
        File png = new File("target/" + type.getSimpleName() + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Started " + type.getName() + "; window saved to " + png.getAbsolutePath());
        printTexts(root);
    }

    /**
     * Depth-first, parents before children; an INVISIBLE or GONE view cuts off its whole subtree.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
