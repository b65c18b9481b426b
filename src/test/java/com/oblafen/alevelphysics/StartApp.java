/*
 * Launches the app the way the Android launcher would, under Robolectric, and prints the readable
 * text of the first screen. The launcher activity's class is found through the package manager's
 * launch intent, so the test needs no change if the manifest names a different launcher. After
 * setup the main looper is drained so that posted work has run before printing. A dialog shown on
 * start, and any activity started on top, are reported after the main screen.
 */
package com.oblafen.alevelphysics;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start example (README): starts the manifest's launcher under Robolectric, as Android does,
 * and prints what the first screen shows. Run with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Looks up the launch intent from the manifest's launcher entry; this is null if the
        // manifest declares no launcher activity, and the next line would then fail.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Resolves the component's class name to a class; asSubclass throws if that class is not
        // an Activity.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() runs create, start and resume with the launch intent, so the activity reaches
        // the state a user would see.
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        // Runs tasks posted to the main looper during startup, such as a dialog or a started
        // activity, before anything is inspected.
        ShadowLooper.idleMainLooper();
        System.out.println("Started " + launcher.getSimpleName() + ", which shows:");
        print(activity.getWindow().getDecorView(), "  ");
        // Only the most recently shown dialog is printed; earlier ones are not looked at.
        if (ShadowDialog.getLatestDialog() != null) {
            System.out.println("and a dialog over it:");
            print(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "  ");
        }
        // Returns the intent of the first activity this one started, or null if it started none.
        Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
        if (next != null)
            System.out.println("It opened " + next.getComponent().getShortClassName() + " on top.");
    }

    /**
     * Walks the view tree depth first and prints each non-empty TextView; the indent is passed
     * down unchanged, so every line gets the same indent whatever its depth.
     */
    private static void print(View view, String indent) {
        // Views off the screen, such as the pager's neighbouring pages, are left out.
        if (!view.getGlobalVisibleRect(new Rect()))
            return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            System.out.println(indent + ((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i), indent);
    }
}
