/*
 * Reads the launch intent the manifest declares, builds that activity through Robolectric's full
 * start-up and prints every visible view under the content frame, one indented line per view.
 * WebApiServer listens on the app's configured port for the whole run and is stopped in finally,
 * even when launch fails.
 */
package com.solvito.newer.tiku;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solvito.newer.tiku.test_activity.WxStudyInfoActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.webapi.WebApiServer;

/**
 * Not a test: starts the app under Robolectric as Android does (the launcher activity that the
 * manifest names), with the web API stand-in running, and prints what the screen shows.
 * Run: mvn test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        WebApiServer webApi = new WebApiServer(WxStudyInfoActivityTest.webApiPort());
        try {
            Application app = RuntimeEnvironment.getApplication();
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            // Loads the class the component names; asSubclass fails at once if the manifest points
            // at something that is not an Activity.
            Class<? extends Activity> launcher =
                    Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
            System.out.println(app.getClass().getSimpleName() + " started " + launcher.getSimpleName() + ":");
            print(activity.findViewById(android.R.id.content), "  ");
        } finally {
            webApi.stop();
        }
    }

    private static void print(View view, String indent) {
        // Hidden and gone views are skipped along with their children, matching what the screen
        // shows.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String line = indent + view.getClass().getSimpleName();
        // Only ids above 0x7f000000, the app's own resource range, have entry names worth
        // printing; framework ids and View.NO_ID are left out.
        if (view.getId() > 0x7f000000) {
            line += " #" + view.getResources().getResourceEntryName(view.getId());
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            line += " \"" + text.getText() + "\"" + (text.getHint() != null ? " hint \"" + text.getHint() + "\"" : "");
        }
        System.out.println(line);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
