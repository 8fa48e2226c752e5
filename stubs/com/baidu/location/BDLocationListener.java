// Stand-in for the outside Baidu location SDK com.baidu.location: the listener a LocationClient
// hands its fixes to, on the main thread.
package com.baidu.location;

public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);

    /** Hot-spot (phone Wi-Fi) notices; the device stand-in sends none. */
    void onConnectHotSpotMessage(String connectWifiMac, int hotSpotState);
}
