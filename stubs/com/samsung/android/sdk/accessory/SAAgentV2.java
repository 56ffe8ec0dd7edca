// Stand-in for the Samsung Accessory SDK: an agent that links the phone to the stand-in watch (Watch).
package com.samsung.android.sdk.accessory;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public abstract class SAAgentV2 {
    public static final int CONNECTION_SUCCESS = 0;
    public static final int CONNECTION_ALREADY_EXIST = 1;
    public static final int PEER_AGENT_FOUND = 0;

    private final Class<? extends SASocket> socketClass;

    public interface RequestAgentCallback {
        void onAgentAvailable(SAAgentV2 agent);

        void onError(int errorCode, String errorMessage);
    }

    /**
     * The tag and context are ignored here. The new agent takes over the shared Watch link and
     * clears it.
     */
    protected SAAgentV2(String tag, Context context, Class<? extends SASocket> socketClass) {
        this.socketClass = socketClass;
        Watch.agent = this;
        Watch.socket = null; // a new agent has no link yet
    }

    /** Builds the named agent through its (Context) constructor on the main thread. */
    public static void requestAgent(final Context context, final String className, final RequestAgentCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                SAAgentV2 agent;
                try {
                    agent = (SAAgentV2) Class.forName(className).getConstructor(Context.class).newInstance(context);
                } catch (Exception e) {
                    callback.onError(1, e.toString());
                    return;
                }
                callback.onAgentAvailable(agent);
            }
        });
    }

    protected void findPeerAgents() {
        // Answers at once with the single Watch.PEER instead of searching for peers.
        onFindPeerAgentsResponse(new SAPeerAgent[]{Watch.PEER}, PEER_AGENT_FOUND);
    }

    protected void requestServiceConnection(SAPeerAgent peerAgent) {
        if (Watch.socket != null) {
            onServiceConnectionResponse(peerAgent, Watch.socket, CONNECTION_ALREADY_EXIST);
        } else {
            acceptServiceConnectionRequest(peerAgent);
        }
    }

    protected void acceptServiceConnectionRequest(SAPeerAgent peerAgent) {
        try {
            // the socket class is an inner class of the agent
            Watch.socket = socketClass.getDeclaredConstructor(socketClass.getEnclosingClass()).newInstance(this);
        } catch (Exception e) {
            onError(peerAgent, e.toString(), 1);
            return;
        }
        onServiceConnectionResponse(peerAgent, Watch.socket, CONNECTION_SUCCESS);
    }

    protected int getServiceChannelId(int index) {
        // Ignores index and always gives the fixed Watch.CHANNEL.
        return Watch.CHANNEL;
    }

    protected void onFindPeerAgentsResponse(SAPeerAgent[] peerAgents, int result) {
    }

    protected void onPeerAgentsUpdated(SAPeerAgent[] peerAgents, int result) {
    }

    protected void onAuthenticationResponse(SAPeerAgent peerAgent, SAAuthenticationToken authToken, int result) {
    }

    protected void onServiceConnectionRequested(SAPeerAgent peerAgent) {
    }

    protected void onServiceConnectionResponse(SAPeerAgent peerAgent, SASocket socket, int result) {
    }

    protected void onError(SAPeerAgent peerAgent, String errorMessage, int errorCode) {
    }
}
