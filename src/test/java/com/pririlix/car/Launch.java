/*
 * Launches the app the way a home screen would and follows it to the first screen it opens, then
 * saves a picture of that screen. The launcher intent is resolved through the package manager, and
 * the resolved activity is built and set up. The main looper is then stepped until that activity
 * starts another one, and the screen it names is built from that intent. Its decor view is drawn
 * into a bitmap and written as a PNG.
 */
package com.pririlix.car;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Starts the app as a launcher does (the MAIN/LAUNCHER intent of the manifest) with the backend
 * stand-in on loopback, lets it run to the first screen it hands over to, prints that screen and
 * saves a screenshot of it to target/screenshots/first-screen.png. README: "Start the app".
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Launch extends AppTestSupport {

    @Test
    public void launch() throws Exception {
        // the user lets the app use the location, as the splash asks
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION);
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The first activity that answers MAIN/LAUNCHER for this package is the one started;
        // get(0) throws if the manifest declares none.
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0).get(0);
        main.setClassName(launcher.activityInfo.packageName, launcher.activityInfo.name);
        // The class is loaded from the resolved name, so whichever activity the manifest marks as
        // the launcher is built, with the launch intent as its own.
        Activity start = Robolectric.buildActivity(Class.forName(launcher.activityInfo.name).asSubclass(Activity.class), main).setup().get();
        System.out.println("Started: " + start.getClass().getName());
        Intent next = null;
        // Up to 700 rounds of 10 ms looper time plus 5 ms of real sleep, about 7 s of simulated
        // time in all; the real sleep gives other threads time to answer between steps.
        for (int i = 0; i < 700 && next == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(5);
            next = shadowOf(start).getNextStartedActivity();
        }
        if (next == null) {
            throw new AssertionError("the launcher screen handed over to no screen");
        }
        // The screen is built from the intent the first activity started, as a started activity is
        // not created on its own here.
        Activity first = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                .setup().get();
        // One more second of looper time lets work the new screen posted during setup run before
        // it is drawn.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        System.out.println("First screen: " + first.getClass().getName());
        View root = first.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, which comes from the qualifiers in
        // @Config.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File out = new File("target/screenshots/first-screen.png");
        // The folder is created first so the file can be written on a fresh checkout.
        out.getParentFile().mkdirs();
        try (FileOutputStream os = new FileOutputStream(out)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        System.out.println("Screenshot: " + out.getAbsolutePath());
    }
}
