/*
 * Turns the data URI of an Android Intent into a React Native event named "scheme.active.app",
 * carrying the scheme, the host plus path and the query, all URL-decoded. Both the static
 * registerSchemeAnalysis and onNewIntent feed links into sendOpenSchemeDidReceiveMessage. That
 * method emits the event at once when a JS instance is active. Otherwise it parks the link in a
 * static slot, and JS later replays it by calling awakenWaitOpenMessage. The static context and
 * the parked params are shared by every module instance and by the static entry point.
 */
package com.evtaria.scheme;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.facebook.react.bridge.ActivityEventListener;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class SchemeModule extends ReactContextBaseJavaModule implements ActivityEventListener {
    private static final String SCHEME_ACTIVE_APP = "scheme.active.app";
    /**
     * Static so that registerSchemeAnalysis, which has no instance, can reach the most recently
     * constructed module's context.
     */
    private static ReactApplicationContext reactContext = null;
    /**
     * Holds at most one parked link, and it is cleared once awakenWaitOpenMessage replays it.
     */
    private static WritableMap OpenSchemeDidReceiveMessageParams;

    public SchemeModule(ReactApplicationContext reactContext) {
        super(reactContext);
        SchemeModule.reactContext = reactContext;  //得到ReactApplicationContext对象
        reactContext.addActivityEventListener(this); //添加onActivityResult监听
    }

    /**
     * 传递给rn的固定事件常量
     */
    @Override
    public Map<String, Object> getConstants() {
        // Key and value are the same string, so JS can read the event name from the module
        // constants.
        Map<String, Object> map = new HashMap<>();
        map.put(SCHEME_ACTIVE_APP, SCHEME_ACTIVE_APP);
        return map;
    }

    /**
     * 注册android的启动事件
     */
    public static void registerSchemeAnalysis(Intent intent) {
        // An Intent without data, such as a plain launcher start, produces no event.
        Uri uri = intent.getData(); //得到data
        if (uri == null) {
            return;
        }
        String scheme = uri.getScheme();
        if (uri != null && !scheme.isEmpty() && !scheme.equals("")) {
            sendOpenSchemeDidReceiveMessage(scheme, Objects.toString(uri.getHost(), "") + Objects.toString(uri.getEncodedPath(), ""), uri.getEncodedQuery());
        }
    }

    /**
     * 发送调用启动的事件
     */
    private static void sendOpenSchemeDidReceiveMessage(String scheme, String schemePath, String schemeQuery) {
        if (schemePath == null) {
            schemePath = "";
        }
        // getEncodedQuery returns null when the URI has no query, so it becomes an empty string.
        if (schemeQuery == null) {
            schemeQuery = "";
        }
        try {
            // Decoding turns "open/item%201" into "open/item 1" and '+' into a space. If the query
            // fails to decode after the path succeeded, the path stays decoded and the query stays
            // encoded.
            schemePath = URLDecoder.decode(schemePath, "UTF-8");
            schemeQuery = URLDecoder.decode(schemeQuery, "UTF-8");
        } catch (Exception e) {
        }

        WritableMap rnparams = Arguments.createMap();
        rnparams.putString("scheme", scheme);
        rnparams.putString("schemePath", schemePath);
        rnparams.putString("schemeQuery", schemeQuery);
        // Without a context or an active JS instance, only the latest link is stored and any
        // earlier stored one is overwritten.
        if (reactContext == null || !reactContext.hasActiveCatalystInstance()) {
            OpenSchemeDidReceiveMessageParams = rnparams;
        } else {
            setEvent(SCHEME_ACTIVE_APP, rnparams);
        }
    }

    /**
     * Checks for an active JS instance again before emitting, and drops any exception the emit
     * throws.
     */
    private static void setEvent(String eventName, WritableMap params) {
        try {
            if (reactContext.hasActiveCatalystInstance()) {
                reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit(eventName, params);
            }
        } catch (Exception e) {
        }
    }

    @ReactMethod
    public void awakenWaitOpenMessage(Promise promise) {
        // JS calls this once it is ready to listen. The promise resolves with null in every case,
        // because the link itself arrives through the event emitter.
        if (OpenSchemeDidReceiveMessageParams == null) {
            promise.resolve(null);
            return;
        }
        setEvent(SCHEME_ACTIVE_APP, OpenSchemeDidReceiveMessageParams);
        OpenSchemeDidReceiveMessageParams = null;
        promise.resolve(null);
    }

    @Override
    public void onNewIntent(Intent intent) {
        // Handles links that arrive while the activity already exists, through the same path as
        // the launch Intent.
        registerSchemeAnalysis(intent);
    }

    @Override
    public String getName() {
        return "Scheme";
    }

    /**
     * Required by ActivityEventListener and has no effect here.
     */
    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }
}
