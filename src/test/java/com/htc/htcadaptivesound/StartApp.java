/*
 * Runs as a test so that Robolectric can create the app from its manifest. The launch intent from
 * the package manager names the launcher class, which is built with that intent. The decor view is
 * then measured and laid out at exactly 1080 by 1920 so its views have sizes. The visible texts
 * are printed depth first, and the window is drawn into a bitmap saved as a PNG. Native graphics
 * mode makes drawing render real pixels.
 */
package com.htc.htcadaptivesound;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.AudioManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Starts the app on a simulated phone with adaptive sound and a plugged wired headset: Robolectric
 * creates the Application from the manifest and launches the launcher activity. Prints the texts on
 * its window and saves the window as target/start.png. Run: mvn test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).setWiredHeadsetOn(true);
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();

        View window = activity.getWindow().getDecorView();
        window.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        // Layout needs the same size that measure was given, or the views would be placed with
        // other bounds.
        window.layout(0, 0, 1080, 1920);
        System.out.println("Window of " + launcher.getSimpleName() + ":");
        printTexts(window);

        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        // A relative path, resolved against the directory the test runs from.
        File png = new File("target/start.png");
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved " + png.getAbsolutePath());
    }

    private static void printTexts(View view) {
        // isShown is false when the view or any ancestor is hidden. Returning here skips the whole
        // subtree.
        if (!view.isShown()) {
            return;
        }
        String text = view instanceof TextView ? ((TextView) view).getText().toString() : "";
        // Switch is itself a TextView, so its label is already in text and the state is put in
        // front of it: a checked switch labeled BoomSound prints "[switch on] BoomSound".
        if (view instanceof android.widget.Switch) {
            text = "[switch " + (((android.widget.Switch) view).isChecked() ? "on" : "off") + "] " + text;
        }
        // Views with no text, such as plain layouts, print nothing, but their children are still
        // visited below.
        if (!text.isEmpty()) {
            System.out.println("  " + text.trim());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
