// Stand-in for the outside Baidu location SDK com.baidu.location: BDLocation, one position fix in
// the coordinate type the LocationClientOption asked for.
package com.baidu.location;

public class BDLocation {
    /** A fix from the satellite (GPS) provider. */
    public static final int TypeGpsLocation = 61;
    /** A fix from the network (or any other non-GPS) provider. */
    public static final int TypeNetWorkLocation = 161;

    private double latitude;
    private double longitude;
    private int locType;
    private String coorType;
    private String addrStr;

    public BDLocation() {
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public int getLocType() {
        return locType;
    }

    public void setLocType(int locType) {
        this.locType = locType;
    }

    /** "bd09ll", "gcj02" or "wgs84". */
    public String getCoorType() {
        return coorType;
    }

    public void setCoorType(String coorType) {
        this.coorType = coorType;
    }

    /** The address of the fix when the option asked for one and the device could name it, else null. */
    public String getAddrStr() {
        return addrStr;
    }

    public void setAddrStr(String addrStr) {
        this.addrStr = addrStr;
    }
}
