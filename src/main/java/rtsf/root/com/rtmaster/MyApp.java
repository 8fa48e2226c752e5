/*
 * Sets up process-wide state when the application starts: a static context, a one-time image
 * loader configuration, a crash handler, a Retrofit-built API service, and a started background
 * service. Other code reads these through static fields and getters, so they only hold values
 * after onCreate has run. The download flag and version URL are plain static holders set and read
 * from elsewhere.
 */
package rtsf.root.com.rtmaster;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.HandlerThread;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import rtsf.root.com.rtmaster.updateapp.httpclient.APIService;
import rtsf.root.com.rtmaster.updateapp.httpclient.HttpConfig;
import rtsf.root.com.rtmaster.updateapp.service.ShowServices;
import rtsf.root.com.rtmaster.util.CrashHandler;

public class MyApp extends Application {
    public static boolean isShowDown = true;
    public static APIService apiService;

    public static boolean isDownload;
    public static String versionsUrl;
    private static Context context;

    public static Context getApplication() {
        return context;
    }

    //初始化上下文，imageloader，http
    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();

        HandlerThread mWorkthread = new HandlerThread("global_worker_thread");
        mWorkthread.start();
        initImageLoader(this);
        // Overwrites the context stored above with this Application instance, so getApplication
        // returns whichever value was assigned last.
        context = this;
        CrashHandler.getInstance().init(getApplicationContext());
        // Stored statically so callers can use MyApp.apiService without building their own
        // Retrofit instance.
        apiService = HttpConfig.retrofit().create(APIService.class);
        startService(new Intent(this, ShowServices.class));


    }


    public static void initImageLoader(Context context) {
        // The isInited guard makes later calls no-ops, so only the first configuration passed in
        // ever takes effect.
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoaderConfiguration configuration;
            // Thread priority is NORM_PRIORITY - 2 = 5 - 2 = 3. The disk cache cap is 500 * 1024 *
            // 1024 = 524,288,000 bytes, which still fits in an int. LIFO loads the newest queued
            // image first.
            configuration = new ImageLoaderConfiguration.Builder(context)

                    .threadPriority(Thread.NORM_PRIORITY - 2)
                    .diskCacheSize(500 * 1024 * 1024)
                    .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                    .tasksProcessingOrder(QueueProcessingType.LIFO)
                    .build();
            ImageLoader.getInstance().init(configuration);
        }
    }

    public static boolean isDownload() {
        return isDownload;
    }

    public static void setIsDownload(boolean isDownload) {
        MyApp.isDownload = isDownload;
    }

    public static String getVersionsUrl() {
        return versionsUrl;
    }

    public static void setVersionsUrl(String versionsUrl) {
        MyApp.versionsUrl = versionsUrl;
    }
}
