// Stand-in for the Aliyun player SDK's AliPlayer, a renderer that can't run here. It renders nothing:
// it plays a local MP4 file by the clock of the main looper, taking the duration from the file's
// 'mvhd' box, and fails on any other source.
package com.aliyun.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.aliyun.player.bean.ErrorCode;
import com.aliyun.player.bean.ErrorInfo;
import com.aliyun.player.bean.InfoBean;
import com.aliyun.player.bean.InfoCode;
import com.aliyun.player.source.UrlSource;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.URI;

public class AliPlayer {
    public interface OnPreparedListener {
        void onPrepared();
    }

    public interface OnRenderingStartListener {
        void onRenderingStart();
    }

    public interface OnInfoListener {
        void onInfo(InfoBean infoBean);
    }

    public interface OnCompletionListener {
        void onCompletion();
    }

    public interface OnErrorListener {
        void onError(ErrorInfo errorInfo);
    }

    /** The position advances this often while playing. */
    private static final long TICK_MS = 1000;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mTick = this::tick;
    private OnPreparedListener mOnPreparedListener;
    private OnRenderingStartListener mOnRenderingStartListener;
    private OnInfoListener mOnInfoListener;
    private OnCompletionListener mOnCompletionListener;
    private OnErrorListener mOnErrorListener;
    private String mUri;
    /** In milliseconds; -1 until the source is prepared. */
    private long mDuration = -1;
    private long mPosition;
    private float mSpeed = 1;
    private boolean mPlaying;
    private boolean mRendered;

    public AliPlayer(Context context) {
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        mOnPreparedListener = listener;
    }

    public void setOnRenderingStartListener(OnRenderingStartListener listener) {
        mOnRenderingStartListener = listener;
    }

    public void setOnInfoListener(OnInfoListener listener) {
        mOnInfoListener = listener;
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        mOnCompletionListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        mOnErrorListener = listener;
    }

    public void setDataSource(UrlSource source) {
        stop();
        mUri = source.getUri();
        mDuration = -1;
    }

    /** Opens the source on the main looper, then reports prepared or the error. */
    public void prepare() {
        mHandler.post(() -> {
            try {
                mDuration = readDuration(mUri);
            } catch (IOException | RuntimeException e) {
                mOnErrorListener.onError(new ErrorInfo(ErrorCode.ERROR_LOADING_SOURCE, "cannot open " + mUri + ": " + e.getMessage()));
                return;
            }
            mOnPreparedListener.onPrepared();
            if (mPlaying) {
                play();
            }
        });
    }

    public long getDuration() {
        return mDuration;
    }

    public void setSpeed(float speed) {
        mSpeed = speed;
    }

    public void start() {
        mPlaying = true;
        if (mDuration >= 0) {
            play();
        }
    }

    public void pause() {
        mPlaying = false;
        mHandler.removeCallbacks(mTick);
    }

    public void stop() {
        pause();
        mPosition = 0;
        mRendered = false;
    }

    private void play() {
        if (mPosition >= mDuration) {
            mPosition = 0;
        }
        if (!mRendered) {
            mRendered = true;
            mOnRenderingStartListener.onRenderingStart();
        }
        mHandler.removeCallbacks(mTick);
        mHandler.postDelayed(mTick, TICK_MS);
    }

    private void tick() {
        // Each tick moves the position by one second times the speed, capped at the duration. At
        // speed 2 a 5000 ms clip reports 2000, 4000 and 5000, then completes.
        mPosition = Math.min(mDuration, mPosition + (long) (TICK_MS * mSpeed));
        mOnInfoListener.onInfo(new InfoBean(InfoCode.CurrentPosition, mPosition));
        if (mPosition < mDuration) {
            mHandler.postDelayed(mTick, TICK_MS);
        } else {
            mPlaying = false;
            mOnCompletionListener.onCompletion();
        }
    }

    /** The movie's duration in milliseconds, from the 'mvhd' box inside 'moov'. */
    static long readDuration(String uri) throws IOException {
        File file = new File(uri.startsWith("file:") ? URI.create(uri).getPath() : uri);
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            long pos = 0;
            long end = in.length();
            while (pos + 8 <= end) {
                in.seek(pos);
                long size = in.readInt() & 0xFFFFFFFFL;
                String type = new String(new byte[]{in.readByte(), in.readByte(), in.readByte(), in.readByte()}, "ISO-8859-1");
                if (type.equals("moov")) {
                    // Entering moov narrows the scan to its child boxes; any other box is skipped
                    // whole by its size.
                    end = pos + size;
                    pos += 8;
                    continue;
                }
                if (type.equals("mvhd")) {
                    int version = in.readUnsignedByte();
                    // Skips the flags and the creation and modification times, 4 bytes each in
                    // version 0 and 8 in version 1, to reach the timescale. A duration of 5000 at
                    // timescale 1000 gives 5000 ms.
                    in.skipBytes(3 + (version == 1 ? 16 : 8));
                    long timescale = in.readInt() & 0xFFFFFFFFL;
                    long duration = version == 1 ? in.readLong() : in.readInt() & 0xFFFFFFFFL;
                    return duration * 1000 / timescale;
                }
                if (size < 8) {
                    break;
                }
                pos += size;
            }
        }
        throw new IOException("no 'mvhd' box");
    }
}
