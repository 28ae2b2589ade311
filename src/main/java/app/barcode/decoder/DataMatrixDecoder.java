package app.barcode.decoder;

import com.google.zxing.ChecksumException;
import com.google.zxing.FormatException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.DecoderResult;
import com.google.zxing.datamatrix.decoder.Decoder;

/**
 * Decodes the bits of a Data Matrix symbol (error correction and data modes) by handing them to
 * ZXing's Data Matrix decoder.
 */
public final class DataMatrixDecoder {

    private final Decoder decoder = new Decoder();

    public DecoderResult decode(BitMatrix bits) throws FormatException, ChecksumException {
        return decoder.decode(bits);
    }
}
