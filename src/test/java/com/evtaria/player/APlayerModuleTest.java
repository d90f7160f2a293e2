/*
 * Drives the AliyunVideo view through HostExample script lines and compares the events printed. It
 * covers a full play, pause, resume and stop cycle for two clips, an error for a file that is not
 * media, rate and fullscreen changes from data updates, and orientation after a drop.
 */
package com.evtaria.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.pm.ActivityInfo;

import com.evtaria.HostExample;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class APlayerModuleTest {
    private final HostExample host = new HostExample();

    @Before
    public void start() {
        host.start(null);
    }

    /**
     * Builds a create line for the AliyunVideo manager with the given JSON under the data prop.
     */
    private static String create(int tag, String data) {
        return "view create " + tag + " AliyunVideo {\"data\": " + data + "}";
    }

    @Test
    public void commandsPlayEachFileWithTheirEvents() throws Exception {
        // Each clip's length in seconds sets both the expected duration in milliseconds and the
        // number of progress events.
        String[][] files = {{"clip-3s.mp4", "3"}, {"clip-5s.mp4", "5"}};
        for (int tag = 1; tag <= 2; tag++) {
            int seconds = Integer.parseInt(files[tag - 1][1]);
            String event = "event " + tag + " ";
            // For the 3-second clip the list starts with duration 3000, first frame, progress 1000
            // after the first wait, pause, then resume.
            List<String> expected = new ArrayList<>(List.of(event + "onPrepareDone {\"duration\":" + seconds * 1000 + "}",
                    event + "onPlayFirstStarted null", event + "onPlayingProgress {\"progress\":1000}",
                    event + "onPlayPause null", event + "onPlayResume null"));
            // After the resume, progress goes on each second to the end (2000 and 3000 for the
            // 3-second clip), then comes completion and the stop event.
            for (int second = 2; second <= seconds; second++) {
                expected.add(event + "onPlayingProgress {\"progress\":" + second * 1000 + "}");
            }
            expected.addAll(List.of(event + "onPlayCompleted null", event + "onPlayerStop null"));
            // The 3000 ms wait while paused adds no progress, and the 10000 ms wait outlasts
            // either clip, so each one completes before stopPlay.
            assertEquals(expected, host.run(create(tag, "{\"source\": \"src/test/resources/" + files[tag - 1][0] + "\"}"),
                    "view command " + tag + " startPlay", "wait 1000", "view command " + tag + " pausePlay", "wait 3000",
                    "view command " + tag + " startPlay", "wait 10000", "view command " + tag + " stopPlay"));
        }
    }

    @Test
    public void sourceThatCannotBeOpenedGivesError() throws Exception {
        List<String> events = host.run(create(3, "{\"source\": \"src/test/resources/sample.script\"}"));
        assertEquals(1, events.size());
        // A file that is not media gives one error, code 4001, with a message naming the path, its
        // slashes escaped in JSON.
        assertTrue(events.get(0).startsWith("event 3 onError {\"code\":4001,\"message\":\"cannot open src\\/test\\/resources\\/sample.script"));
    }

    @Test
    public void rateAndFullScreenFollowData() throws Exception {
        // Starting in portrait lets the restored orientation be checked after fullscreen is left.
        host.activity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        host.run(create(1, "{\"source\": \"src/test/resources/clip-3s.mp4\"}"));
        // One update with both keys gives the rate event before the fullscreen event, the order in
        // which setData handles them.
        assertEquals(List.of("event 1 onRateChange {\"rate\":2}", "event 1 onFullScreenChange {\"status\":true}"),
                host.run("view update 1 {\"data\": {\"rate\": 2, \"fullScreen\": true}}"));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, host.activity().getRequestedOrientation());
        // At speed 2, one second of waiting gives progress 2000.
        assertTrue(host.run("view command 1 startPlay", "wait 1000").contains("event 1 onPlayingProgress {\"progress\":2000}"));
        assertEquals(List.of("event 1 onFullScreenChange {\"status\":false}"), host.run("view update 1 {\"data\": {\"fullScreen\": false}}"));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, host.activity().getRequestedOrientation());
    }

    @Test
    public void droppingTheViewResetsTheOrientation() throws Exception {
        // Fullscreen given at create already turns the activity to landscape.
        host.run(create(1, "{\"source\": \"src/test/resources/clip-3s.mp4\", \"fullScreen\": true}"));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, host.activity().getRequestedOrientation());
        host.run("view drop 1");
        // After the drop the requested orientation is unspecified.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, host.activity().getRequestedOrientation());
        host.run(create(2, "{\"source\": \"src/test/resources/clip-3s.mp4\"}"), "destroy");
        // After destroy, dropping the remaining view prints nothing.
        assertEquals(List.of(), host.run("view drop 2"));
    }
}
