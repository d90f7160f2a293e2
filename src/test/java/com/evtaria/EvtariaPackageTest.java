/*
 * Builds the package against a Robolectric application context. It checks that the modules report
 * the JS names NetStatus, Scheme, AliUploadManager, TXIMUtils and QrdecodeManager in that order,
 * and that the single view manager is AliyunVideo.
 */
package com.evtaria;

import static org.junit.Assert.assertEquals;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EvtariaPackageTest {
    @Test
    public void givesEveryModuleAndTheViewManagerUnderItsJsName() {
        ReactApplicationContext context = new ReactApplicationContext(RuntimeEnvironment.getApplication());
        List<String> names = new ArrayList<>();
        for (NativeModule module : new EvtariaPackage().createNativeModules(context)) {
            names.add(module.getName());
        }
        // The lists are compared as a whole, so both the names and their order must match
        // createNativeModules.
        assertEquals(Arrays.asList("NetStatus", "Scheme", "AliUploadManager", "TXIMUtils", "QrdecodeManager"), names);
        List<ViewManager> managers = new EvtariaPackage().createViewManagers(context);
        // Only the first manager's name is compared, inside one-element lists.
        assertEquals(Collections.singletonList("AliyunVideo"), Arrays.asList(managers.get(0).getName()));
    }
}
