/*
 * Launches whatever activity the manifest resolves for MAIN with the LAUNCHER category, fills in
 * and submits its sign-in fields against a local MediaServer, then builds the activity the login
 * started and prints the visible text of both screens. The server runs for the whole method and is
 * stopped in finally, so a failed lookup or wait still releases it.
 */
package com.selrara.reporter;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import mediaserver.MediaServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as Android does, under Robolectric: the manifest's launcher activity, signed in
 * against the stand-in media server, then prints what each screen shows. Not part of the suite
 * (its name matches no test pattern): run it with `mvn -B test -Dtest=LaunchApp`.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {

    @Test
    public void start() throws Exception {
        MediaServer server = MediaServer.start();
        try {
            Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(RuntimeEnvironment.getApplication().getPackageName());
            // get(0) takes the first match, so if the package declares no launcher activity this
            // throws IndexOutOfBoundsException.
            ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, 0).get(0);
            // The class is loaded by name from the resolved ActivityInfo, so the run follows
            // whichever activity the manifest marks as launcher; asSubclass throws
            // ClassCastException if that class is not an Activity.
            Activity login = Robolectric.buildActivity(Class.forName(launcher.activityInfo.name).asSubclass(Activity.class),
                    launch).setup().get();
            print(login);
            ((EditText) login.findViewById(R.id.edt_ip_address)).setText(server.address());
            ((EditText) login.findViewById(R.id.edt_username)).setText("reporter");
            ((EditText) login.findViewById(R.id.edt_password)).setText("secret");
            // Sign-in finishes asynchronously, so waitFor polls until the login activity is
            // finishing before its started intent is read.
            login.findViewById(R.id.btn_login).performClick();
            MainActivityTest.waitFor(login::isFinishing);
            // The intent the login fired is built as MainActivity whatever its component says.
            Intent next = shadowOf(login).getNextStartedActivity();
            print(Robolectric.buildActivity(MainActivity.class, next).setup().get());
        } finally {
            server.stop();
        }
    }

    private static void print(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName());
        print(activity.getWindow().getDecorView());
    }

    /**
     * Walks the tree depth-first; a view that is not VISIBLE is skipped together with all its
     * children.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // Buttons and EditTexts extend TextView, so they print too; the hint is appended in
            // brackets only when it is non-null.
            System.out.println("  " + view.getClass().getSimpleName() + ": " + text.getText()
                    + (text.getHint() != null ? " [" + text.getHint() + "]" : ""));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
