/*
 * Builds printer command bytes in memory and, for the Print_* calls, hands them to
 * DHApplication.printManager. Receipt text, CODE128 barcodes and raster images use ESC/POS; label
 * builds one TSPL job whose entries are stacked downwards by a running y position in dots.
 * rasterBits packs pixels to one bit each for both formats, with the bit meaning dark for ESC/POS
 * and light for TSPL. qrCode draws QR codes with ZXing so they can be sent as TSPL bitmaps.
 */
package com.wellavan.dhcloud.common.print;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.wellavan.dhcloud.app.DHApplication;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Printer command bytes: ESC/POS for receipts (text with modes, CODE128 barcode, raster image)
 * and TSPL for labels (text, barcode, QR code drawn with ZXing, images). The Print_* calls send
 * to the connected printer (DHApplication.printManager).
 */
public class ReceiptPrinter {
    /**
     * Command prefix bytes of ESC/POS.
     */
    private static final byte ESC = 0x1B, GS = 0x1D;

    public static void Print_BMP(Bitmap bitmap) {
        // Nothing is printed, and no error raised, when no printer manager is set.
        if (DHApplication.printManager != null) {
            DHApplication.printManager.write(raster(bitmap));
        }
    }

    public static void Print_barcode(String content) {
        if (DHApplication.printManager != null) {
            DHApplication.printManager.write(barcode(content));
        }
    }

    /** Black where the pixel's grey level is below the threshold (0..255), white elsewhere. */
    public static Bitmap convertToBMW(Bitmap source, int threshold) {
        int width = source.getWidth(), height = source.getHeight();
        int[] pixels = new int[width * height];
        source.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            // Weighted grey level: pure red (255, 0, 0) gives 76, so at threshold 128 it turns
            // black; fully transparent pixels always turn white.
            int grey = (int) (Color.red(p) * 0.3 + Color.green(p) * 0.59 + Color.blue(p) * 0.11);
            pixels[i] = Color.alpha(p) > 0 && grey < threshold ? Color.BLACK : Color.WHITE;
        }
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        return result;
    }

    static byte[] text(String text, String charset, boolean bold, String align, boolean doubleSize, String underline) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // ESC a sets alignment (0 left, 1 centre, 2 right; any other value means left), ESC E
        // bold, ESC - underline, and GS ! 0x11 doubles both width and height.
        out.write(ESC); out.write('a'); out.write("1".equals(align) ? 1 : "2".equals(align) ? 2 : 0);
        out.write(ESC); out.write('E'); out.write(bold ? 1 : 0);
        out.write(ESC); out.write('-'); out.write("1".equals(underline) ? 1 : 0);
        out.write(GS); out.write('!'); out.write(doubleSize ? 0x11 : 0);
        // The charset name must be supported, or Charset.forName throws before any byte is sent.
        byte[] body = text.getBytes(Charset.forName(charset));
        out.write(body, 0, body.length);
        // back to plain, left-aligned text for what follows
        out.write(ESC); out.write('E'); out.write(0);
        out.write(ESC); out.write('-'); out.write(0);
        out.write(GS); out.write('!'); out.write(0);
        out.write(ESC); out.write('a'); out.write(0);
        return out.toByteArray();
    }

    /** CODE128 (code set B) with the readable text below, then a line feed. */
    static byte[] barcode(String content) {
        // Trimmed and encoded as ASCII, so characters outside ASCII are replaced by '?'.
        byte[] data = content.trim().getBytes(Charset.forName("US-ASCII"));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(ESC); out.write('a'); out.write(1);
        // GS h sets the bar height to 80 dots, GS w the module width to 2, and GS H 2 prints the
        // readable text below the bars.
        out.write(GS); out.write('h'); out.write(80);
        out.write(GS); out.write('w'); out.write(2);
        out.write(GS); out.write('H'); out.write(2);
        // GS k with 73 selects CODE128; the count, written as one byte, covers the two code-set
        // bytes plus the data, so "ABC" gives 5.
        out.write(GS); out.write('k'); out.write(73); out.write(data.length + 2);
        out.write('{'); out.write('B');
        out.write(data, 0, data.length);
        out.write('\n');
        out.write(ESC); out.write('a'); out.write(0);
        return out.toByteArray();
    }

    /** GS v 0: one bit per pixel, set for dark pixels, rows padded to whole bytes. */
    static byte[] raster(Bitmap bitmap) {
        // Rows are rounded up to whole bytes: a width of 10 pixels needs 2 bytes per row.
        int width = bitmap.getWidth(), height = bitmap.getHeight(), rowBytes = (width + 7) / 8;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // GS v 0 in normal mode (0), then width in bytes and height in dots, each as a low byte
        // then a high byte.
        out.write(GS); out.write('v'); out.write('0'); out.write(0);
        out.write(rowBytes & 0xFF); out.write(rowBytes >> 8 & 0xFF);
        out.write(height & 0xFF); out.write(height >> 8 & 0xFF);
        byte[] bits = rasterBits(bitmap, rowBytes, true);
        out.write(bits, 0, bits.length);
        out.write('\n');
        return out.toByteArray();
    }

    private static byte[] rasterBits(Bitmap bitmap, int rowBytes, boolean darkIsSet) {
        int width = bitmap.getWidth(), height = bitmap.getHeight();
        byte[] bits = new byte[rowBytes * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int p = bitmap.getPixel(x, y);
                // A pixel is dark when it is not fully transparent and the mean of its red, green
                // and blue is below 128.
                boolean dark = Color.alpha(p) > 0 && (Color.red(p) + Color.green(p) + Color.blue(p)) / 3 < 128;
                if (dark == darkIsSet) {
                    // Bits run from the high bit: x = 0 sets 0x80 of its row's first byte, x = 9
                    // sets 0x40 of the second.
                    bits[y * rowBytes + x / 8] |= (byte) (0x80 >> (x % 8));
                }
            }
        }
        return bits;
    }

    /** One TSPL label; entries are laid out from the top, each on its own band. */
    static byte[] label(ArrayList<Object> items, String charset, String widthMm, String heightMm, int dpi) {
        Charset cs = Charset.forName(charset);
        // At 203 dpi this is about 7.99 dots per mm, so the 2 mm margin is 15 dots and a 50 mm
        // width 399 dots.
        double dotsPerMm = dpi / 25.4;
        // Only the width is parsed, falling back to 50 mm; the height is sent as given in SIZE and
        // y is never checked against it.
        int width = (int) (parse(widthMm, 50) * dotsPerMm);
        int margin = (int) (2 * dotsPerMm), y = margin;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        write(out, "SIZE " + widthMm + " mm," + heightMm + " mm\r\nGAP 2 mm,0 mm\r\nCLS\r\n", cs);
        for (Object item : items) {
            if (item instanceof Bitmap) {
                Bitmap bitmap = (Bitmap) item;
                y = bitmapCommand(out, bitmap, margin, y);
                continue;
            }
            String entry = String.valueOf(item);
            if (entry.startsWith("BARCODE:")) {
                // A 10 mm CODE128 bar with readable text, no rotation and narrow and wide bars of
                // 2, then a 4 mm gap below it.
                int height = (int) (10 * dotsPerMm);
                write(out, "BARCODE " + margin + "," + y + ",\"128\"," + height + ",1,0,2,2,\"" + quote(entry.substring(8)) + "\"\r\n", cs);
                y += height + (int) (4 * dotsPerMm);
            } else if (entry.startsWith("QRCODE:")) {
                // The QR side is at most 25 mm and never wider than the label width minus both
                // margins.
                y = bitmapCommand(out, qrCode(entry.substring(7), Math.min(width - 2 * margin, (int) (25 * dotsPerMm))), margin, y);
            } else {
                String text = entry.startsWith("TEXT:") ? entry.substring(5) : entry;
                // Each non-blank line becomes its own TEXT command, 30 dots below the previous
                // one; blank lines take no space.
                for (String line : text.split("\n")) {
                    if (line.trim().isEmpty()) {
                        continue;
                    }
                    write(out, "TEXT " + margin + "," + y + ",\"TSS24.BF2\",0,1,1,\"" + quote(line) + "\"\r\n", cs);
                    y += 30;
                }
            }
        }
        // Prints one set of one copy, ending the job.
        write(out, "PRINT 1,1\r\n", cs);
        return out.toByteArray();
    }

    private static int bitmapCommand(ByteArrayOutputStream out, Bitmap bitmap, int x, int y) {
        // Same row rounding as the ESC/POS raster: width in whole bytes.
        int rowBytes = (bitmap.getWidth() + 7) / 8;
        write(out, "BITMAP " + x + "," + y + "," + rowBytes + "," + bitmap.getHeight() + ",0,", Charset.forName("US-ASCII"));
        // TSPL bitmaps print the cleared bits
        byte[] bits = rasterBits(bitmap, rowBytes, false);
        out.write(bits, 0, bits.length);
        write(out, "\r\n", Charset.forName("US-ASCII"));
        // The next entry starts 8 dots below the bitmap.
        return y + bitmap.getHeight() + 8;
    }

    static Bitmap qrCode(String content, int size) {
        try {
            Map<EncodeHintType, Object> hints = new HashMap<>();
            hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
            // A margin of 0 drops the quiet zone, so the bitmap holds only the code, scaled by
            // ZXing to the requested size.
            hints.put(EncodeHintType.MARGIN, 0);
            BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, size, size, hints);
            Bitmap bitmap = Bitmap.createBitmap(matrix.getWidth(), matrix.getHeight(), Bitmap.Config.ARGB_8888);
            for (int y = 0; y < matrix.getHeight(); y++) {
                for (int x = 0; x < matrix.getWidth(); x++) {
                    bitmap.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
                }
            }
            return bitmap;
        } catch (WriterException e) {
            // Encoding failure is rethrown unchecked and ends the whole label build.
            throw new IllegalArgumentException(e);
        }
    }

    private static String quote(String s) {
        // Each double quote is replaced by TSPL's escaped form so it does not end the quoted
        // string in the command.
        return s.replace("\"", "\\[\"]");
    }

    private static double parse(String s, double fallback) {
        try {
            // Null, empty or non-numeric text all give the fallback.
            return Double.parseDouble(s.trim());
        } catch (Exception e) {
            return fallback;
        }
    }

    private static void write(ByteArrayOutputStream out, String s, Charset cs) {
        // The whole command string is encoded with the given charset before being appended.
        byte[] b = s.getBytes(cs);
        out.write(b, 0, b.length);
    }
}
