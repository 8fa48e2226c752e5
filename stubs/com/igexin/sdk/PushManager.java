// Stand-in for the outside push SDK com.igexin.sdk: PushManager. initialize turns the push channel
// on and registerPushIntentService records the app's GTIntentService; deliver is the channel itself:
// it starts that service with a transmitted payload, as a message from the push server would.
package com.igexin.sdk;

import android.app.Service;
import android.content.Context;
import android.content.Intent;

public class PushManager {
    private static PushManager instance;

    private Context appContext;
    private Class<? extends Service> userPushService;
    private Class<? extends GTIntentService> intentService;

    public static synchronized PushManager getInstance() {
        if (instance == null) {
            instance = new PushManager();
        }
        return instance;
    }

    /**
     * Turns the channel on for the app; userPushService (may be null) is recorded as the app's own
     * push process service.
     */
    public void initialize(Context context, Class<? extends Service> userPushService) {
        this.appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.userPushService = userPushService;
    }

    /** Records the service that receives transmitted messages. */
    public void registerPushIntentService(Context context, Class<? extends GTIntentService> service) {
        this.intentService = service;
    }

    public Class<? extends GTIntentService> getPushIntentService() {
        return intentService;
    }

    public Class<? extends Service> getUserPushService() {
        return userPushService;
    }

    /**
     * Delivers a transmitted message: starts the registered GTIntentService with payload. Returns
     * false (nothing delivered) before initialize or without a registered service.
     */
    public boolean deliver(Context context, byte[] payload) {
        if (appContext == null || intentService == null) {
            return false;
        }
        Intent intent = new Intent(context, intentService);
        intent.putExtra(GTIntentService.EXTRA_PAYLOAD, payload);
        return context.startService(intent) != null;
    }
}
