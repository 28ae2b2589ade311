// Stand-in for ZBar's Java binding (net.sourceforge.zbar), whose native library does not run on
// this host. Scanning is real: the cropped grey image is handed to ZXing, which decodes the
// barcode and QR formats ZBar reads.
package net.sourceforge.zbar;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public class ImageScanner {
    private final Map<Integer, Integer> config = new java.util.HashMap<>();
    private List<Symbol> results = new ArrayList<>();

    public ImageScanner() {
    }

    public void setConfig(int symbology, int config, int value) {
        this.config.put(config, value);
    }

    /** Scans the image and returns the number of symbols found (0 when none). */
    public int scanImage(Image image) {
        results = new ArrayList<>();
        byte[] data = image.getData();
        if (data == null || !"Y800".equals(image.getFormat()) || image.getCropWidth() <= 0
                || image.getCropHeight() <= 0) {
            return 0;
        }
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, image.getWidth(),
                image.getHeight(), image.getCropX(), image.getCropY(), image.getCropWidth(),
                image.getCropHeight(), false);
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        try {
            Result result = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source)), hints);
            results.add(new Symbol(result.getText(), result.getBarcodeFormat().name()));
        } catch (NotFoundException e) {
            return 0;
        }
        return results.size();
    }

    public SymbolSet getResults() {
        return new SymbolSet(results);
    }
}
