/*
 * Hosts the web page UI and wires it to the accessory service. onCreate loads the local page,
 * registers a JavaScriptInterface under the name "JSI", and requests the ConnectService agent. The
 * interface and the service are bound to each other in whichever of onCreate or onAgentAvailable
 * runs when both exist. The static mIsUp flag follows the lifecycle so that
 * ConnectService.launchApp can tell whether the activity is in the foreground.
 */
package com.evririo.android.filemanager;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.samsung.android.sdk.accessory.SAAgentV2;

import java.io.File;

public class MainActivity extends Activity {
    protected static final String TAG = "MainActivity";
    Context mContext;

    protected String JSI = "JSI";
    protected WebView webView = null;
    protected JavaScriptInterface javaScriptInterface = null;
    protected ConnectService mConnectService = null;
    /**
     * True between onStart/onResume and onPause/onStop/onDestroy, or until back leaves the page;
     * static so isUp needs no instance.
     */
    private static boolean mIsUp = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        mContext = getApplicationContext();
        mIsUp = true;

        webView = findViewById(R.id.webView1);
        webView.loadUrl("file:///android_asset/index.html");
        webView.getSettings().setJavaScriptEnabled(true);

        javaScriptInterface = new JavaScriptInterface(this,webView);
        // Usually still null on a first create, because the agent is requested further down; the
        // callback then does the binding.
        if (mConnectService!=null){
            javaScriptInterface.bindService(mConnectService);
            mConnectService.bindJsWebview(javaScriptInterface);
        }
        // The page reaches web2Jv through the global object named by JSI.
        webView.addJavascriptInterface(javaScriptInterface, JSI);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
            webView.setWebViewClient(new WebViewClient());
        }

        // Create a folder on phone [root dir] in order to store received files from watch
        final String path = Environment.getExternalStorageDirectory() + File.separator + "Download";
        File folder = new File(path);
        // mkdirs returns false when the folder already exists, so the toast appears only on the
        // run that creates it.
        boolean success = folder.mkdirs();
        if (success) {
            // Folder was just created
            Toast.makeText(mContext," Stored in "+path,Toast.LENGTH_LONG).show();
        }

        //init service
        SAAgentV2.requestAgent(getApplicationContext(),ConnectService.class.getName(), mAgentCallback);

        // Runtime permission requests apply only from API 23 up; request code 1 is not checked
        // anywhere in this class.
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
            }
        }
    }

    private SAAgentV2.RequestAgentCallback mAgentCallback = new SAAgentV2.RequestAgentCallback() {
        @Override
        public void onAgentAvailable(SAAgentV2 agent) {
            mConnectService = (ConnectService) agent;
            if(javaScriptInterface!=null){
                javaScriptInterface.bindService(mConnectService);
                mConnectService.bindJsWebview(javaScriptInterface);
            }
        }

        @Override
        public void onError(int errorCode, String errorMessage){
            Log.e(TAG,"Agent initialization error: "+errorCode+". ErrorMsg: "+errorMessage);
        }
    };

    @Override
    public void onBackPressed() {
        // Back navigates the page's history first; only at its start is the task moved behind,
        // keeping the activity alive.
        if (webView.canGoBack()){
            webView.goBack();
        } else {
            mIsUp = false;
            moveTaskToBack(true);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode){
            // Back is consumed here, so onBackPressed is not reached through this key path.
            case KeyEvent.KEYCODE_BACK:{
                if (webView.canGoBack()){
                    webView.goBack();
                } else {
                    mIsUp = false;
                    moveTaskToBack(true);
                }
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Returns true only on API 23 and up when write-settings permission is granted. Otherwise, on
     * those versions, it opens the settings screen and returns false; below API 23 it always
     * returns false.
     */
    private boolean checkSystemWritePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Settings.System.canWrite(mContext)) {
                return true;
            } else {
                openAndroidPermissionsMenu();
            }
        }
        return false;
    }

    private void openAndroidPermissionsMenu() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
            // A new-task flag is needed because the intent is started from the application
            // context, not from the activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(Uri.parse("package:" + mContext.getPackageName()));
            mContext.startActivity(intent);
        }
    }

    @Override
    protected void onDestroy() {
        mIsUp = false;
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        mIsUp = true;
        super.onStart();
    }

    @Override
    protected void onStop() {
        mIsUp = false;
        super.onStop();
    }

    @Override
    protected void onPause() {
        mIsUp = false;
        super.onPause();
    }

    @Override
    protected void onResume() {
        mIsUp = true;
        super.onResume();
    }

    protected static boolean isUp(){
        return mIsUp;
    }
}
