/*
 * Tests the app's Data Matrix reader on images drawn in the test. image() encodes text with
 * ZXing's DataMatrixWriter, scales each module to 5 px and surrounds it with a white border. It
 * wraps the result in a HybridBinarizer bitmap. The tests cover full detection with a wide border,
 * the PURE_BARCODE path, and a blank image that must throw NotFoundException.
 */
package com.wellavan.dhcloud.module.thirdpart.zbar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.NotFoundException;
import com.google.zxing.Result;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.GlobalHistogramBinarizer;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.datamatrix.DataMatrixWriter;
import com.google.zxing.RGBLuminanceSource;

import org.junit.Test;

import java.util.Collections;

import app.barcode.DataMatrixReader;

/** The app's Data Matrix reader on images made here. */
public class DataMatrixReaderTest {

    /** A white image with the symbol drawn at scale 5, offset by a border. */
    private static BinaryBitmap image(String text, int border) {
        // Width and height 0 let the writer return the symbol at its own size, one cell per
        // module.
        BitMatrix symbol = new DataMatrixWriter().encode(text, BarcodeFormat.DATA_MATRIX, 0, 0);
        int scale = 5;
        // For example, a 12-module-wide symbol with border 40 gives 12 × 5 + 80 = 140 px.
        int w = symbol.getWidth() * scale + 2 * border;
        int h = symbol.getHeight() * scale + 2 * border;
        int[] pixels = new int[w * h];
        // Every pixel starts opaque white, so only set modules get painted black.
        java.util.Arrays.fill(pixels, 0xFFFFFFFF);
        for (int y = 0; y < symbol.getHeight() * scale; y++) {
            for (int x = 0; x < symbol.getWidth() * scale; x++) {
                // Integer division maps each 5 × 5 pixel block back to one module.
                if (symbol.get(x / scale, y / scale)) {
                    // The border is added on both axes, so the symbol sits centred in the quiet
                    // zone.
                    pixels[(y + border) * w + x + border] = 0xFF000000;
                }
            }
        }
        return new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels)));
    }

    @Test
    public void decodesDataMatrixFoundInImage() throws Exception {
        // The 40 px border leaves a wide quiet zone for the reader to find the symbol in.
        Result result = new DataMatrixReader().decode(image("LOT-2026-0042", 40));
        assertEquals("LOT-2026-0042", result.getText());
        assertEquals(BarcodeFormat.DATA_MATRIX, result.getBarcodeFormat());
    }

    @Test
    public void decodesPureSymbolWithoutDetection() throws Exception {
        // With PURE_BARCODE the reader assumes the image holds only the symbol, and the result has
        // no result points.
        Result result = new DataMatrixReader().decode(image("SKU 88", 10),
                Collections.singletonMap(DecodeHintType.PURE_BARCODE, Boolean.TRUE));
        assertEquals("SKU 88", result.getText());
        assertEquals(0, result.getResultPoints().length);
    }

    @Test(expected = NotFoundException.class)
    public void blankPureImageIsNotFound() throws Exception {
        int[] white = new int[50 * 50];
        java.util.Arrays.fill(white, 0xFFFFFFFF);
        // An all-white 50 × 50 image with the pure hint must end in NotFoundException.
        new DataMatrixReader().decode(new BinaryBitmap(new GlobalHistogramBinarizer(new RGBLuminanceSource(50, 50, white))),
                Collections.singletonMap(DecodeHintType.PURE_BARCODE, Boolean.TRUE));
    }
}
