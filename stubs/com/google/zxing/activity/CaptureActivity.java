/*
 * Stand-in for the camera QR scanner, which needs a device: the frame that the camera would see is read
 * from the image file named by the system property "cyz.capture.frame". It decodes the QR code in it and
 * finishes with result code 0xa1 and the text as extra "qr_scan_result", or with RESULT_CANCELED when
 * there is no readable code.
 */
package com.google.zxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

public class CaptureActivity extends Activity {

    public static final String FRAME_PROPERTY = "cyz.capture.frame";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String path = System.getProperty(FRAME_PROPERTY);
        Bitmap frame = path == null ? null : BitmapFactory.decodeFile(path);
        setResult(RESULT_CANCELED);
        if (frame != null) {
            int width = frame.getWidth();
            int height = frame.getHeight();
            int[] pixels = new int[width * height];
            frame.getPixels(pixels, 0, width, 0, 0, width, height);
            try {
                String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                        new RGBLuminanceSource(width, height, pixels)))).getText();
                setResult(0xa1, new Intent().putExtra("qr_scan_result", text));
            } catch (ReaderException e) {
                // no readable code in the frame
            }
        }
        finish();
    }
}
