package app.photo;

/**
 * One photo of the device's media store: its id, file path and title. The album grid and the
 * picker's selection work with these.
 */
public class PhotoInfo {
    private String image_id;
    private String path;
    private String name;

    public String getImage_id() {
        return image_id;
    }

    public void setImage_id(String image_id) {
        this.image_id = image_id;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
