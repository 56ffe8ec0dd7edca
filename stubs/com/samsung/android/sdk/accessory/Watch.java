// Stand-in for the paired watch, which is not rebuilt: it lets a test or a try play the watch's side.
package com.samsung.android.sdk.accessory;

import com.samsung.android.sdk.accessoryfiletransfer.SAFileTransfer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class Watch {
    public static final SAPeerAgent PEER = new SAPeerAgent();
    static final int CHANNEL = 104;
    static final int LINK_LOST = 1;

    /** Messages the phone sent to the watch. */
    public static final List<String> received = new ArrayList<String>();
    /** Where the files that the phone sends land. */
    public static File folder = new File(System.getProperty("java.io.tmpdir"), "watch");
    public static SAFileTransfer transfer = null;
    static SAAgentV2 agent = null;
    static SASocket socket = null;

    private Watch() {
    }

    /** The watch sends the phone a message over the open link. */
    public static void sendMessage(String text) {
        socket.onReceive(CHANNEL, text.getBytes());
    }

    /** The watch offers the phone the file at this path on this machine; returns its transaction id. */
    public static int offerFile(String path) {
        return transfer.offer(path);
    }

    /** The watch asks the agent for a link. */
    public static void requestLink() {
        agent.onServiceConnectionRequested(PEER);
    }

    /** The link drops. */
    public static void dropLink() {
        SASocket lost = socket;
        socket = null;
        lost.onServiceConnectionLost(LINK_LOST);
    }
}
