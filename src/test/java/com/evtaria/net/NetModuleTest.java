/*
 * Checks the NetStatus module through HostExample. It covers the status resolved for wifi,
 * cellular and no network, and the net.connect.status events that network callbacks emit. It also
 * covers when a lost network emits none, and that nothing is emitted after destroy. Each test
 * starts a fresh host with no launch link.
 */
package com.evtaria.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.evtaria.HostExample;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NetModuleTest {
    /**
     * The start of a printed line for a resolved status and for an emitted status event.
     */
    private static final String STATUS = "resolve NetStatus.getCurrentNetStatus ";
    private static final String EVENT = "event net.connect.status ";
    private final HostExample host = new HostExample();

    @Before
    public void start() {
        host.start(null);
    }

    @Test
    public void currentStatusFollowsTheActiveNetwork() throws Exception {
        // Only the part up to SSID: is compared for wifi details.
        assertTrue(host.run("network wifi", "NetStatus.getCurrentNetStatus").get(0).startsWith(STATUS + "{\"status\":\"wifi\",\"details\":\"SSID:"));
        // Cellular reports status wwan with the generation label as details: LTE gives 4g and HSPA
        // gives 3g.
        assertEquals(List.of(STATUS + "{\"status\":\"wwan\",\"details\":\"4g\"}"), host.run("network cellular LTE", "NetStatus.getCurrentNetStatus"));
        assertEquals(List.of(STATUS + "{\"status\":\"wwan\",\"details\":\"3g\"}"), host.run("network cellular HSPA", "NetStatus.getCurrentNetStatus"));
        assertTrue(host.run("network none", "NetStatus.getCurrentNetStatus").get(0).startsWith(STATUS + "{\"status\":\"none\""));
    }

    @Test
    public void callbackEmitsTheStatusOfAnAvailableOrChangedNetwork() throws Exception {
        // A callback gives the same status shape as the query: NR gives 5g and EDGE gives 2g.
        assertEquals(List.of(EVENT + "{\"status\":\"wwan\",\"details\":\"5g\"}"), host.run("network cellular NR", "callback available"));
        assertEquals(List.of(EVENT + "{\"status\":\"wwan\",\"details\":\"2g\"}"), host.run("network cellular EDGE", "callback capabilities"));
        assertTrue(host.run("network wifi", "callback capabilities").get(0).startsWith(EVENT + "{\"status\":\"wifi\""));
    }

    @Test
    public void lostNetworkEmitsNoneInAirplaneModeOrWithWifiAndDataOffOrNoNetworkLeft() throws Exception {
        List<String> none = List.of(EVENT + "{\"status\":\"none\"}");
        // Device state carries over from line to line: wifi on with data off emits nothing, and
        // wifi off with data on emits nothing. Only with both off, airplane mode on, or no network
        // left does lost emit none.
        assertEquals(Collections.emptyList(), host.run("airplane off", "wifi on", "data off", "callback lost"));
        assertEquals(Collections.emptyList(), host.run("wifi off", "data on", "callback lost"));
        assertEquals(none, host.run("data off", "callback lost"));
        assertEquals(none, host.run("wifi on", "data on", "airplane on", "callback lost"));
        assertEquals(none, host.run("airplane off", "network none", "callback lost"));
    }

    @Test
    public void destroyUnregistersTheCallback() throws Exception {
        // After destroy, a callback line prints nothing at all.
        assertEquals(Collections.emptyList(), host.run("network wifi", "destroy", "callback available"));
    }
}
