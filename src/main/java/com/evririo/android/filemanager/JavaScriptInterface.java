/*
 * Bridges the WebView page and the native side. The page calls web2Jv with a JSON message; it is
 * first relayed raw to the watch, then acted on by its "type": connect, list a phone folder, or
 * send a file. Native code replies through sendData, which calls the page's jv2web function on the
 * WebView's thread. The ConnectService and this object are bound to each other by MainActivity,
 * and the WebView reference is static, so it is shared by every instance.
 */
package com.evririo.android.filemanager;

import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.json.JSONException;
import org.json.JSONObject;

public class JavaScriptInterface{
    public static String TAG = "JavascriptInterface";
    public ConnectService mConnectService;
    public static WebView mWebView;
    public MainActivity parentActivity;

    public JavaScriptInterface(MainActivity parent, WebView webView) {
        parentActivity = parent;
        mWebView = webView;
    }

    @JavascriptInterface
    public void web2Jv(final String data) throws JSONException {
        Log.d(TAG,"JavaScriptHandler receive : "+data);
        if(mConnectService != null)
            mConnectService.sendMessage(data);

        JSONObject _json = null;
        try{
            _json = new JSONObject(data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String type = null;
        try{
            type = _json.getString("type");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        switch (type){
            case "connect":{ // connect to watch button clicked
                if(mConnectService != null) {
                    mConnectService.connectToWatch();
                }
            }
                break;
            case  "folder":{  // get device folder
                // Only the "phone" device is answered here; the listing of the requested path is
                // sent back as a "folder" message.
                String device = _json.getString("device");
                if (device.equals("phone")){
                    String updateData = FileManager.loadFileString(_json.getString("path"));
                    sendToWebView("folder", "phone", updateData);
                }
            }
                break;
            case  "sendFile":{ // send files button click
                String device = _json.getString("device");
                String fileName = _json.getString("fileName");
                if (mConnectService != null) {
                    mConnectService.setFileName(fileName);
                }
                if (device.equals("phone")){
                    if(mConnectService != null) {
                        // "data" holds the local path of the file to send; the outcome comes back
                        // later through ConnectService's transfer listener.
                        mConnectService.sendFile(_json.getString("data")); // send files with final destination
                    }
                }
            }
                break;
        }
    }

    public void sendData(final String data){
        if (mWebView != null) {
            // Escape characters that would end or interpolate the JS template literal
            final String escaped = data.replace("\\", "\\\\").replace("`", "\\`").replace("$", "\\$");
            // loadUrl is posted because WebView methods must run on its own thread, and sendData
            // is called from SDK and bridge threads.
            mWebView.post(new Runnable()
            {
                @Override
                public void run()
                {
                    try
                    {
                        mWebView.loadUrl("javascript:jv2web(`"+escaped+"`)");
                    }
                    catch (Exception e)
                    {
                        Log.d(TAG, "Error!");
                    }
                }
            });
        }
    }

    public void bindActivity(MainActivity parent){
        parentActivity = parent;
    }

    public void bindWebview(WebView webview){
        mWebView = webview;
    }

    public void bindService(ConnectService connect){
        mConnectService = connect;
    }

    public void sendToWebView(String msgType)
    {
        String toSend = "{\"type\":\"" + msgType + "\"}";
        this.sendData(toSend);
    }

    public void sendToWebView(String msgType, String msgContent)
    {
        String toSend = "{\"type\":\"" + msgType + "\", " + "\"data\":" + msgContent + "}";
        this.sendData(toSend);
    }

    public void sendToWebView(String msgType, String device, String msgContent)
    {
        String toSend = "{\"type\":\"" + msgType + "\", " + "\"device\":\"" + device + "\", " + "\"data\":" + msgContent + "}";
        this.sendData(toSend);
    }
}
