package model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * What the image preview shows: the image paths or URLs, the one to open at (index) and the
 * current image's name.
 */
public class ImagePreviewParams implements Serializable {
    private ArrayList<String> imageList = new ArrayList<>();
    private String current = "";
    private int index;

    public ArrayList<String> getImageList() {
        return imageList;
    }

    public void setImageList(ArrayList<String> imageList) {
        this.imageList = imageList;
    }

    public String getCurrent() {
        return current;
    }

    public void setCurrent(String current) {
        this.current = current;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
