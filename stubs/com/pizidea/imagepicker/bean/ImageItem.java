// Stand-in for the outside library com.pizidea.imagepicker: ImageItem, one picked or captured image.
package com.pizidea.imagepicker.bean;

public class ImageItem {
    /** Absolute file path of the image. */
    public String path;
    public String name;
    /** Time the image was taken or added, in milliseconds; -1 when unknown. */
    public long time;

    public ImageItem(String path, String name, long time) {
        this.path = path;
        this.name = name;
        this.time = time;
    }
}
