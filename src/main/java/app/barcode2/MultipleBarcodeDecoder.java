/*
 * Declares decoders that find several barcodes in one bitmap and return every result, optionally
 * steered by decode hints, or throw NotFoundException.
 */
package app.barcode2;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.NotFoundException;
import com.google.zxing.Result;

import java.util.Map;

public abstract interface MultipleBarcodeDecoder
{
  public abstract Result[] decodeMultiple(BinaryBitmap image)
    throws NotFoundException;
  
  public abstract Result[] decodeMultiple(BinaryBitmap image, Map<DecodeHintType, ?> hints)
    throws NotFoundException;
}
