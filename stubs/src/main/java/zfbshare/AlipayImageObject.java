/*
 * Stand-in for the Alipay share SDK: an image to share.
 */
package zfbshare;

import android.graphics.Bitmap;

public class AlipayImageObject {

    public final Bitmap bitmap;

    public AlipayImageObject(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
