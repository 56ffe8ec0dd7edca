package com.evririo.android.filemanager;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start, with Robolectric as the app's host: does the launcher's part and prints what came up.
 * Run it with `mvn -B test -Dtest=Start`; its name keeps it out of the plain test run.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void launch() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        MainActivity activity = (MainActivity) Robolectric.buildActivity(launcher, launch).setup().get();
        System.out.println("Launched: " + launcher.getName());
        System.out.println("Web view loaded: " + shadowOf(activity.webView).getLastLoadedUrl());
        System.out.println("Page interface JSI registered: "
                + (shadowOf(activity.webView).getJavascriptInterface(activity.JSI) == activity.javaScriptInterface));
        System.out.println("Agent paired with the page: " + (activity.mConnectService != null
                && activity.javaScriptInterface.mConnectService == activity.mConnectService));
    }
}
