/*
 * Keeps a process-wide map from name to open activity, in the order the entries were added, with
 * every access guarded by the class lock so pages can be looked up and all closed at once.
 * addActivity and removeActivity keep the map in step with the open activities. getActivity and
 * getActivityByName scan the map and return the last matching entry. finishAll empties the map
 * while holding the lock, then finishes its copy of the activities after releasing it.
 */
package rtsf.root.com.rtmaster.util;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import rtsf.root.com.rtmaster.base.BaseActivity;

/**
 * 打开的Activity缓存，按打开顺序保存，用于取最新页面和会话过期时全部关闭。
 */
public class ActivityCache {
    /**
     * Insertion order is kept, and putting an existing name again replaces the activity but leaves
     * its position unchanged, so that activity does not become the newest.
     */
    private static final LinkedHashMap<String, BaseActivity> activities = new LinkedHashMap<String, BaseActivity>();

    public static synchronized void addActivity(String name, BaseActivity activity) {
        activities.put(name, activity);
    }

    public static synchronized void removeActivity(String name) {
        activities.remove(name);
    }

    /**
     * 最新打开的Activity，没有时返回null。
     */
    public static synchronized BaseActivity getActivity() {
        BaseActivity last = null;
        // LinkedHashMap gives no direct access to its last entry, so the loop walks every value
        // and keeps the final one; an empty map returns null.
        for (BaseActivity activity : activities.values()) {
            last = activity;
        }
        return last;
    }

    /**
     * Activity以UUID加入缓存，这里按类的简单名找最新打开的那个，没有时返回null。
     */
    public static synchronized BaseActivity getActivityByName(String simpleClassName) {
        BaseActivity found = null;
        for (BaseActivity activity : activities.values()) {
            // There is no break, so later matches overwrite earlier ones and the most recently
            // added activity of that class wins.
            if (activity.getClass().getSimpleName().equals(simpleClassName)) {
                found = activity;
            }
        }
        return found;
    }

    public static void finishAll() {
        List<BaseActivity> open;
        synchronized (ActivityCache.class) {
            // The activities are copied and the map cleared under the lock; the finish calls then
            // run outside it and never iterate the live map.
            open = new ArrayList<BaseActivity>(activities.values());
            activities.clear();
        }
        for (BaseActivity activity : open) {
            // Activities that are already finishing are skipped, so finish is not called on them
            // again.
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }
}
