/*
 * Gives React Native the app's native modules and its one view manager. Each call builds new
 * instances bound to the given context, so two calls give two separate sets.
 */
package com.evtaria;

import com.evtaria.net.NetModule;
import com.evtaria.player.APlayerModule;
import com.evtaria.scheme.SchemeModule;
import com.evtaria.upload.VodUploadModule;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;
import com.velroto.jx.evtaria.im2.TimModule;
import com.velroto.jx.evtaria.qr.QrdecodeModule;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The start: the app's React Native host asks this package for the modules and the view manager.
 */
public class EvtariaPackage implements ReactPackage {
    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // The modules are listed in this order, and the package test checks their JS names in this
        // same order.
        return Arrays.asList(
                new NetModule(reactContext),
                new SchemeModule(reactContext),
                new VodUploadModule(reactContext),
                new TimModule(reactContext),
                new QrdecodeModule(reactContext));
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        // The video player view manager is the only view manager, and it is made anew on each call
        // like the modules.
        return Collections.singletonList(new APlayerModule(reactContext));
    }
}
