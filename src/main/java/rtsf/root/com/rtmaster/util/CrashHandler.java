/*
 * A singleton uncaught-exception handler that writes the crashing thread's name and stack trace to
 * files/crash/crash-<time>.log, then passes the exception to the handler that was installed before
 * it. init must run before any crash, because uncaughtException uses the context that init stores.
 */
package rtsf.root.com.rtmaster.util;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 未捕获异常处理：把异常堆栈写入应用目录下的crash文件，再交给原来的处理器。
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static final CrashHandler INSTANCE = new CrashHandler();
    private Thread.UncaughtExceptionHandler previous;
    private Context context;

    private CrashHandler() {
    }

    public static CrashHandler getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        // The application context is kept so the singleton does not hold on to an activity; if
        // there is none, the given context is used.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // Calling init again does not record this handler as its own predecessor, which would make
        // uncaughtException call itself.
        if (current != this) {
            previous = current;
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        try {
            File dir = new File(context.getFilesDir(), "crash");
            dir.mkdirs();
            // The timestamp has one-second resolution, and FileWriter overwrites, so a second
            // crash within the same second replaces the first file.
            String time = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.CHINA).format(new Date());
            PrintWriter writer = new PrintWriter(new FileWriter(new File(dir, "crash-" + time + ".log")));
            try {
                writer.println("thread: " + thread.getName());
                ex.printStackTrace(writer);
            } finally {
                writer.close();
            }
        } catch (Exception e) {
            Log.e("CrashHandler", "写入崩溃日志失败", e);
        }
        // With no previous handler, nothing after the log file handles the exception.
        if (previous != null) {
            previous.uncaughtException(thread, ex);
        }
    }
}
