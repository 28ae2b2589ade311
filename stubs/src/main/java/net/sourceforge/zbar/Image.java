// Stand-in for ZBar's Java binding (net.sourceforge.zbar): an image to scan. Only the "Y800"
// (8-bit grey) format that the app hands in is supported.
package net.sourceforge.zbar;

public class Image {
    private final int width;
    private final int height;
    private final String format;
    private byte[] data;
    private int cropX;
    private int cropY;
    private int cropWidth;
    private int cropHeight;

    public Image(int width, int height, String format) {
        this.width = width;
        this.height = height;
        this.format = format;
        this.cropWidth = width;
        this.cropHeight = height;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public byte[] getData() {
        return data;
    }

    public void setCrop(int x, int y, int w, int h) {
        // ZBar clips the crop to the image.
        cropX = Math.max(0, Math.min(x, width));
        cropY = Math.max(0, Math.min(y, height));
        cropWidth = Math.max(0, Math.min(w, width - cropX));
        cropHeight = Math.max(0, Math.min(h, height - cropY));
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public String getFormat() {
        return format;
    }

    int getCropX() {
        return cropX;
    }

    int getCropY() {
        return cropY;
    }

    int getCropWidth() {
        return cropWidth;
    }

    int getCropHeight() {
        return cropHeight;
    }
}
