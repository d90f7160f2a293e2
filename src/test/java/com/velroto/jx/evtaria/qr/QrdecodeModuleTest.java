/*
 * Checks QR decoding through the host: a PNG from the test resources is sent as standard Base64,
 * and the printed line must either resolve with the code's text or reject.
 */
package com.velroto.jx.evtaria.qr;

import static org.junit.Assert.assertEquals;

import com.evtaria.HostExample;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class QrdecodeModuleTest {
    private final HostExample host = new HostExample();

    @Before
    public void start() {
        host.start(null);
    }

    private List<String> decode(String png) throws Exception {
        String data = Base64.getEncoder().encodeToString(Files.readAllBytes(Paths.get("src/test/resources", png)));
        return host.run("QrdecodeManager.decode [\"" + data + "\"]");
    }

    @Test
    public void decodeResolvesTheTextOfUrlAndTextCodes() throws Exception {
        // One code holds a URL and the other plain text; both resolve to the stored text
        // unchanged.
        assertEquals(List.of("resolve QrdecodeManager.decode https://example.com/evtaria?id=7"), decode("qr-url.png"));
        assertEquals(List.of("resolve QrdecodeManager.decode hello evtaria"), decode("qr-text.png"));
    }

    @Test
    public void decodeRejectsAnImageWithoutCodeAndDataThatIsNotAnImage() throws Exception {
        // A photo with no code in it and Base64 data that does not form an image both reject with
        // the same message.
        assertEquals(List.of("reject QrdecodeManager.decode 未识别到二维码"), decode("photo.png"));
        assertEquals(List.of("reject QrdecodeManager.decode 未识别到二维码"), host.run("QrdecodeManager.decode [\"bm90IGFuIGltYWdl\"]"));
    }
}
