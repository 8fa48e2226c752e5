// Stand-in for the outside wrapper k.d.s.baidu.com.baidusdk around the Baidu location SDK:
// createClient makes a LocationClient with the listener registered (options and start are the
// caller's).
package k.d.s.baidu.com.baidusdk;

import android.content.Context;

import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;

public class BaiduSDKLocation {

    public static LocationClient createClient(Context context, BDLocationListener listener) {
        LocationClient client = new LocationClient(context);
        client.registerLocationListener(listener);
        return client;
    }
}
