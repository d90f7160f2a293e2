/*
 * A React Native view manager that creates APlayerView instances, passes the "data" prop and three
 * commands into them, and relays player callbacks back to JavaScript as direct events on the view.
 * addEventEmitters attaches one listener per view that turns each callback into an event named by
 * APlayerEvent. getExportedCustomDirectEventTypeConstants exports those same names, so JavaScript
 * handler props and emitted events line up. The constructor stores the application context in a
 * static field, and onDropViewInstance reads it to reach the current activity.
 */
package com.evtaria.player;

import android.app.Activity;
import android.content.pm.ActivityInfo;

import androidx.annotation.NonNull;

import com.aliyun.player.bean.ErrorInfo;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.facebook.react.uimanager.events.RCTEventEmitter;

import java.util.Map;

import javax.annotation.Nullable;

public class APlayerModule extends SimpleViewManager<APlayerView> {

    /**
     * toString yields the JavaScript event name, and both emitting and exporting use it, so each
     * name appears once. Some names differ from the listener methods: onPrepared emits
     * "onPrepareDone" and onPlayingSpeed emits "onRateChange".
     */
    private enum APlayerEvent {
        EVENT_ERROR("onError"),
        EVENT_FULLSCREEN_CHANGE("onFullScreenChange"),
        EVENT_PREPARE_DONE("onPrepareDone"),
        EVENT_PLAYING_PROGRESS("onPlayingProgress"),
        EVENT_PLAYING_SPEED("onRateChange"),
        EVENT_PLAY_PAUSE("onPlayPause"),
        EVENT_PLAY_COMPLETED("onPlayCompleted"),
        EVENT_PLAYER_STOP("onPlayerStop"),
        EVENT_PLAY_FIRST_STARTED("onPlayFirstStarted"),
        EVENT_PLAY_RESUME("onPlayResume");

        private String mName;

        APlayerEvent(String eventName) {
            mName = eventName;
        }

        @NonNull
        @Override
        public String toString() {
            return mName;
        }
    }

    /**
     * The values only need to be distinct and to agree between getCommandsMap and receiveCommand;
     * JavaScript sends the number found under each command name.
     */
    private final static int COMMAND_STOP_PLAY = 1;
    private final static int COMMAND_PAUSE_PLAY = 2;
    private final static int COMMAND_START_PLAY = 3;

    /**
     * Static, so the most recently constructed manager's context is the one onDropViewInstance
     * uses.
     */
    private static ReactApplicationContext reactContext = null;

    public APlayerModule(ReactApplicationContext context) {
        reactContext = context;
    }

    @NonNull
    @Override
    protected APlayerView createViewInstance(@NonNull ThemedReactContext reactContext) {
        // The parameter shadows the static field, so each view gets the themed context for its own
        // tree.
        return new APlayerView(reactContext);
    }
    
    @Override
    public void onDropViewInstance(@NonNull APlayerView view) {
        super.onDropViewInstance(view);
        // Clears any orientation request left on the activity once the player view is dropped.
        // Without a current activity, as in a teardown, there is none to clear.
        Activity activity = reactContext.getCurrentActivity();
        if (activity != null) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
    }


    @Override
    protected void addEventEmitters(@NonNull final ThemedReactContext reactContext, @NonNull final APlayerView view) {
        // Calling super first keeps any emitters the base class sets up.
        super.addEventEmitters(reactContext, view);

        // The listener captures this view, so every event is tagged with this view's id and
        // reaches only its own JavaScript component.
        view.addPlayerEventListener(new APlayerEventListener() {
            @Override
            void onError(ErrorInfo errorInfo) {
                super.onError(errorInfo);
                WritableMap params = Arguments.createMap();
                // Sends the error code's numeric value and the message text, read from the
                // ErrorInfo the player passed in.
                params.putInt("code", errorInfo.getCode().getValue());
                params.putString("message", errorInfo.getMsg().toString());
                reactContext.getJSModule(RCTEventEmitter.class)
                        .receiveEvent(view.getId(), APlayerEvent.EVENT_ERROR.toString(), params);
            }

            @Override
            void onFullScreenChange(boolean isFull) {
                super.onFullScreenChange(isFull);
                WritableMap params = Arguments.createMap();
                params.putBoolean("status", isFull);
                reactContext.getJSModule(RCTEventEmitter.class)
                        .receiveEvent(view.getId(), APlayerEvent.EVENT_FULLSCREEN_CHANGE.toString(), params);
            }

            @Override
            void onPrepared(int duration) {
                super.onPrepared(duration);
                WritableMap params = Arguments.createMap();
                // The int is widened to a double because JavaScript numbers are doubles.
                params.putDouble("duration", duration);
                reactContext.getJSModule(RCTEventEmitter.class).receiveEvent(view.getId(), APlayerEvent.EVENT_PREPARE_DONE.toString(), params);
            }

            @Override
            void onPlayingProgress(float progress) {
                super.onPlayingProgress(progress);
                WritableMap params = Arguments.createMap();
                // The float progress is widened to double for the bridge; the value is passed on
                // unscaled.
                params.putDouble("progress", progress);
                reactContext.getJSModule(RCTEventEmitter.class)
                        .receiveEvent(view.getId(), APlayerEvent.EVENT_PLAYING_PROGRESS.toString(), params);
            }

            @Override
            void onPlayingSpeed(float rate) {
                super.onPlayingSpeed(rate);
                WritableMap params = Arguments.createMap();
                params.putDouble("rate", rate);
                reactContext.getJSModule(RCTEventEmitter.class)
                        .receiveEvent(view.getId(), APlayerEvent.EVENT_PLAYING_SPEED.toString(), params);
            }

            @Override
            void onPlayPause() {
                super.onPlayPause();
                // Passing null as the payload sends the event with no fields; pause, completion,
                // stop, first start and resume all do this.
                reactContext.getJSModule(RCTEventEmitter.class)
                        .receiveEvent(view.getId(), APlayerEvent.EVENT_PLAY_PAUSE.toString(), null);
            }

            @Override
            void onPlayCompleted() {
                super.onPlayCompleted();
                reactContext.getJSModule(RCTEventEmitter.class)
                        .receiveEvent(view.getId(), APlayerEvent.EVENT_PLAY_COMPLETED.toString(), null);
            }

            @Override
            void onPlayerStop() {
                super.onPlayerStop();
                reactContext.getJSModule(RCTEventEmitter.class)
                        .receiveEvent(view.getId(), APlayerEvent.EVENT_PLAYER_STOP.toString(), null);
            }

            @Override
            void onPlayFirstStarted() {
                super.onPlayFirstStarted();
                reactContext.getJSModule(RCTEventEmitter.class)
                        .receiveEvent(view.getId(), APlayerEvent.EVENT_PLAY_FIRST_STARTED.toString(), null);
            }

            @Override
            void onPlayResume() {
                super.onPlayResume();
                reactContext.getJSModule(RCTEventEmitter.class)
                        .receiveEvent(view.getId(), APlayerEvent.EVENT_PLAY_RESUME.toString(), null);
            }
        });
    }

    @Nullable
    @Override
    public Map<String, Object> getExportedCustomDirectEventTypeConstants() {
        // Builds the export from the enum, so adding a constant both names an event and registers
        // it. Each entry maps a name to a map whose "registrationName" is the same name; for
        // example "onRateChange" maps to that prop name.
        MapBuilder.Builder<String, Object> builder = MapBuilder.builder();
        for (APlayerEvent event : APlayerEvent.values()) {
            builder.put(event.toString(), MapBuilder.of("registrationName", event.toString()));
        }

        return builder.build();
    }

    @Nullable
    @Override
    public Map<String, Integer> getCommandsMap() {
        // These are the command names JavaScript uses when dispatching commands to the view.
        return MapBuilder.<String, Integer>builder()
                .put("stopPlay", COMMAND_STOP_PLAY)
                .put("pausePlay", COMMAND_PAUSE_PLAY)
                .put("startPlay", COMMAND_START_PLAY)
                .build();
    }

    @Override
    public void receiveCommand(@NonNull APlayerView view, int commandId, @Nullable ReadableArray args) {
        // Unknown ids match no case and are ignored; args is not read by any command.
        switch (commandId) {
            case COMMAND_START_PLAY:
                view.startPlay();
                break;
            case COMMAND_PAUSE_PLAY:
                view.pausePlay();
                break;
            // The "stopPlay" command is handled by releasePlay, not by a separate stop method.
            case COMMAND_STOP_PLAY:
                view.releasePlay();
                break;
        }

    }

    @NonNull
    @Override
    public String getName() {
        // Name JavaScript uses to look up this native component.
        return "AliyunVideo";
    }


    /**
     * The whole map is passed through as-is; when JavaScript removes the prop, React calls this
     * with null and that null reaches view.setData.
     */
    @ReactProp(name="data")
    public void setData(APlayerView view, ReadableMap data) {
        view.setData(data);
    }
}
