/*
 * Drives the phone app's link to the watch through the page interface and the Watch helper under
 * Robolectric, and checks the JSON messages that reach the page. Each test gets a fresh activity.
 * start() re-points the shared Watch state and drains the messages from launch, so each assertion
 * sees only what the step before it produced. Page.received and Page.types run the queued
 * main-looper tasks, so sends and transfers that are posted to the main thread finish inside those
 * calls.
 */
package com.evririo.android.filemanager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.samsung.android.sdk.accessory.Watch;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ConnectServiceTest {
    /**
     * The folder is deleted after each test, so files that reached the watch in one test are not
     * there in the next.
     */
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();
    private MainActivity activity;
    private JavaScriptInterface page;

    @Before
    public void start() throws Exception {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        page = activity.javaScriptInterface;
        // Watch.folder is static and shared by every test, so it is set again for each one.
        Watch.folder = temp.newFolder("watch");
        // Watch.received is a static list, and clearing it keeps messages from earlier tests out
        // of the assertions.
        Watch.received.clear();
        // Drains the messages queued during activity setup, so later checks start from empty.
        Page.received(activity.webView);
    }

    /**
     * Gives a test a link before it acts, and throws away the replies to the connect.
     */
    private void connect() throws Exception {
        page.web2Jv("{\"type\":\"connect\"}");
        Page.received(activity.webView);
    }

    /**
     * Files.write truncates an existing file, so writing the same name again replaces its text.
     */
    private File phoneFile(String name, String text) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), name);
        Files.write(file.toPath(), text.getBytes());
        return file;
    }

    @Test
    public void connectGivesConnectedTheTopFolderAndItsPath() throws Exception {
        // Both rounds must give the same three messages: connected, a phone folder listing with
        // one entry per name in rootFile, then a message whose data is rootPath.
        for (int i = 0; i < 2; i++) { // the second time the link already exists
            page.web2Jv("{\"type\":\"connect\"}");
            List<String> messages = Page.received(activity.webView);
            assertEquals(3, messages.size());
            assertEquals("connected", new JSONObject(messages.get(0)).getString("type"));
            JSONObject folder = new JSONObject(messages.get(1));
            assertEquals("folder", folder.getString("type"));
            assertEquals("phone", folder.getString("device"));
            assertEquals(FileManager.rootFile.list().length, folder.getJSONArray("data").length());
            assertEquals(FileManager.rootPath, new JSONObject(messages.get(2)).getString("data"));
        }
    }

    @Test
    public void sendFileLandsOnTheWatch() throws Exception {
        File file = phoneFile("clip.mp4", "video bytes");
        // A send with no link is expected to return -1 and show the toast, and the page still gets
        // the connect sequence.
        assertEquals(-1, activity.mConnectService.sendFile(file.getPath()));
        assertEquals("Peer could not be found. Try again.", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("connected", "folder", "rootPath"), Page.types(activity.webView));

        page.web2Jv("{\"type\":\"sendFile\",\"device\":\"phone\",\"fileName\":\"clip.mp4\",\"data\":"
                + JSONObject.quote(file.getPath()) + "}");
        // Only completed reaches the page, and the bytes are copied under the same name into
        // Watch.folder.
        assertEquals(Arrays.asList("completed"), Page.types(activity.webView));
        assertArrayEquals("video bytes".getBytes(), Files.readAllBytes(new File(Watch.folder, "clip.mp4").toPath()));

        // The copy of a file that does not exist fails in SAFileTransfer, and the page is expected
        // to get transfer_error.
        activity.mConnectService.sendFile(file.getPath() + ".missing");
        assertEquals(Arrays.asList("transfer_error"), Page.types(activity.webView));
    }

    @Test
    public void cancelEndsAPendingSend() throws Exception {
        connect();
        int id = activity.mConnectService.sendFile(phoneFile("big.avi", "big").getPath());
        // The cancel runs while the copy task is still queued, so that task finds no pending entry
        // and copies nothing.
        activity.mConnectService.cancelFileTransfer(id);
        assertEquals(Arrays.asList("transfer_error"), Page.types(activity.webView));
        assertFalse(new File(Watch.folder, "big.avi").exists());
    }

    @Test
    public void aFileTheWatchOffersIsStoredInDownload() throws Exception {
        File offered = temp.newFile("offered.3gp");
        Files.write(offered.toPath(), "watch video".getBytes());
        // offer calls the app's onTransferRequested, and the app is expected to accept and store
        // the file under Download with the same name.
        Watch.offerFile(offered.getPath());
        assertEquals(Arrays.asList("completed"), Page.types(activity.webView));
        File stored = new File(Environment.getExternalStorageDirectory(), "Download/offered.3gp");
        assertArrayEquals("watch video".getBytes(), Files.readAllBytes(stored.toPath()));

        // A path with no slash is expected to show that toast, send the page nothing and store
        // nothing.
        Watch.offerFile("noslash");
        assertEquals("IllegalArgumentException", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList(), Page.types(activity.webView));
        assertFalse(new File(stored.getParentFile(), "noslash").exists());
    }

    @Test
    public void messagesAreRelayedBothWays() throws Exception {
        connect();
        String folder = "{\"type\":\"folder\",\"device\":\"watch\",\"path\":\"/opt\"}";
        // A request for the watch's folder must go to the watch unchanged.
        page.web2Jv(folder);
        assertEquals(Arrays.asList(folder), Watch.received);

        Watch.sendMessage("{\"type\":\"folder\",\"device\":\"watch\",\"data\":[]}");
        assertEquals(Arrays.asList("{\"type\":\"folder\",\"device\":\"watch\",\"data\":[]}"),
                Page.received(activity.webView));
    }

    @Test
    public void theWatchLinksAndTheLinkDrops() throws Exception {
        // requestLink calls the agent's onServiceConnectionRequested, and connected must be among
        // the page messages that follow.
        Watch.requestLink();
        assertTrue(Page.types(activity.webView).contains("connected"));

        // dropLink clears Watch.socket before it calls onServiceConnectionLost, so any send made
        // while the loss is handled throws IOException.
        Watch.dropLink();
        assertTrue(Page.types(activity.webView).contains("disconnected"));
        assertEquals(activity.getString(R.string.ConnectionTerminateddMsg), ShadowToast.getTextOfLatestToast());
    }
}
