/*
 * Runs the phone side of an accessory link to a watch: it finds a peer agent, opens a socket
 * connection, relays text messages both ways, and sends or receives files. Control enters from the
 * web page through JavaScriptInterface, which calls connectToWatch, sendMessage, sendFile or
 * cancelFileTransfer. SDK callbacks report back through the same interface via sendToWebView,
 * which wraps each event as a small JSON object. mPeerAgent, set by discovery, is shared by
 * connecting and file sending, and mConnectionHandler is non-null only while a socket is open.
 * Until bindJsWebview is called, no event reaches the page.
 */
package com.evririo.android.filemanager;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.samsung.android.sdk.SsdkUnsupportedException;
import com.samsung.android.sdk.accessory.SA;
import com.samsung.android.sdk.accessory.SAAgentV2;
import com.samsung.android.sdk.accessory.SAAuthenticationToken;
import com.samsung.android.sdk.accessory.SAPeerAgent;
import com.samsung.android.sdk.accessory.SASocket;
import com.samsung.android.sdk.accessoryfiletransfer.SAFileTransfer;
import com.samsung.android.sdk.accessoryfiletransfer.SAft;

import java.io.File;
import java.io.IOException;

public class ConnectService extends SAAgentV2 {

    private static final String TAG = "ProviderService";
    /**
     * Passed to the SAAgentV2 constructor so that the sockets handed to
     * onServiceConnectionResponse are ServiceConnection instances, which is why that method can
     * cast them.
     */
    private static final Class<ServiceConnection> SASOCKET_CLASS = ServiceConnection.class;

    // Samsung Accessory Connection Handler
    private ServiceConnection mConnectionHandler = null;
    // Error code of the last completed file transfer
    private int errCode = 0;
    /**
     * Id returned by the most recent send call, or -1 before any send.
     */
    private int trId = -1;
    /**
     * Last peer found by discovery; connectToWatch and sendFile reuse it and fall back to a new
     * search while it is null.
     */
    private SAPeerAgent mPeerAgent = null;
    /**
     * Created on the thread that constructs the service; onServiceConnectionLost posts its toast
     * through it.
     */
    private Handler mHandler = new Handler();
    private Context mContext = null;

    private JavaScriptInterface mJSWeb = null;
    private SAFileTransfer.EventListener mCallback = null;

    // Samsung Accessory File Transfer Agent.
    private SAFileTransfer mSAFileTransfer = null;
    private String fileName = null;

    public ConnectService(Context context) {
        super(TAG, context, SASOCKET_CLASS);
        mContext = context;

        // Listener for every file transfer, in either direction; results are forwarded to the page
        // as "completed" or "transfer_error".
        mCallback = new SAFileTransfer.EventListener() {
            @Override
            public void onProgressChanged(int id, int progress) {
                Log.d(TAG, "onProgressChanged : " + progress + " for transaction : " + id);
            }

            @Override
            public void onTransferCompleted(int id, String filepath, int error) {
                errCode = error;
                Log.d(TAG, "onTransferCompleted: tr id : " + id + " file name : " + filepath + " error : " + error);
                Toast.makeText(mContext, "Transfer Completed", Toast.LENGTH_SHORT).show();
                // Error 0 means success; any other code is reported to the page as
                // "transfer_error", while the toast shows either way.
                if (errCode == 0) {
                    if (mJSWeb != null) {
                        mJSWeb.sendToWebView("completed");
                    }
                } else {
                    if (mJSWeb != null) {
                        mJSWeb.sendToWebView("transfer_error");
                    }
                }

            }

            @Override
            public void onTransferRequested(int iTransId, String fileName){
                Log.d(TAG, "onTransferRequested = " + fileName);
                try {
                    // nameWithSlash keeps the leading slash, e.g. "/a/b/clip.mp4" gives "/clip.mp4",
                    // stored as <external storage>/Download/clip.mp4. A name with no slash makes
                    // substring throw; the catch below rejects the transfer.
                    String nameWithSlash = fileName.substring(fileName.lastIndexOf("/"),
                            fileName.length());
                    String path = Environment.getExternalStorageDirectory().getAbsolutePath()+File.separator+"Download";
                    Log.d(TAG,path);

                    // Accepting the transfer here names the destination file; on completion
                    // onTransferCompleted receives the same transaction id.
                    mSAFileTransfer.receive(iTransId, path + nameWithSlash);
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.d(TAG,"onTransferRequested error");
                    // Rejecting stops the watch from waiting on a transfer that will never be
                    // received.
                    mSAFileTransfer.reject(iTransId);
                    Toast.makeText(mContext,"IllegalArgumentException",Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onCancelAllCompleted(int error) {
                // Only codes 13 and 12 get a toast, with the names shown in their text; every
                // code, including 0, is logged.
                if(error!= 0){
                    if(error == 13){
                        Toast.makeText(mContext,"onCancelAllCompleted : ERROR_TRANSACTION_NOT_FOUND.",
                                Toast.LENGTH_SHORT).show();
                    }
                    else if(error == 12){
                        Toast.makeText(mContext,"onCancelAllCompleted : ERROR_NOT_SUPPORTED.",
                                Toast.LENGTH_SHORT).show();
                    }
                }
                Log.e(TAG,"onCancelAllCompleted: Error Code "+error);
            }
        };

        // The base accessory SDK must initialise before the file transfer SDK. If
        // processUnsupportedException returns true, the constructor returns early and
        // mSAFileTransfer stays null, so sendFile and cancelFileTransfer do nothing useful.
        SA accessory = new SA();
        try {
            accessory.initialize(mContext);
        } catch (SsdkUnsupportedException e) {
            // try to handle SsdkUnsupportedException
            if (processUnsupportedException(e)) {
                return;
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        // Any initialisation failure here returns before mSAFileTransfer is created, leaving file
        // transfer off for this instance.
        SAft accessoryFileTransfer = new SAft();
        try {
            accessoryFileTransfer.initialize(mContext);
        } catch (SsdkUnsupportedException e) {
            if (e.getType() == SsdkUnsupportedException.DEVICE_NOT_SUPPORTED) {
                Toast.makeText(mContext,"Cannot initialize, DEVICE_NOT_SUPPORTED",Toast.LENGTH_SHORT).show();
            } else if (e.getType() == SsdkUnsupportedException.LIBRARY_NOT_INSTALLED) {
                Toast.makeText(mContext,"Cannot initialize, LIBRARY_NOT_INSTALLED.",Toast.LENGTH_SHORT).show();
            }else{
                Toast.makeText(mContext,"Cannot initialize, UNKNOWN.",Toast.LENGTH_SHORT).show();
            }
            e.printStackTrace();
            return;
        } catch (Exception e) {
            Toast.makeText(mContext,"Cannot initialize, SAft.",Toast.LENGTH_SHORT).show();
            e.printStackTrace();
            return;
        }
        // Created last, so that it exists only when both SDKs initialised.
        mSAFileTransfer = new SAFileTransfer(this,mCallback);
    }

    @Override
    protected void onFindPeerAgentsResponse(SAPeerAgent[] peerAgents, int result) {
        Log.d(TAG,"onFindPeerAgentResponse : result ="+result);
        if (peerAgents != null) {
            // When several peers answer, the loop keeps the last one, and only that peer is
            // connected.
            for(SAPeerAgent peerAgent:peerAgents)
                mPeerAgent = peerAgent;
            // Starts the connection; the outcome arrives in onServiceConnectionResponse.
            requestServiceConnection(mPeerAgent);
        } else {
            Log.e(TAG, "No peer Agent found:"+result);
            Toast.makeText(mContext,"No peer agent found.",Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onPeerAgentsUpdated(SAPeerAgent[] peerAgents, int result) {
        Log.d(TAG,"Peer agent updated- result: "+result+" trId: "+result);
    }

    @Override
    protected void onAuthenticationResponse(SAPeerAgent peerAgent, SAAuthenticationToken authToken, int result) {
    }

    @Override
    protected void onServiceConnectionRequested(SAPeerAgent peerAgent) {
        Log.e(TAG,  "onServiceConnectionRequested:");
        // Every non-null incoming request is accepted without any check of the peer.
        if (peerAgent != null) {
            acceptServiceConnectionRequest(peerAgent);
        }
    }

    @Override
    protected void onServiceConnectionResponse(SAPeerAgent peerAgent, SASocket socket, int result) {
        // On success the socket is stored for sendMessage, and the page gets "connected", then the
        // root folder listing, then the root path. The path is wrapped in quotes so the "data"
        // field is a JSON string.
        if (result == SAAgentV2.CONNECTION_SUCCESS) {
            if (socket != null){
                Log.d(TAG, "connected");
                sendToWebView("connected");
                this.mConnectionHandler = (ServiceConnection) socket;
                sendToWebView("folder", "phone", FileManager.loadFileString(FileManager.rootPath));
                sendToWebView("rootPath", "phone", "\"" + FileManager.rootPath + "\"");
            }
        } else if (result == SAAgentV2.CONNECTION_ALREADY_EXIST){
            Log.e(TAG, "onServiceConnectionResponse, CONNECTION_ALREADY_EXIST");
            sendToWebView("connected");
            sendToWebView("folder", "phone", FileManager.loadFileString(FileManager.rootPath));
            sendToWebView("rootPath", "phone", "\"" + FileManager.rootPath + "\"");
        }
    }

    @Override
    protected void onError(SAPeerAgent peerAgent, String errorMessage, int errorCode) {
        super.onError(peerAgent, errorMessage, errorCode);
    }

    /**
     * Returns true when the constructor must stop: vendor or device unsupported, library missing,
     * update required, or any other type. It returns false only when an update is merely
     * recommended, letting setup continue.
     */
    private boolean processUnsupportedException(SsdkUnsupportedException e) {
        e.printStackTrace();
        int type = e.getType();
        if (type == SsdkUnsupportedException.VENDOR_NOT_SUPPORTED
                || type == SsdkUnsupportedException.DEVICE_NOT_SUPPORTED) {
            return true;
        } else if (type == SsdkUnsupportedException.LIBRARY_NOT_INSTALLED) {
            Log.e(TAG, "You need to install Samsung Accessory SDK to use this application.");
        } else if (type == SsdkUnsupportedException.LIBRARY_UPDATE_IS_REQUIRED) {
            Log.e(TAG, "You need to update Samsung Accessory SDK to use this application.");
        } else if (type == SsdkUnsupportedException.LIBRARY_UPDATE_IS_RECOMMENDED) {
            Log.e(TAG, "We recommend that you update your Samsung Accessory SDK before using this application.");
            return false;
        }
        return true;
    }

    /**
     * Sends text to the watch on the channel at index 0. It does nothing while no socket is open;
     * mConnectionHandler is cleared when the connection is lost.
     */
    public void sendMessage(String _data) {
        if(mConnectionHandler == null){
            return;
        }
        try {
            mConnectionHandler.send(getServiceChannelId(0), _data.getBytes());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reconnects straight away when a peer is known; otherwise discovery runs first and
     * onFindPeerAgentsResponse connects.
     */
    public void connectToWatch(){
        Toast.makeText(mContext,"Connecting to watch !", Toast.LENGTH_SHORT).show();
        if (mPeerAgent != null) {
            requestServiceConnection(mPeerAgent);
        } else {
            super.findPeerAgents();
        }
    }

    /**
     * Returns the transaction id for cancelFileTransfer, or -1 when file transfer is off or no
     * peer is known. In that case it also starts discovery, so a later call can succeed.
     */
    public int sendFile(String pathFile){
        if (mSAFileTransfer != null&&mPeerAgent!=null) {
            trId = mSAFileTransfer.send(mPeerAgent,pathFile);
            return  trId;
        }else {
            Toast.makeText(mContext,"Peer could not be found. Try again.",Toast.LENGTH_SHORT).show();
            super.findPeerAgents();
            return -1;
        }
    }

    public void cancelFileTransfer(int id){
        if(mSAFileTransfer!=null) {
            mSAFileTransfer.cancel(id);
        }
    }

    /**
     * Until this is called, page notifications and received watch messages are dropped.
     */
    public void bindJsWebview(JavaScriptInterface js){
        mJSWeb = js;
    }

    public class ServiceConnection extends SASocket {
        public ServiceConnection() {
            super(ServiceConnection.class.getName());
        }

        @Override
        public void onError(int channelId, String errorMessage, int error) {
        }

        @Override
        public void onReceive(int channelId, byte[] data) {
            // Bytes from the watch become a string in the platform default charset and go to the
            // page unchanged.
            handleMessage(new String(data));
        }

        @Override
        protected void onServiceConnectionLost(int reason) {
            // Clearing the handler makes sendMessage a no-op until onServiceConnectionResponse
            // stores a new socket.
            mConnectionHandler = null;
            sendToWebView("disconnected");
            mHandler.post(new Runnable() {
                @Override
                public void run(){
                    Toast.makeText(mContext, R.string.ConnectionTerminateddMsg, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    public void handleMessage(String msg) {
        if(mJSWeb==null){
            return;
        }
        mJSWeb.sendData(msg);
    }

    public void launchApp(){
        // Starts MainActivity in a new task only when isUp reports it is not in the foreground.
        if (!MainActivity.isUp()){
            Intent main_intent = new Intent(mContext, MainActivity.class);
            main_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(main_intent);
        }
    }

    public void sendToWebView(String type)
    {
        if(mJSWeb != null)
        {
            String toSend = "{\"type\":\"" + type + "\"}";
            mJSWeb.sendData(toSend);
        }
    }

    public void sendToWebView(String msgType, String msgContent)
    {
        if(mJSWeb != null)
        {
            // msgContent is inserted as raw JSON, so callers pass an array, an object or an
            // already-quoted string.
            String toSend = "{\"type\":\"" + msgType + "\", " + "\"data\":" + msgContent + "}";
            mJSWeb.sendData(toSend);
        }
    }

    public void sendToWebView(String msgType, String device, String msgContent)
    {
        if(mJSWeb != null)
        {
            // msgType and device go between quotes as they are, so they must not contain quotes
            // themselves.
            String toSend = "{\"type\":\"" + msgType + "\", " + "\"device\":\"" + device + "\", " + "\"data\":" + msgContent + "}";
            mJSWeb.sendData(toSend);
        }
    }

    public void setFileName(String fileName){
        this.fileName = fileName;
    }


}
