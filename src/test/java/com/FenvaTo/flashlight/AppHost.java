/*
 * Picks the activity from the launcher intent or from the activity system property and runs it
 * from create to resume. It then flushes the main looper, renders the window's decor view and
 * saves it as a PNG under target/screens. Failures, such as an unknown name, surface as exceptions
 * from the test.
 */
package com.FenvaTo.flashlight;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start in its host, Robolectric; not a test (surefire's default run leaves it out).
 * mvn -q test -Dtest=AppHost [-Dactivity=MorseActivity] launches the manifest's launcher
 * activity, or the named one of com.FenvaTo.flashlight.activity, lays it out on a 720 x 1280 px
 * phone screen and writes target/screens/(activity).png, printing its path.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppHost {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        String name = System.getProperty("activity", "");
        // The property is a simple class name inside the activity package, so MorseActivity gives
        // com.FenvaTo.flashlight.activity.MorseActivity.
        Intent intent = name.isEmpty()
                ? context.getPackageManager().getLaunchIntentForPackage(context.getPackageName())
                : new Intent().setClassName(context, "com.FenvaTo.flashlight.activity." + name);
        // This throws if the class is missing or is not an Activity.
        Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
        // Work posted to the main thread runs now, so the drawn screen includes it.
        shadowOf(getMainLooper()).idle();

        Bitmap bitmap = TestSupport.draw(activity.getWindow().getDecorView());
        File png = new File("target/screens/" + screen.getSimpleName() + ".png").getAbsoluteFile();
        png.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(png);
        // PNG is lossless and ignores the quality value.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("Screen written to " + png);
    }
}
