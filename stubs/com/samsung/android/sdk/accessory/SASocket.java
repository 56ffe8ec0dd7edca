// Stand-in for the Samsung Accessory SDK: a link to the stand-in watch (Watch).
package com.samsung.android.sdk.accessory;

import java.io.IOException;

public abstract class SASocket {
    protected SASocket(String tag) {
    }

    /** Hands the bytes to the watch; the link must still be open. */
    public void send(int channelId, byte[] data) throws IOException {
        if (Watch.socket != this) {
            throw new IOException("Link to the watch is gone");
        }
        Watch.received.add(new String(data));
    }

    public abstract void onError(int channelId, String errorMessage, int error);

    public abstract void onReceive(int channelId, byte[] data);

    protected abstract void onServiceConnectionLost(int reason);
}
