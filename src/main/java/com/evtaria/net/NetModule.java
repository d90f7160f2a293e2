/*
 * Reports the device's connection type to JavaScript, both on request through a promise and as
 * "net.connect.status" events sent when the default network appears, is lost or changes
 * capabilities. The constructor stores the connectivity, Wi-Fi and telephony services and the
 * React context in static fields, which the static nested callback reads. initialize registers
 * that callback, and onCatalystInstanceDestroy unregisters it before clearing the managers. Both
 * paths map transports the same way: cellular is checked before Wi-Fi and becomes status "wwan"
 * with the generation label as details, and any other result gets the type's label with the Wi-Fi
 * connection text as details.
 */
package com.evtaria.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import androidx.annotation.NonNull;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.evtaria.net.types.CellularGeneration;
import com.evtaria.net.types.ConnectionType;

import java.util.Objects;

import javax.annotation.Nullable;

public class NetModule extends ReactContextBaseJavaModule {
    /**
     * Static so that ConnectivityNetworkCallback, a static nested class, can reach these without a
     * module reference; each new module instance overwrites them.
     */
    private static ConnectivityManager mConnectivityManager;
    private static ConnectivityNetworkCallback mNetworkCallback;

    private static WifiManager mWifiManager;
    private static TelephonyManager mTelephonyManager;
    /**
     * Event name that JavaScript subscribes to on the device event emitter.
     */
    private static final String NET_CONNECT_STATUS = "net.connect.status";

    private static ReactApplicationContext reactContext;


    public NetModule(ReactApplicationContext context) {
        super(context);

        reactContext = context;

        mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        mWifiManager = (WifiManager) reactContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        mTelephonyManager = (TelephonyManager) reactContext.getSystemService(Context.TELEPHONY_SERVICE);
        // One instance per module; the same object must go to registerDefaultNetworkCallback and
        // unregisterNetworkCallback, or unregistering won't match.
        mNetworkCallback = new ConnectivityNetworkCallback();

    }

    @NonNull
    @Override
    public String getName() {
        // Name under which JavaScript finds this module among the native modules.
        return "NetStatus";
    }

    @Override
    public void initialize() {
        super.initialize();
        // Only the default network's events are received, so a network that carries no traffic
        // can't overwrite the status.
        mConnectivityManager.registerDefaultNetworkCallback(mNetworkCallback);
    }

    @Override
    public void onCatalystInstanceDestroy() {
        super.onCatalystInstanceDestroy();
        // Unregistering comes before the managers are nulled, because the callback reads them on
        // every event.
        mConnectivityManager.unregisterNetworkCallback(mNetworkCallback);

        // getCurrentNetStatus and the callback dereference these fields, so they work only between
        // construction and this teardown.
        mConnectivityManager = null;
        mTelephonyManager = null;
        mWifiManager = null;
    }

    @ReactMethod
    public void getCurrentNetStatus(Promise promise) {
        // Fetched even when the result is cellular; it is read only for the non-cellular details
        // text.
        WifiInfo info = mWifiManager.getConnectionInfo();
        NetworkInfo networkInfo = mConnectivityManager.getActiveNetworkInfo();
        Network network = mConnectivityManager.getActiveNetwork();
        NetworkCapabilities networkCapabilities = mConnectivityManager.getNetworkCapabilities(network);

        ConnectionType connectionType = ConnectionType.NONE;
        // If no capabilities come back, the type stays NONE.
        if(networkCapabilities != null) {
            // Cellular is tested first, so a network reporting both cellular and Wi-Fi transports
            // is reported as cellular.
            if(networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                connectionType = ConnectionType.CELLULAR;
            } else if(networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                connectionType = ConnectionType.WIFI;
            }
        }

        WritableMap params = Arguments.createMap();
        // For example, CELLULAR gives "wwan", while WIFI and NONE give their own labels.
        params.putString("status", connectionType == ConnectionType.CELLULAR ? "wwan" : connectionType.label);
        // The cellular branch uses the generation found from the active NetworkInfo;
        // requireNonNull throws NullPointerException when no generation is found. WIFI and NONE
        // both get the Wi-Fi connection text.
        params.putString("details", connectionType == ConnectionType.CELLULAR ?
                Objects.requireNonNull(CellularGeneration.fromNetworkInfo(networkInfo)).label :
                info.toString());
        
        promise.resolve(params);
    }
    
    private static class ConnectivityNetworkCallback extends ConnectivityManager.NetworkCallback {

        private static final String TAG = "NetworkCallback";

        private boolean isAirplaneModeOn() {
            // Reads the global airplane-mode setting, treating a missing value (default 0) as off.
            return Settings.Global.getInt(reactContext.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
        }


        /**
         * Same mapping as getCurrentNetStatus, but for the given network rather than the active
         * one. onAvailable passes null so capabilities are looked up here; onCapabilitiesChanged
         * passes the fresh ones.
         */
        private WritableMap createConnectivityEventMap(Network network, @Nullable NetworkCapabilities capabilities) {
            WifiInfo info = mWifiManager.getConnectionInfo();
            NetworkCapabilities networkCapabilities = capabilities == null ? mConnectivityManager.getNetworkCapabilities(network) : capabilities;

            ConnectionType connectionType = ConnectionType.NONE;
            if(networkCapabilities != null) {
                if(networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                    connectionType = ConnectionType.CELLULAR;
                } else if(networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                    connectionType = ConnectionType.WIFI;
                }
            }

            WritableMap params = Arguments.createMap();
            params.putString("status", connectionType == ConnectionType.CELLULAR ? "wwan" : connectionType.label);
            params.putString("details", connectionType == ConnectionType.CELLULAR ?
                    Objects.requireNonNull(CellularGeneration.fromNetworkInfo(mConnectivityManager.getNetworkInfo(network))).label :
            info.toString());

            return params;
        }

        @Override
        public void onAvailable(Network network) {
            Log.e(TAG, "The default network is now: " + network);
            // Emits to every JavaScript listener on the global device emitter, not to a particular
            // view.
            reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                    .emit(NET_CONNECT_STATUS, createConnectivityEventMap(network, null));
        }

        @Override
        public void onLost(Network network) {
            Log.e(TAG, "The application no longer has a default network. The last default network was " + network);
            // Only "status" is ever put here, so lost-network events carry no "details" key.
            WritableMap map = Arguments.createMap();
            
            boolean isWifiEnabled = mWifiManager.isWifiEnabled();
            boolean isCellularEnabled = mTelephonyManager.isDataEnabled();
            
            // Airplane mode alone decides the result; the return keeps the later check from
            // emitting a second event.
            if(isAirplaneModeOn()) {
                map.putString("status", "none");
                reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                        .emit(NET_CONNECT_STATUS, map);
                return;
            }
            // Emits "none" when Wi-Fi and mobile data are both off or no network is left active; a
            // radio that is on but not connected doesn't count.
            if(!isWifiEnabled && !isCellularEnabled || mConnectivityManager.getActiveNetwork() == null) {
                // With Java precedence the test reads (both radios off) OR (no active network).
                // For example, Wi-Fi on, data off and another network still active emits nothing.
                map.putString("status", "none");
                reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                        .emit(NET_CONNECT_STATUS, map);
            }
        }

        @Override
        public void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities) {
            Log.e(TAG, "The default network changed capabilities: " + networkCapabilities);
            // Passes the capabilities from the callback so no second lookup is made.
            reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                    .emit(NET_CONNECT_STATUS, createConnectivityEventMap(network, networkCapabilities));
        }
    }

   
}
