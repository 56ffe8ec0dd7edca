/*
 * Checks FileManager's two views of storage: listing one phone folder when the page asks for it,
 * and a scan of everything below rootFile for videos. Both tests build real files and folders
 * under FileManager.rootFile and then read back the JSON that FileManager gives.
 */
package com.evririo.android.filemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class FileManagerTest {
    private static File make(File parent, String name, boolean folder) throws Exception {
        File file = new File(parent, name);
        // mkdirs and createNewFile both return false when the name already exists, so each name
        // can be made only once in a run.
        assertTrue(folder ? file.mkdirs() : file.createNewFile());
        return file;
    }

    @Test
    public void browseListsEveryEntryOfAPhoneFolder() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        File dir = make(FileManager.rootFile, "browse", true);
        make(dir, "notes", false);
        make(dir, "clip.mp4", false);
        File sub = make(dir, "sub", true);

        activity.javaScriptInterface.web2Jv("{\"type\":\"folder\",\"device\":\"phone\",\"path\":"
                + JSONObject.quote(dir.getPath()) + "}");
        List<String> messages = Page.received(activity.webView);
        assertEquals(1, messages.size());
        JSONArray entries = new JSONObject(messages.get(0)).getJSONArray("data");
        // Entries are keyed by name because the test does not rely on the order of the listing.
        Map<String, JSONObject> byName = new HashMap<String, JSONObject>();
        for (int i = 0; i < entries.length(); i++) {
            byName.put(entries.getJSONObject(i).getString("name"), entries.getJSONObject(i));
        }
        assertEquals(3, byName.size());
        // notes should have isFile true and sub false, sub's abPath should be its absolute path,
        // and clip.mp4's parentPath should be the folder path as it was sent.
        assertEquals("true", byName.get("notes").getString("isFile"));
        assertEquals("false", byName.get("sub").getString("isFile"));
        assertEquals(sub.getAbsolutePath(), byName.get("sub").getString("abPath"));
        assertEquals(dir.getPath(), byName.get("clip.mp4").getString("parentPath"));

        // Asking to list a plain file (notes) still gives one message, with an empty data array.
        activity.javaScriptInterface.web2Jv("{\"type\":\"folder\",\"device\":\"phone\",\"path\":"
                + JSONObject.quote(dir.getPath() + "/notes") + "}");
        assertEquals(0, new JSONObject(Page.received(activity.webView).get(0)).getJSONArray("data").length());
    }

    @Test
    public void loadListsTheVideosBelowTheStorageRoot() throws Exception {
        File dir = make(FileManager.rootFile, "videos", true);
        // The upper-case .MP4 must be found, as must b.avi one level down. c.txt and x.3gp, which
        // sits beside .nomedia, must be left out.
        File loud = make(dir, "Loud.MP4", false);
        File avi = make(make(dir, "deep", true), "b.avi", false);
        File text = make(dir, "c.txt", false);
        File hidden = make(dir, "hidden", true);
        make(hidden, ".nomedia", false);
        File hiddenVideo = make(hidden, "x.3gp", false);

        // Clearing first means that only this load fills the list.
        FileManager.clear();
        FileManager.load();
        String list = FileManager.mediaListToString();
        // The constructor throws JSONException unless the text is a valid JSON array.
        new JSONArray(list);
        assertTrue(list.contains(JSONObject.quote(loud.getAbsolutePath())));
        assertTrue(list.contains(JSONObject.quote(avi.getAbsolutePath())));
        assertFalse(list.contains(JSONObject.quote(text.getAbsolutePath())));
        assertFalse(list.contains(JSONObject.quote(hiddenVideo.getAbsolutePath())));

        FileManager.clear();
        assertEquals("[]", FileManager.mediaListToString());
    }
}
