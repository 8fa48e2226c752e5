// Stand-in for the outside Baidu location SDK com.baidu.location: LocationClient. A device stand-in:
// while started it reports the newest position Android's LocationManager holds (last known location
// of the providers the option allows), converted from WGS-84 to the option's coordinate type, to the
// registered listeners on the main thread, every scanSpan ms (the first report too comes after one
// scan, as a real client's does); nothing is reported while no position is known.
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LocationClient {
    private static final int RETRY_MS = 1000;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started = false;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (!started) {
                return;
            }
            BDLocation location = locate();
            // With no known position this stub calls no listener at all; the real Baidu client
            // still calls onReceiveLocation, with a failure locType in the BDLocation, so code
            // that waits for such an error call never sees one here.
            if (location != null) {
                for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
                    listener.onReceiveLocation(location);
                }
            }
            if (!started) {
                return;
            }
            if (option.locationNotify && location != null
                    && location.getLocType() == BDLocation.TypeGpsLocation) {
                handler.postDelayed(this, RETRY_MS);
            } else if (option.scanSpan >= 1000) {
                handler.postDelayed(this, option.scanSpan);
            } else if (location == null) {
                // Locating once: tried again until a position is known.
                handler.postDelayed(this, RETRY_MS);
            } else {
                started = false;
            }
        }
    };

    public LocationClient(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public LocationClientOption getLocOption() {
        return option;
    }

    public void registerLocationListener(BDLocationListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /** Starts reporting; the first attempt runs on the main looper after one scan (scanSpan, at least 1 s). */
    public void start() {
        if (!started) {
            started = true;
            handler.postDelayed(tick, Math.max(option.scanSpan, RETRY_MS));
        }
    }

    public void stop() {
        started = false;
        handler.removeCallbacks(tick);
    }

    public boolean isStarted() {
        return started;
    }

    private BDLocation locate() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return null;
        }
        boolean gpsAllowed = option.openGps
                && option.locationMode != LocationClientOption.LocationMode.Battery_Saving;
        boolean networkAllowed = option.locationMode != LocationClientOption.LocationMode.Device_Sensors;
        Location best = null;
        // Positions come only from the last known locations Android's providers already cache, so
        // this stub never starts a fresh fix; the real Baidu client runs its own positioning
        // (satellite, Wi-Fi and cell through its location service) to get one.
        for (String provider : manager.getAllProviders()) {
            Location location;
            try {
                location = manager.getLastKnownLocation(provider);
            } catch (RuntimeException e) {
                // No permission for, or no such, provider.
                continue;
            }
            if (location == null || (!option.enableSimulateGps && location.isFromMockProvider())) {
                continue;
            }
            boolean gps = LocationManager.GPS_PROVIDER.equals(location.getProvider());
            if (gps ? !gpsAllowed : !networkAllowed) {
                continue;
            }
            if (best == null || location.getTime() > best.getTime()) {
                best = location;
            }
        }
        if (best == null) {
            return null;
        }
        BDLocation result = new BDLocation();
        result.setLocType(LocationManager.GPS_PROVIDER.equals(best.getProvider())
                ? BDLocation.TypeGpsLocation : BDLocation.TypeNetWorkLocation);
        double lat = best.getLatitude();
        double lng = best.getLongitude();
        String coorType = option.coorType == null ? "gcj02" : option.coorType.toLowerCase(Locale.US);
        if (!"wgs84".equals(coorType)) {
            double[] gcj = wgs84ToGcj02(lat, lng);
            lat = gcj[0];
            lng = gcj[1];
            if ("bd09ll".equals(coorType)) {
                double[] bd = gcj02ToBd09(lat, lng);
                lat = bd[0];
                lng = bd[1];
            } else {
                coorType = "gcj02";
            }
        }
        result.setCoorType(coorType);
        result.setLatitude(lat);
        result.setLongitude(lng);
        if (option.isNeedAddress) {
            result.setAddrStr(address(best));
        }
        return result;
    }

    private String address(Location location) {
        if (!Geocoder.isPresent()) {
            return null;
        }
        try {
            // The address is looked up with Android's Geocoder, so it may be missing or worded
            // differently than in the real client, which gets its address text from Baidu's own
            // service.
            List<Address> addresses = new Geocoder(context, Locale.CHINA)
                    .getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            if (addresses == null || addresses.isEmpty()) {
                return null;
            }
            Address address = addresses.get(0);
            StringBuilder text = new StringBuilder();
            for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                text.append(address.getAddressLine(i));
            }
            return text.length() > 0 ? text.toString() : null;
        } catch (IOException e) {
            return null;
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private static final double A = 6378245.0;
    private static final double EE = 0.00669342162296594323;
    private static final double X_PI = Math.PI * 3000.0 / 180.0;

    /** WGS-84 -> GCJ-02; positions outside China stay as they are. */
    static double[] wgs84ToGcj02(double lat, double lng) {
        if (lng < 72.004 || lng > 137.8347 || lat < 0.8293 || lat > 55.8271) {
            return new double[]{lat, lng};
        }
        double dLat = transformLat(lng - 105.0, lat - 35.0);
        double dLng = transformLng(lng - 105.0, lat - 35.0);
        double radLat = lat / 180.0 * Math.PI;
        double magic = Math.sin(radLat);
        magic = 1 - EE * magic * magic;
        double sqrtMagic = Math.sqrt(magic);
        dLat = (dLat * 180.0) / ((A * (1 - EE)) / (magic * sqrtMagic) * Math.PI);
        dLng = (dLng * 180.0) / (A / sqrtMagic * Math.cos(radLat) * Math.PI);
        return new double[]{lat + dLat, lng + dLng};
    }

    /** GCJ-02 -> BD-09. */
    static double[] gcj02ToBd09(double lat, double lng) {
        double z = Math.sqrt(lng * lng + lat * lat) + 0.00002 * Math.sin(lat * X_PI);
        double theta = Math.atan2(lat, lng) + 0.000003 * Math.cos(lng * X_PI);
        return new double[]{z * Math.sin(theta) + 0.006, z * Math.cos(theta) + 0.0065};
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
