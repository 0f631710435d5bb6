/*
 * Runs the app's start in Robolectric as a program. Each loop round sets up one activity from the
 * intent the previous screen started, idles the main looper and reads the next started intent, so
 * the screens follow the app's own hops with their extras. Afterwards every shown window view is
 * stacked onto one bitmap, largest first, with a dark wash between layers, and each drawn window's
 * texts are printed.
 */
package com.eltenex.mtshchildside;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import com.eltenex.mtshchildside.splash.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The start, not a test (surefire's default names leave it out; README runs it by name): starts
 * the app from its manifest launcher (MyApplication, then SplashActivity), follows the screens it
 * opens, lets the main looper run, prints the texts on screen and saves it as target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
    @Test
    public void start() throws Exception {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), SplashActivity.class);
        Class<? extends Activity> screen = SplashActivity.class;
        while (intent != null) {
            Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
            settle();
            System.out.println("== " + activity.getClass().getSimpleName());
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            // The walk ends when nothing was started or when the intent names no component, as
            // with an implicit action, since then there is no class to build.
            if (intent != null && intent.getComponent() != null) {
                screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            } else {
                intent = null;
            }
        }
        Bitmap bitmap = null;
        Canvas canvas = null;
        // The windows are copied so that sorting leaves the window manager's list alone; the
        // comparator orders by pixel area, e.g. a 720×1280 activity window (921600) goes ahead of
        // a smaller dialog.
        List<View> windows = new ArrayList<>(WindowManagerGlobal.getInstance().getWindowViews());
        // the largest window (the activity) first, dialogs over it
        windows.sort((a, b) -> b.getWidth() * b.getHeight() - a.getWidth() * a.getHeight());
        for (View window : windows) {
            if (!window.isShown()) continue;
            // The first shown window, the largest, fixes the bitmap size; each later, smaller one
            // is centered on it.
            if (bitmap == null) {
                bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
                canvas = new Canvas(bitmap);
                canvas.drawColor(Color.WHITE);
            } else {
                // 0x66000000 is black at alpha 0x66, about 40%, dimming the layers below each
                // later window.
                canvas.drawColor(0x66000000);
            }
            // Save and restore keep the centering translate to this window only; e.g. a 600 px
            // wide window on a 720 px bitmap is shifted 60 px right.
            int save = canvas.save();
            canvas.translate((bitmap.getWidth() - window.getWidth()) / 2f, (bitmap.getHeight() - window.getHeight()) / 2f);
            window.draw(canvas);
            canvas.restoreToCount(save);
            printTexts(window);
        }
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen saved to target/screen.png");
    }

    /**
     * Twenty idles 100 ms apart, about 2 s in all, so that work background threads post to the
     * main looper can arrive.
     */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
    }

    /**
     * Walks depth first; a hidden view cuts off its whole subtree, and buttons print too, being
     * TextView subclasses.
     */
    private static void printTexts(View view) {
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) printTexts(group.getChildAt(i));
        }
    }
}
