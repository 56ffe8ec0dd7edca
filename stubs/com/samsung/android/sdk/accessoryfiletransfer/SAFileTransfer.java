// Stand-in for the Samsung Accessory SDK's file transfer: files go to and come from the stand-in watch (Watch).
package com.samsung.android.sdk.accessoryfiletransfer;

import android.os.Handler;
import android.os.Looper;

import com.samsung.android.sdk.accessory.SAAgentV2;
import com.samsung.android.sdk.accessory.SAPeerAgent;
import com.samsung.android.sdk.accessory.Watch;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.Map;

public class SAFileTransfer {
    private static final int ERROR_NONE = 0;
    private static final int ERROR_FILE = 1;
    private static final int ERROR_CANCELED = 2;

    private final EventListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<Integer, String> pending = new HashMap<Integer, String>();
    private final Map<Integer, String> offers = new HashMap<Integer, String>();
    private int lastId = 0;

    public interface EventListener {
        void onProgressChanged(int id, int progress);

        void onTransferCompleted(int id, String filepath, int error);

        void onTransferRequested(int id, String fileName);

        void onCancelAllCompleted(int error);
    }

    public SAFileTransfer(SAAgentV2 agent, EventListener listener) {
        this.listener = listener;
        Watch.transfer = this;
    }

    /** Sends the file to the watch's folder; returns the transaction id. */
    public int send(SAPeerAgent peerAgent, String path) {
        File file = new File(path);
        int id = ++lastId;
        start(id, path, file, new File(Watch.folder, file.getName()));
        return id;
    }

    /** Stores the file that the watch offered under this id at path. */
    public void receive(int id, String path) {
        start(id, path, new File(offers.remove(id)), new File(path));
    }

    /** Turns down the file that the watch offered under this id. */
    public void reject(int id) {
        offers.remove(id);
    }

    public void cancel(int id) {
        String path = pending.remove(id);
        if (path != null) {
            listener.onTransferCompleted(id, path, ERROR_CANCELED);
        }
    }

    /** The watch's side: it offers the phone the file at path. */
    public int offer(String path) {
        int id = ++lastId;
        offers.put(id, path);
        listener.onTransferRequested(id, path);
        return id;
    }

    private void start(final int id, final String path, final File from, final File to) {
        pending.put(id, path);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (pending.remove(id) == null) {
                    return; // cancelled
                }
                int error = ERROR_NONE;
                try {
                    to.getParentFile().mkdirs();
                    Files.copy(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
                } catch (IOException e) {
                    error = ERROR_FILE;
                }
                listener.onTransferCompleted(id, path, error);
            }
        });
    }
}
