/*
 * Launches whatever activity the package manager reports as launcher, walks its view tree to print
 * texts, then renders the decor view into a bitmap saved as PNG. The order matters: setup must lay
 * the tree out before its sizes and texts are read.
 */
package com.obrelia.hatla2eedawak;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the app in its host (Robolectric) against the running stand-in, as the README says:
 * the manifest's launcher activity, the texts its first screen shows, and a PNG of that screen.
 * Not a test: surefire runs it only when named with -Dtest=AppHost.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppHost {

    @Test
    public void start() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Fails with a NullPointerException if the app declares no launcher, and with a
        // ClassCastException if the component is not an Activity.
        Class<? extends Activity> type = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() runs create, start and resume and makes the window visible, so the decor view is
        // laid out before it is printed and drawn.
        Activity activity = Robolectric.buildActivity(type, launch).setup().get();
        System.out.println("Launched " + type.getName());
        View root = activity.getWindow().getDecorView();
        print(root);
        // Sized from the laid-out root; a zero width or height makes createBitmap throw. With
        // NATIVE graphics mode the draw produces real pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path comes from the system property screen, e.g. -Dscreen=out.png, and otherwise is
        // target/screen.png.
        String file = System.getProperty("screen", "target/screen.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to " + file);
    }

    private static void print(View view) {
        // Returning here skips the whole subtree, so a VISIBLE label inside a GONE layout is not
        // printed.
        if (view.getVisibility() != View.VISIBLE) return;
        // A TextInputLayout prints its hint in brackets. Being a ViewGroup, it is still descended
        // into, so its inner field's text prints too when non-empty.
        if (view instanceof TextInputLayout && ((TextInputLayout) view).getHint() != null)
            System.out.println("  [" + ((TextInputLayout) view).getHint() + "]");
        else if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            System.out.println("  " + ((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
    }
}
