/*
 * Wraps one AliPlayer in a FrameLayout and relays its prepared, first-frame, position, completion
 * and error callbacks to every registered listener. setData applies only the keys that are present
 * and whose value differs from the last one applied, so repeated props cause no reload or repeated
 * event. startPlay, pausePlay and releasePlay drive the player and keep mPaused, so a resume event
 * follows only a pause.
 */
package com.evtaria.player;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.widget.FrameLayout;

import com.aliyun.player.AliPlayer;
import com.aliyun.player.bean.InfoCode;
import com.aliyun.player.source.UrlSource;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.uimanager.ThemedReactContext;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/**
 * The AliyunVideo view: plays its data's source through the Aliyun player and passes the player's
 * events to its listeners. Data keys: "source" (a local file path or URL), "rate" (the playing
 * speed) and "fullScreen" (turns the activity to landscape, and back on leaving).
 */
public class APlayerView extends FrameLayout {
    /**
     * Needed when fullscreen changes, to reach the current activity and set its orientation.
     */
    private final ThemedReactContext mContext;
    private final AliPlayer mPlayer;
    private final List<APlayerEventListener> mListeners = new ArrayList<>();
    /**
     * Null until the first source arrives, so the first source given always starts a prepare.
     */
    private String mSource;
    /**
     * Starts at normal speed, so a rate of 1 in the first data sends no rate event.
     */
    private float mRate = 1;
    private boolean mFullScreen;
    /**
     * Written only when fullscreen is entered while an activity is present, and read back when
     * fullscreen is left.
     */
    private int mOrientationBeforeFullScreen;
    /**
     * True after pausePlay until startPlay, a new source or releasePlay clears it; this lets
     * startPlay tell a resume apart from a first start.
     */
    private boolean mPaused;

    public APlayerView(ThemedReactContext context) {
        super(context);
        mContext = context;
        mPlayer = new AliPlayer(context);
        // The duration is cast from long to int; the module test expects 3000 for a 3-second clip,
        // so it is in milliseconds.
        mPlayer.setOnPreparedListener(() -> tell(listener -> listener.onPrepared((int) mPlayer.getDuration())));
        mPlayer.setOnRenderingStartListener(() -> tell(APlayerEventListener::onPlayFirstStarted));
        mPlayer.setOnInfoListener(info -> {
            // Only position updates are forwarded; every other info code is dropped.
            if (info.getCode() == InfoCode.CurrentPosition) {
                tell(listener -> listener.onPlayingProgress(info.getExtraValue()));
            }
        });
        mPlayer.setOnCompletionListener(() -> tell(APlayerEventListener::onPlayCompleted));
        mPlayer.setOnErrorListener(errorInfo -> tell(listener -> listener.onError(errorInfo)));
    }

    /**
     * Calls each listener in the order it was added, on the thread that delivered the player
     * callback.
     */
    private void tell(Consumer<APlayerEventListener> event) {
        for (APlayerEventListener listener : mListeners) {
            event.accept(listener);
        }
    }

    public void addPlayerEventListener(APlayerEventListener listener) {
        mListeners.add(listener);
    }

    public void setData(ReadableMap data) {
        // A missing source key keeps the current source; re-sending the same source does not
        // reload.
        if (data.hasKey("source") && !data.getString("source").equals(mSource)) {
            mSource = data.getString("source");
            UrlSource source = new UrlSource();
            source.setUri(mSource);
            mPlayer.setDataSource(source);
            // A new source counts as not paused, so the next startPlay sends no resume event.
            mPaused = false;
            mPlayer.prepare();
        }
        // The rate is compared after narrowing to float, the form it is stored in, so sending the
        // same rate again does nothing.
        if (data.hasKey("rate") && (float) data.getDouble("rate") != mRate) {
            mRate = (float) data.getDouble("rate");
            mPlayer.setSpeed(mRate);
            tell(listener -> listener.onPlayingSpeed(mRate));
        }
        if (data.hasKey("fullScreen") && data.getBoolean("fullScreen") != mFullScreen) {
            mFullScreen = data.getBoolean("fullScreen");
            Activity activity = mContext.getCurrentActivity();
            if (activity != null) {
                if (mFullScreen) {
                    // The orientation is saved only on entering, so leaving restores what the
                    // activity had before: the module test goes from PORTRAIT to LANDSCAPE and
                    // back to PORTRAIT.
                    mOrientationBeforeFullScreen = activity.getRequestedOrientation();
                }
                activity.setRequestedOrientation(mFullScreen ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : mOrientationBeforeFullScreen);
            }
            // Listeners are told even when there is no activity and the orientation stays as it
            // was.
            tell(listener -> listener.onFullScreenChange(mFullScreen));
        }
    }

    public void startPlay() {
        mPlayer.start();
        if (mPaused) {
            mPaused = false;
            tell(APlayerEventListener::onPlayResume);
        }
    }

    public void pausePlay() {
        mPlayer.pause();
        // A pause event is sent on every call, even when already paused.
        mPaused = true;
        tell(APlayerEventListener::onPlayPause);
    }

    public void releasePlay() {
        mPlayer.stop();
        // Clearing mPaused means a later startPlay sends no resume event.
        mPaused = false;
        tell(APlayerEventListener::onPlayerStop);
    }
}
