/*
 * Checks how the Scheme module gets links to JS as scheme.active.app events. A launch link is held
 * until Scheme.awakenWaitOpenMessage and then sent once, and a link that arrives while running is
 * sent at once. An intent without data sends nothing, and the constants give the event name.
 * Static state is cleared before each test so nothing carries over.
 */
package com.evtaria.scheme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.evtaria.HostExample;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SchemeModuleTest {
    /**
     * Printed for each awakenWaitOpenMessage call, which resolves with null.
     */
    private static final String AWAKENED = "resolve Scheme.awakenWaitOpenMessage null";
    private final HostExample host = new HostExample();

    /** The app's process starts anew: no module made, no link held, main activity not run. */
    @Before
    public void freshProcess() throws ReflectiveOperationException {
        // Both static fields are set to null by reflection, so no value is left over from an
        // earlier test.
        for (String name : new String[]{"reactContext", "OpenSchemeDidReceiveMessageParams"}) {
            Field field = SchemeModule.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
        // Clears the main-activity flag, which start sets again through SchemeRegister.init.
        Field main = SchemeRegister.class.getDeclaredField("isRuningForMainActivity");
        main.setAccessible(true);
        main.set(null, false);
    }

    @Test
    public void launchLinkReachesJsOnceWhenAwakened() throws Exception {
        // start prints no event, since the link waits; in the event, percent escapes come out
        // decoded, so page%201 becomes page 1.
        assertFalse(host.start("evtaria://open/page%201?from=launch&q=%E4%BD%A0").toString().contains("event"));
        // The held link is split into scheme, path and query, and the event comes before the
        // promise resolves.
        assertEquals(List.of("event scheme.active.app {\"scheme\":\"evtaria\",\"schemePath\":\"open\\/page 1\",\"schemeQuery\":\"from=launch&q=你\"}",
                AWAKENED), host.run("Scheme.awakenWaitOpenMessage"));
        // A second call resolves but does not send the link again.
        assertEquals(List.of(AWAKENED), host.run("Scheme.awakenWaitOpenMessage"));
    }

    @Test
    public void linkWhileRunningReachesJsAtOnceAndIntentWithoutDataSendsNothing() throws Exception {
        host.start(null);
        assertEquals(List.of("event scheme.active.app {\"scheme\":\"evtaria\",\"schemePath\":\"pay\\/result\",\"schemeQuery\":\"status=ok\"}"),
                host.run("intent evtaria://pay/result?status=ok"));
        // An intent with no data prints nothing.
        assertEquals(Collections.emptyList(), host.run("intent"));
        assertEquals(List.of(AWAKENED), host.run("Scheme.awakenWaitOpenMessage"));
    }

    @Test
    public void constantsGiveTheEventNameAndMainActivityHasRun() {
        // The flag is false in a fresh process and true once start has run.
        assertFalse(SchemeRegister.isRuningMainActivity());
        assertTrue(host.start(null).contains("constants Scheme {\"scheme.active.app\":\"scheme.active.app\"}"));
        assertTrue(SchemeRegister.isRuningMainActivity());
    }
}
