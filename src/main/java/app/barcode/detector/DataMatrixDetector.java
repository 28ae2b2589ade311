package app.barcode.detector;

import com.google.zxing.NotFoundException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.DetectorResult;
import com.google.zxing.datamatrix.detector.Detector;

/**
 * Finds a Data Matrix symbol in a black-and-white image and samples its modules, using ZXing's
 * Data Matrix detector.
 */
public final class DataMatrixDetector {

    private final Detector detector;

    public DataMatrixDetector(BitMatrix image) throws NotFoundException {
        detector = new Detector(image);
    }

    public DetectorResult detect() throws NotFoundException {
        return detector.detect();
    }
}
