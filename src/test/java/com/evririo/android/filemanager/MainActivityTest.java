/*
 * Checks MainActivity's start, its handling of the back key and ConnectService.launchApp, each on
 * an activity already taken through setup.
 */
package com.evririo.android.filemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.view.KeyEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void start() {
        // setup takes the activity through create, start and resume, so it is up before each test.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    @Test
    public void startLoadsThePageAndPairsItWithTheAgent() throws Exception {
        // The page is expected to load from the app's assets, with javaScriptInterface registered
        // under the name JSI.
        assertEquals("file:///android_asset/index.html", shadowOf(activity.webView).getLastLoadedUrl());
        assertSame(activity.javaScriptInterface, shadowOf(activity.webView).getJavascriptInterface("JSI"));
        assertNotNull(activity.mConnectService);
        assertSame(activity.mConnectService, activity.javaScriptInterface.mConnectService);
        // handleMessage is expected to pass the text to the page unchanged.
        activity.mConnectService.handleMessage("{\"type\":\"ping\"}");
        assertEquals(Arrays.asList("ping"), Page.types(activity.webView));
        // After start, the Download folder exists and isUp reports true.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "Download").isDirectory());
        assertTrue(MainActivity.isUp());
    }

    @Test
    public void backKeyGoesBackInThePageElseMovesTheTaskBack() {
        // Two history entries let the page go back exactly once.
        shadowOf(activity.webView).pushEntryToHistory("file:///android_asset/index.html");
        shadowOf(activity.webView).pushEntryToHistory("file:///android_asset/index.html#b");
        // The first back goes back in the page, so the task stays in front and isUp stays true.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(shadowOf(activity).isTaskMovedToBack());
        assertTrue(MainActivity.isUp());

        // With no page history left, back moves the task to the back and isUp turns false.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(shadowOf(activity).isTaskMovedToBack());
        assertFalse(MainActivity.isUp());
    }

    @Test
    public void launchAppStartsMainActivityOnlyWhenItIsNotUp() {
        // Clears the activity start queued by setup, so the next check sees only what launchApp
        // starts.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities(); // the permission request
        activity.mConnectService.launchApp();
        // While the activity is up, launchApp starts nothing.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        controller.pause().stop();
        // After pause and stop, launchApp must start MainActivity.
        activity.mConnectService.launchApp();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
    }
}
