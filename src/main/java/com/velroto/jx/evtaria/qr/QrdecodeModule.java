/*
 * Exposes a React Native method that takes a base64-encoded image, turns it into a bitmap, runs ML
 * Kit barcode scanning on it and settles the JavaScript promise with a barcode's raw value or a
 * rejection. decode drives the flow and hands conversion to decodeBase64ToInputImage, whose null
 * return marks a bad image. Scan results arrive later on the task listeners, so the promise is
 * settled there rather than when decode returns.
 */
package com.velroto.jx.evtaria.qr;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import androidx.annotation.NonNull;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.mlkit.vision.barcode.BarcodeScanner;
import com.google.mlkit.vision.barcode.BarcodeScanning;
import com.google.mlkit.vision.barcode.common.Barcode;
import com.google.mlkit.vision.common.InputImage;

import java.util.List;

public class QrdecodeModule extends ReactContextBaseJavaModule {
    public QrdecodeModule(ReactApplicationContext context){
        super(context);
    }
    @ReactMethod
    public void decode(String data, final Promise promise) {
        // This catch only sees exceptions thrown while starting the work; errors inside the scan
        // reach the failure listener instead.
        try {
            InputImage image;
            image = decodeBase64ToInputImage(data);
            if (image == null){
                promise.reject("未识别到二维码");
            }else {
                BarcodeScanner scanner = BarcodeScanning.getClient();
                scanner.process(image)
                        .addOnSuccessListener(new OnSuccessListener<List<Barcode>>() {
                            @Override
                            public void onSuccess(List<Barcode> barcodes) {
                                if (barcodes.isEmpty()){
                                    promise.reject("未识别到二维码");
                                }else {
                                    // Only URL and TEXT barcodes count, and a later match
                                    // overwrites an earlier one: for [TEXT "a", URL "b"] the
                                    // result is "b". If no barcode has either type, the promise
                                    // resolves with the empty string.
                                    String resValue = "";
                                    for (int i = 0; i < barcodes.size(); i++) {
                                        Barcode barcode = barcodes.get(i);
                                        if (barcode.getValueType() == Barcode.TYPE_URL) {
                                            resValue = barcode.getRawValue();
                                        } else if (barcode.getValueType() == Barcode.TYPE_TEXT) {
                                            resValue = barcode.getRawValue();
                                        }
                                    }
                                    scanner.close();
                                    promise.resolve(resValue);
                                }
                            }
                        })
                        .addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(@NonNull Exception e) {
                                // Task failed with an exception
                                scanner.close();
                                // The exception object itself is passed on, so JavaScript receives
                                // its message.
                                promise.reject(e);
                            }
                        });
            }
        } catch (Exception ex){
            promise.reject(ex);
        }
    }



    public InputImage decodeBase64ToInputImage(String base64) {
        try {
            // Base64.decode throws IllegalArgumentException on malformed input, which the catch
            // below turns into a null return.
            byte[] decodedBytes = Base64.decode(base64, Base64.DEFAULT);
            Bitmap bitmap = BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);
            // Rotation 0 means the bitmap is scanned as it is, with no rotation applied.
            return InputImage.fromBitmap(bitmap, 0);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public String getName() {
        // JavaScript looks the module up under this name, not under the class name.
        return "QrdecodeManager";
    }
}
