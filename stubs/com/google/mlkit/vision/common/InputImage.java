// Stand-in for ML Kit's InputImage: the image that a scanner reads.
package com.google.mlkit.vision.common;

import android.graphics.Bitmap;

import java.util.Objects;

public class InputImage {
    private final Bitmap mBitmap;

    private InputImage(Bitmap bitmap) {
        mBitmap = bitmap;
    }

    /** Refuses a null bitmap by throwing. */
    public static InputImage fromBitmap(Bitmap bitmap, int rotationDegrees) {
        return new InputImage(Objects.requireNonNull(bitmap, "bitmap"));
    }

    public Bitmap getBitmapInternal() {
        return mBitmap;
    }
}
