package rowe.common_components.interfaces;

/**
 * Size (pixels) and resolution (dpi) of the image on the server; the raw size is before rotation and cut-out.
 */
public class ImageInfo {
    public int width;
    public int height;
    public int width_raw;
    public int height_raw;
    public int x_res;
    public int y_res;
}
