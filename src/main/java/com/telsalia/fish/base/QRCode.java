/*
 * Turns text into a black-and-white QR bitmap, overlays one bitmap on a copy of another, and reads
 * QR text back from a bitmap's pixels. Encoding goes through ZXing's QRCodeWriter into a BitMatrix
 * that is then copied pixel by pixel. Decoding feeds the ARGB pixels through a luminance source
 * and a hybrid binarizer into MultiFormatReader.
 */
package com.telsalia.fish.base;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.HashMap;
import java.util.Map;

public class QRCode {

    // 内容为空或无法编码时返回 null
    public static Bitmap createQRCodeBitmap(String content, int width, int height) {
        try {
            Map<EncodeHintType, Object> hints = new HashMap<>();
            hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
            hints.put(EncodeHintType.MARGIN, 1);
            // Margin 1 keeps a one-module quiet zone, and the writer scales the matrix to the
            // requested width and height, so the loops below can read every (x, y) in that range.
            BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints);
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    // Row-major index: for width 200, the pixel at x=5, y=2 lands at 2*200+5 =
                    // 405.
                    pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            return bitmap;
        } catch (Exception e) {
            return null;
        }
    }

    public static Bitmap mergeBitmap(Bitmap background, Bitmap front, int left, int top) {
        // Draws on a mutable ARGB copy, so the background bitmap itself is left unchanged; the
        // top-left corner of front goes at (left, top).
        Bitmap result = background.copy(Bitmap.Config.ARGB_8888, true);
        new Canvas(result).drawBitmap(front, left, top, null);
        return result;
    }

    // 识别图片中的二维码，没有则返回 null
    public static String identifyQRCode(Context context, Bitmap bitmap) {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        try {
            return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels)))).getText();
        } catch (NotFoundException e) {
            return null;
        }
    }
}
