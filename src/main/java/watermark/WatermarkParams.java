package watermark;

import java.io.Serializable;

/**
 * Watermark options handed to the camera screen: enable stamps each photo with the place, time
 * and device.
 */
public class WatermarkParams implements Serializable {
    public boolean enable;
}
