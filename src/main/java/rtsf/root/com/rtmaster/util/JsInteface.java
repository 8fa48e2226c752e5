/*
 * Holds the latest latitude and longitude in static volatile fields, so any thread reads the most
 * recent write of each.
 */
package rtsf.root.com.rtmaster.util;

/**
 * 保存最近一次定位的位置。
 */
public class JsInteface {
    public static volatile double lat;
    public static volatile double lng;

    public static void putLocation(double latitude, double longitude) {
        lat = latitude;
        lng = longitude;
    }
}
