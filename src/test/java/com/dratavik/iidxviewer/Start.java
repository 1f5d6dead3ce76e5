/*
 * Starts MasterDataServer, builds the manifest's launcher activity with Robolectric and idles the
 * main looper for about five seconds before reading anything. The window and every dialog still
 * showing are then printed through print and painted into one bitmap, with each dialog centred on
 * a dimmed layer.
 */
package com.dratavik.iidxviewer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;

import server.MasterDataServer;

/**
 * The start command: launches the app as Android would (the application class from the manifest,
 * then the launcher activity), prints the texts on its window and dialogs, and saves the screen
 * as target/start.png. Run with: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    @Test
    public void start() throws Exception {
        MasterDataServer.start();
        android.content.Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The class name comes from the launch intent, so a package without a launcher activity
        // gives a null intent and fails here.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        // the master data download runs in the background; wait for it and its dialogs
        for (int i = 0; i < 50; i++) {
            // Fifty rounds of 100 ms make about five seconds; each idle runs whatever background
            // work posted to the main thread in the meantime.
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        System.out.println("== " + app.getClass().getName() + " started " + activity.getClass().getName() + ": " + activity.getTitle());
        print(activity.getWindow().getDecorView(), "  ");
        System.out.println("== last toast: " + ShadowToast.getTextOfLatestToast());
        View root = activity.getWindow().getDecorView();
        // The bitmap takes the laid-out decor size; createBitmap throws if either side is still 0.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        // The shown list keeps dialogs that were dismissed later, hence the isShowing check.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                View dialogView = dialog.getWindow().getDecorView();
                System.out.println("== dialog");
                print(dialogView, "  ");
                // the dialog window is drawn over the activity, centred, on a dimmed screen
                canvas.drawColor(0x99000000);
                // save and restore keep each translate to one dialog, and every showing dialog
                // dims the screen once more; a 1080-wide screen and an 800-wide dialog put its
                // left edge at x = 140.
                canvas.save();
                canvas.translate((root.getWidth() - dialogView.getWidth()) / 2f, (root.getHeight() - dialogView.getHeight()) / 2f);
                dialogView.draw(canvas);
                canvas.restore();
            }
        }
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== screen saved as target/start.png");
    }

    /**
     * A hidden view returns before its children are visited, so its whole subtree is skipped; all
     * levels share one indent.
     */
    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) print(group.getChildAt(i), indent);
        }
        // A ListView's row views were already printed as children; this adds each adapter item's
        // toString, including rows off screen.
        if (view instanceof android.widget.ListView) {
            android.widget.ListView list = (android.widget.ListView) view;
            for (int i = 0; i < list.getCount(); i++) System.out.println(indent + "- " + list.getItemAtPosition(i));
        }
    }
}
