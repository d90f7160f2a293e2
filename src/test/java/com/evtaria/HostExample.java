/*
 * Acts as a React Native host inside a Robolectric test. It launches a plain Activity, makes a
 * ReactApplicationContext, builds EvtariaPackage's modules and view managers, then feeds them
 * script lines. Each line changes simulated device state (network, airplane mode, wifi, mobile
 * data, network callbacks, intents, time), drives a view through its manager, tears the modules
 * down, or calls a module's @ReactMethod with JSON arguments. Every promise outcome, thrown error
 * and event is added to printed and echoed to standard output. start must come before run, and the
 * main looper is drained after each line so posted work is counted with that line.
 */
package com.evtaria;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;

import com.evtaria.scheme.SchemeModule;
import com.evtaria.scheme.SchemeRegister;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableNativeMap;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeArray;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewManager;
import com.facebook.react.uimanager.events.RCTEventEmitter;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The host example: does React Native's and the app's part under Robolectric, then runs a script
 * of JS calls, view lines and device lines, printing each promise's outcome and every event that JS
 * receives. Run it with: mvn -q test -Dtest=HostExample [-Dscript=FILE] [-Dlaunch=URI]
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample implements DeviceEventManagerModule.RCTDeviceEventEmitter, RCTEventEmitter {
    /**
     * Every printed line in order; run returns a slice of it by position.
     */
    private final List<String> printed = new ArrayList<>();
    /**
     * Keyed by the module's JS name and kept in insertion order, so initialize runs and constants
     * print in the package's order.
     */
    private final Map<String, NativeModule> modules = new LinkedHashMap<>();
    private final Map<String, ViewManager> managers = new HashMap<>();
    /**
     * Views and their managers are keyed by the script's tag; create fills both maps and drop
     * empties both.
     */
    private final Map<Integer, View> views = new HashMap<>();
    private final Map<Integer, ViewManager> viewManagers = new HashMap<>();
    private Activity activity;
    /**
     * Set in start, with this host passed in as its instance.
     */
    private ReactApplicationContext context;

    @Test
    public void run() throws Exception {
        // If the launch property is set, it becomes the URI of a VIEW intent; if not, a MAIN
        // intent launches.
        start(System.getProperty("launch"));
        // With no script property, the sample script in test resources runs, each line in file
        // order.
        run(Files.readAllLines(Paths.get(System.getProperty("script", "src/test/resources/sample.script"))).toArray(new String[0]));
    }

    /** Launches the app's main activity, then makes the React context, the modules and the view managers. */
    public List<String> start(String launchLink) {
        // tim.data is set to the sample file only while it is unset, so a value given with -D
        // wins.
        if (System.getProperty("tim.data") == null) {
            System.setProperty("tim.data", "stubs/tim-sample.properties");
        }
        Intent launch = launchLink == null ? new Intent(Intent.ACTION_MAIN) : new Intent(Intent.ACTION_VIEW, Uri.parse(launchLink));
        // setup takes the activity through its lifecycle up to resumed before the context is made.
        activity = Robolectric.buildActivity(Activity.class, launch).setup().get();
        // The app's main activity does this before React Native makes the modules.
        SchemeRegister.init();
        // The launch intent is handed over before any module exists; SchemeModuleTest expects its
        // link to reach JS only when Scheme.awakenWaitOpenMessage is called.
        SchemeModule.registerSchemeAnalysis(activity.getIntent());

        shadowOf(connectivity()).setNetworkCallbacksEnabled(false);
        context = new ReactApplicationContext(activity);
        // The host is marked resumed with the activity before the modules initialize.
        context.onHostResume(activity);
        context.initializeWithInstance(this);
        EvtariaPackage reactPackage = new EvtariaPackage();
        for (NativeModule module : reactPackage.createNativeModules(context)) {
            modules.put(module.getName(), module);
        }
        for (ViewManager manager : reactPackage.createViewManagers(context)) {
            managers.put(manager.getName(), manager);
        }
        // Modules initialize only after all of them are built, and the constants of each are
        // printed as one JSON line, such as constants Scheme {...}.
        for (NativeModule module : modules.values()) {
            module.initialize();
            Map<String, Object> constants = ((ReactContextBaseJavaModule) module).getConstants();
            if (constants != null) {
                print("constants " + module.getName() + " " + new JSONObject(constants));
            }
        }
        // Drains work the modules posted while starting, so what it prints is part of start's
        // result.
        idle();
        // Returns a copy, so later lines do not change what the caller holds.
        return new ArrayList<>(printed);
    }

    public Activity activity() {
        return activity;
    }

    /** Runs script lines and gives what they printed, events that follow on the main looper included. */
    public List<String> run(String... lines) throws Exception {
        // Index where this run begins in printed; the returned copy starts here.
        int from = printed.size();
        for (String line : lines) {
            runLine(line);
        }
        return new ArrayList<>(printed.subList(from, printed.size()));
    }

    private void runLine(String line) throws Exception {
        // Only the first word is split off; the rest is kept whole, so JSON arguments may contain
        // spaces.
        String[] words = line.trim().split("\\s+", 2);
        String rest = words.length > 1 ? words[1] : "";
        // A comment or blank line maps to the empty case and does nothing; any first word not
        // listed here is taken as Module.method.
        switch (line.trim().startsWith("#") ? "" : words[0]) {
            case "":
                break;
            case "network":
                setNetwork(rest.split("\\s+"));
                break;
            case "airplane":
                // Airplane mode is written as 1 or 0 in global settings; any word other than on
                // counts as off.
                Settings.Global.putInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, rest.equals("on") ? 1 : 0);
                break;
            case "wifi":
                ((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(rest.equals("on"));
                break;
            case "data":
                shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setDataEnabled(rest.equals("on"));
                break;
            case "callback":
                networkCallback(rest);
                break;
            case "intent":
                // A bare intent line sends a VIEW intent with no data, which the scheme test
                // expects to send nothing to JS.
                context.onNewIntent(activity, rest.isEmpty() ? new Intent(Intent.ACTION_VIEW) : new Intent(Intent.ACTION_VIEW, Uri.parse(rest)));
                break;
            case "wait":
                // Advances the main looper's clock by the given milliseconds and runs the tasks
                // that fall due in that span.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Long.parseLong(rest)));
                break;
            case "view":
                view(rest.split("\\s+", 3));
                break;
            case "destroy":
                // Destroys the host, tells each module, then clears the instance; NetModuleTest
                // expects no event from a callback after this.
                context.onHostDestroy();
                for (NativeModule module : modules.values()) {
                    module.onCatalystInstanceDestroy();
                }
                context.initializeWithInstance(null);
                break;
            default:
                call(words[0], rest.isEmpty() ? "[]" : rest);
        }
        // Every line ends with a full drain of the main looper, so events from posted work count
        // toward the line that caused them.
        idle();
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ConnectivityManager connectivity() {
        return (ConnectivityManager) activity.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /** network wifi | network cellular RADIO (TelephonyManager's NETWORK_TYPE_RADIO) | network none */
    private void setNetwork(String[] args) throws ReflectiveOperationException {
        ShadowConnectivityManager shadow = shadowOf(connectivity());
        // Starts from no networks each time, so only the chosen one is present.
        shadow.clearAllNetworks();
        if (args[0].equals("none")) {
            shadow.setActiveNetworkInfo(null);
            return;
        }
        boolean wifi = args[0].equals("wifi");
        // The radio word names a TelephonyManager field read by reflection, so LTE reads
        // NETWORK_TYPE_LTE; wifi uses subtype 0, and an unknown word throws NoSuchFieldException.
        int subtype = wifi ? 0 : TelephonyManager.class.getField("NETWORK_TYPE_" + args[1]).getInt(null);
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                wifi ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE, subtype, true, NetworkInfo.State.CONNECTED);
        shadow.setActiveNetworkInfo(info);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addTransportType(wifi ? NetworkCapabilities.TRANSPORT_WIFI : NetworkCapabilities.TRANSPORT_CELLULAR);
        // Capabilities with the matching transport are attached to the network that is now active,
        // for capabilities callbacks to report.
        shadow.setNetworkCapabilities(connectivity().getActiveNetwork(), capabilities);
    }

    /** callback available | capabilities | lost, for the active network, as Android calls them. */
    private void networkCallback(String which) {
        // Each registered callback is called with the current active network.
        Network network = connectivity().getActiveNetwork();
        for (ConnectivityManager.NetworkCallback callback : shadowOf(connectivity()).getNetworkCallbacks()) {
            if (which.equals("available")) {
                callback.onAvailable(network);
            } else if (which.equals("capabilities")) {
                callback.onCapabilitiesChanged(network, connectivity().getNetworkCapabilities(network));
            } else {
                callback.onLost(network);
            }
        }
    }

    /** view create TAG MANAGER {props} | update TAG {props} | command TAG NAME [args] | drop TAG */
    @SuppressWarnings("unchecked")
    private void view(String[] args) throws Exception {
        // The tag is always the second word; rest splits what follows into a name and the JSON or
        // arguments after it.
        int tag = Integer.parseInt(args[1]);
        String[] rest = args.length > 2 ? args[2].split("\\s+", 2) : new String[0];
        switch (args[0]) {
            case "create":
                ViewManager manager = managers.get(rest[0]);
                // Each view gets its own themed context over the host's context and activity.
                View view = manager.createView(tag, new ThemedReactContext(context, activity));
                views.put(tag, view);
                viewManagers.put(tag, manager);
                // Props are applied right after the view is made, so the first data takes effect
                // within the create line.
                manager.updateProperties(view, (ReadableMap) toNative(new JSONObject(rest[1])));
                break;
            case "update":
                // update takes the whole remainder as props, so the JSON may contain spaces.
                viewManagers.get(tag).updateProperties(views.get(tag), (ReadableMap) toNative(new JSONObject(args[2])));
                break;
            case "command":
                // The command name is looked up in the manager's commands map to get the integer
                // id that receiveCommand takes; the arguments default to an empty array.
                Integer command = (Integer) viewManagers.get(tag).getCommandsMap().get(rest[0]);
                viewManagers.get(tag).receiveCommand(views.get(tag), command,
                        (ReadableArray) toNative(new JSONArray(rest.length > 1 ? rest[1] : "[]")));
                break;
            case "drop":
                // Removes the tag from both maps and hands the view to its manager's drop
                // handling.
                viewManagers.remove(tag).onDropViewInstance(views.remove(tag));
                break;
        }
    }

    /** Module.method [JSON arguments]: dispatched to the @ReactMethod by name, a Promise last. */
    private void call(String target, String json) throws Exception {
        // The module name is before the first dot and the method name after it, as in
        // NetStatus.getCurrentNetStatus.
        String[] names = target.split("\\.", 2);
        NativeModule module = modules.get(names[0]);
        JSONArray args = new JSONArray(json);
        // The first public @ReactMethod with that name is used, so overloads are not told apart.
        for (Method method : module.getClass().getMethods()) {
            if (!method.getName().equals(names[1]) || !method.isAnnotationPresent(ReactMethod.class)) {
                continue;
            }
            Class<?>[] types = method.getParameterTypes();
            Object[] values = new Object[types.length];
            for (int i = 0; i < types.length; i++) {
                // A Promise parameter gets a printing promise; other parameters take JSON
                // arguments by position, and a missing argument becomes null because opt returns
                // null past the end.
                values[i] = types[i] == Promise.class ? promise(target) : toParameter(types[i], args.opt(i));
            }
            try {
                method.invoke(module, values);
            } catch (InvocationTargetException e) {
                print("error " + target + " " + e.getCause());
            }
            return;
        }
        // Reached when the module has no public @ReactMethod with that name.
        throw new IllegalArgumentException("no method " + target);
    }

    /**
     * Each outcome is printed with the call it belongs to, as in resolve
     * Scheme.awakenWaitOpenMessage null.
     */
    private Promise promise(String target) {
        return new Promise() {
            @Override
            public void resolve(Object value) {
                print("resolve " + target + " " + toJson(value));
            }

            @Override
            public void reject(String code, String message) {
                print("reject " + target + " " + code + " " + message);
            }

            @Override
            public void reject(String message) {
                print("reject " + target + " " + message);
            }

            @Override
            public void reject(Throwable throwable) {
                print("reject " + target + " " + throwable);
            }
        };
    }

    /**
     * Numbers arrive as doubles from toNative and are narrowed for int parameters, so 3.0 becomes
     * 3; a String parameter gets the text of any value.
     */
    private static Object toParameter(Class<?> type, Object json) {
        Object value = toNative(json);
        if (value == null) {
            return null;
        }
        if (type == int.class || type == Integer.class) {
            return ((Number) value).intValue();
        }
        return type == String.class ? value.toString() : value;
    }

    /** A JSON value as the bridge hands it to native code: numbers become doubles; arrays here hold strings. */
    private static Object toNative(Object json) {
        // The put method is chosen by the type of the converted value; nulls and strings both go
        // through putString.
        if (json instanceof JSONObject) {
            WritableMap map = new ReadableNativeMap();
            for (Iterator<String> keys = ((JSONObject) json).keys(); keys.hasNext(); ) {
                String key = keys.next();
                Object value = toNative(((JSONObject) json).opt(key));
                if (value instanceof Double) {
                    map.putDouble(key, (Double) value);
                } else if (value instanceof Boolean) {
                    map.putBoolean(key, (Boolean) value);
                } else if (value instanceof ReadableMap) {
                    map.putMap(key, (ReadableMap) value);
                } else {
                    map.putString(key, (String) value);
                }
            }
            return map;
        }
        if (json instanceof JSONArray) {
            WritableArray array = new WritableNativeArray();
            for (int i = 0; i < ((JSONArray) json).length(); i++) {
                // Each element is converted and pushed as a string.
                array.pushString((String) toNative(((JSONArray) json).opt(i)));
            }
            return array;
        }
        if (json instanceof Number) {
            // Every number becomes a double, whole or not, so a rate of 2 arrives as 2.0.
            return ((Number) json).doubleValue();
        }
        // JSON null becomes Java null; strings and booleans pass through unchanged.
        return json == JSONObject.NULL ? null : json;
    }

    private static Object toJson(Object value) {
        if (value instanceof ReadableMap) {
            return new JSONObject(((ReadableMap) value).toHashMap());
        }
        // A null value wraps to JSONObject.NULL, which prints as null, as in onPlayPause null.
        return value instanceof ReadableArray ? new JSONArray(((ReadableArray) value).toArrayList()) : JSONObject.wrap(value);
    }

    private void print(String line) {
        printed.add(line);
        System.out.println(line);
    }

    @Override
    public void emit(String eventName, Object data) {
        // Device events print as event, the name, then the data as JSON.
        print("event " + eventName + " " + toJson(data));
    }

    @Override
    public void receiveEvent(int targetTag, String eventName, WritableMap event) {
        // View events carry the view's tag, so they print as event TAG NAME JSON, as in event 1
        // onPlayPause null.
        print("event " + targetTag + " " + eventName + " " + toJson(event));
    }
}
