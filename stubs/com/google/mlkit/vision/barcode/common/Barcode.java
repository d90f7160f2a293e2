// Stand-in for ML Kit's Barcode: a code found in an image, its text and the kind of its value.
package com.google.mlkit.vision.barcode.common;

public class Barcode {
    public static final int TYPE_UNKNOWN = 0;
    public static final int TYPE_TEXT = 7;
    public static final int TYPE_URL = 8;

    private final String mRawValue;
    private final int mValueType;

    public Barcode(String rawValue, int valueType) {
        mRawValue = rawValue;
        mValueType = valueType;
    }

    public String getRawValue() {
        return mRawValue;
    }

    public int getValueType() {
        return mValueType;
    }
}
