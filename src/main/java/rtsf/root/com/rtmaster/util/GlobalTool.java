/*
 * Converts a Baidu BD-09 coordinate to WGS-84 in two stages. It first removes the BD-09 offset to
 * get GCJ-02. Then, only inside a latitude/longitude box roughly around China, it subtracts an
 * approximate GCJ-02 shift computed by transformLat and transformLng. The result is a new
 * BDLocation that carries only latitude and longitude.
 */
package rtsf.root.com.rtmaster.util;

import com.baidu.location.BDLocation;

public class GlobalTool {
    /**
     * Scales coordinates into the angle used by the small BD-09 sine and cosine correction terms.
     */
    private static final double X_PI = Math.PI * 3000.0 / 180.0;
    /**
     * These are the semi-major axis in metres and the eccentricity squared of the Krasovsky 1940
     * ellipsoid, used to turn the shift into degrees.
     */
    private static final double A = 6378245.0;
    private static final double EE = 0.00669342162296594323;

    /**
     * 百度坐标(BD-09)转GPS坐标(WGS-84)：BD-09 -> GCJ-02 -> WGS-84。
     */
    public static BDLocation BAIDU_to_WGS84(BDLocation bdLocation) {
        // Subtracts the fixed BD-09 offset; the polar step that follows undoes BD-09's small
        // radius and angle perturbation.
        double x = bdLocation.getLongitude() - 0.0065;
        double y = bdLocation.getLatitude() - 0.006;
        double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * X_PI);
        double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * X_PI);
        double gcjLng = z * Math.cos(theta);
        double gcjLat = z * Math.sin(theta);

        double wgsLat = gcjLat;
        double wgsLng = gcjLng;
        // Outside this box the GCJ-02 value is returned unchanged as WGS-84.
        if (gcjLng >= 72.004 && gcjLng <= 137.8347 && gcjLat >= 0.8293 && gcjLat <= 55.8271) {
            // The shift is evaluated once at the GCJ-02 point rather than iterated, so the inverse
            // is approximate.
            double dLat = transformLat(gcjLng - 105.0, gcjLat - 35.0);
            double dLng = transformLng(gcjLng - 105.0, gcjLat - 35.0);
            double radLat = gcjLat / 180.0 * Math.PI;
            double magic = Math.sin(radLat);
            magic = 1 - EE * magic * magic;
            double sqrtMagic = Math.sqrt(magic);
            // Converts the shift to degrees: latitude uses the meridian radius of curvature, and
            // longitude uses the parallel radius scaled by cos(latitude).
            dLat = (dLat * 180.0) / ((A * (1 - EE)) / (magic * sqrtMagic) * Math.PI);
            dLng = (dLng * 180.0) / (A / sqrtMagic * Math.cos(radLat) * Math.PI);
            wgsLat = gcjLat - dLat;
            wgsLng = gcjLng - dLng;
        }
        // Other fields of the input, such as accuracy or time, are not copied into the result.
        BDLocation location = new BDLocation();
        location.setLatitude(wgsLat);
        location.setLongitude(wgsLng);
        return location;
    }

    private static double transformLat(double x, double y) {
        double ret = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x));
        ret += (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(y * Math.PI) + 40.0 * Math.sin(y / 3.0 * Math.PI)) * 2.0 / 3.0;
        ret += (160.0 * Math.sin(y / 12.0 * Math.PI) + 320 * Math.sin(y * Math.PI / 30.0)) * 2.0 / 3.0;
        return ret;
    }

    private static double transformLng(double x, double y) {
        double ret = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x));
        ret += (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(x * Math.PI) + 40.0 * Math.sin(x / 3.0 * Math.PI)) * 2.0 / 3.0;
        ret += (150.0 * Math.sin(x / 12.0 * Math.PI) + 300.0 * Math.sin(x / 30.0 * Math.PI)) * 2.0 / 3.0;
        return ret;
    }
}
