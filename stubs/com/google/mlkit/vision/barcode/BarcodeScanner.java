// Replacement for ML Kit's BarcodeScanner, whose native scanner can't run here: it hands the image's
// pixels to ZXing, and ZXing's result parser tells a URL from a text.
package com.google.mlkit.vision.barcode;

import android.graphics.Bitmap;

import com.google.android.gms.tasks.Task;
import com.google.mlkit.vision.barcode.common.Barcode;
import com.google.mlkit.vision.common.InputImage;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.client.result.ParsedResultType;
import com.google.zxing.client.result.ResultParser;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.multi.GenericMultipleBarcodeReader;

import java.util.ArrayList;
import java.util.List;

public class BarcodeScanner {
    /**
     * Scans on the calling thread and returns a finished task, where ML Kit scans in the
     * background.
     */
    public Task<List<Barcode>> process(InputImage image) {
        List<Barcode> barcodes = new ArrayList<>();
        try {
            Bitmap bitmap = image.getBitmapInternal();
            int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
            bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
            BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(
                    new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)));
            for (Result result : new GenericMultipleBarcodeReader(new MultiFormatReader()).decodeMultiple(binaryBitmap)) {
                ParsedResultType type = ResultParser.parseResult(result).getType();
                // Other ZXing kinds, such as email or Wi-Fi, become unknown, where ML Kit types
                // them.
                barcodes.add(new Barcode(result.getText(), type == ParsedResultType.URI ? Barcode.TYPE_URL
                        : type == ParsedResultType.TEXT ? Barcode.TYPE_TEXT : Barcode.TYPE_UNKNOWN));
            }
        } catch (NotFoundException e) {
            // No code in the image: an empty list.
        } catch (Exception e) {
            return new Task<>(null, e);
        }
        return new Task<>(barcodes, null);
    }

    public void close() {
    }
}
