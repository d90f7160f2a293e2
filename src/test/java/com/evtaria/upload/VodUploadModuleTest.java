/*
 * Checks the video upload module end to end through the host. Each call passes an auth string, an
 * upload address and the file's uri, and the test compares the printed resolve or reject line with
 * the bytes left in a temporary store folder. The address is Base64 of JSON naming an Endpoint,
 * the bucket vod and the file name, so a good upload lands at store/vod/<name> when the Endpoint
 * is the store's file: URL.
 */
package com.evtaria.upload;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import com.evtaria.HostExample;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VodUploadModuleTest {
    @Rule
    public final TemporaryFolder tmp = new TemporaryFolder();
    private final HostExample host = new HostExample();
    private File store;

    @Before
    public void start() throws Exception {
        host.start(null);
        // A new folder for each test, so the empty-store check below sees only this test's
        // uploads.
        store = tmp.newFolder("store");
    }

    private List<String> upload(String auth, String endpoint, String file) throws Exception {
        // NO_WRAP keeps the Base64 on one line, since it is pasted inside a quoted JSON string of
        // the call.
        String address = Base64.encodeToString(new JSONObject().put("Endpoint", endpoint).put("Bucket", "vod")
                .put("FileName", new File(file).getName()).toString().getBytes("UTF-8"), Base64.NO_WRAP);
        return host.run("AliUploadManager.uploadVod [\"" + auth + "\", \"" + address + "\", {\"uri\": \"" + file + "\", \"name\": \"clip\"}]");
    }

    @Test
    public void uploadStoresEachFileAtItsAddress() throws Exception {
        for (String name : new String[]{"clip-3s.mp4", "clip-5s.mp4"}) {
            File file = new File("src/test/resources", name);
            assertEquals(List.of("resolve AliUploadManager.uploadVod null"), upload("auth", store.toURI().toString(), file.getPath()));
            assertArrayEquals(Files.readAllBytes(file.toPath()), Files.readAllBytes(new File(store, "vod/" + name).toPath()));
        }
    }

    @Test
    public void failedUploadRejectsAndStoresNothing() throws Exception {
        String clip = "src/test/resources/clip-3s.mp4";
        // The failing cases in order: a missing file fails before the address is read, and an
        // empty auth fails next. An https Endpoint is not a file: URI, and the clip's own file URL
        // is not a folder, so both of those give InvalidUploadAddress.
        assertEquals(List.of("reject AliUploadManager.uploadVod FileNotExist no file at missing.mp4"), upload("auth", store.toURI().toString(), "missing.mp4"));
        assertEquals(List.of("reject AliUploadManager.uploadVod InvalidArgument the upload auth and address are required"), upload("", store.toURI().toString(), clip));
        assertTrue(upload("auth", "https://vod.example.com", clip).get(0).startsWith("reject AliUploadManager.uploadVod InvalidUploadAddress"));
        assertTrue(upload("auth", new File(clip).getAbsoluteFile().toURI().toString(), clip).get(0).startsWith("reject AliUploadManager.uploadVod InvalidUploadAddress"));
        assertEquals(0, store.list().length);
    }
}
