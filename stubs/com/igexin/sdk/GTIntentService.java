// Stand-in for the outside push SDK com.igexin.sdk: GTIntentService, the base of the app's push
// service. PushManager.deliver starts the registered service with a payload; each start hands it to
// onReceiveMessageData (on the main thread) and the service stops when all its starts are handled.
package com.igexin.sdk;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.igexin.sdk.message.GTTransmitMessage;

public abstract class GTIntentService extends Service {
    /** Intent extra holding the transmitted payload (byte[]). */
    public static final String EXTRA_PAYLOAD = "com.igexin.sdk.payload";

    public abstract void onReceiveMessageData(Context context, GTTransmitMessage msg);

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.hasExtra(EXTRA_PAYLOAD)) {
            onReceiveMessageData(this, new GTTransmitMessage(intent.getByteArrayExtra(EXTRA_PAYLOAD)));
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
