package com.evririo.android.filemanager;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;

/** Runs the main looper and gives the JSON texts that jv2web was called with, in order. */
final class Page {
    private static final String CALL = "javascript:jv2web(`";

    static List<String> received(WebView webView) {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        ShadowWebView view = shadowOf(webView);
        List<String> messages = new ArrayList<String>();
        String last = view.getLastLoadedUrl();
        while (!looper.isIdle()) {
            looper.runOneTask();
            String url = view.getLastLoadedUrl();
            // each call loads a new String, so identity tells two equal messages apart
            if (url != last && url.startsWith(CALL)) {
                messages.add(url.substring(CALL.length(), url.length() - 2).replaceAll("\\\\(.)", "$1"));
            }
            last = url;
        }
        return messages;
    }

    static List<String> types(WebView webView) throws Exception {
        List<String> types = new ArrayList<String>();
        for (String message : received(webView)) {
            types.add(new JSONObject(message).getString("type"));
        }
        return types;
    }
}
