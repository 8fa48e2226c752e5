/*
 * Builds BackgroundDarkPopupWindow instances from layouts and shows all of them through one helper
 * that waits until the anchor is attached to a window. openLoading makes a wrap-content popup that
 * is neither focusable nor dismissed by outside touches, centred on the view. create makes
 * focusable popups that close on outside touch, with a transparent background and either full
 * width or wrap-content width. show picks the parent view, then shows the popup at once or posts
 * the show to the view's queue. In that posted run, the dismissed and showing checks stop late or
 * double showing.
 */
package rtsf.root.com.rtmaster.util;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import rtsf.root.com.rtmaster.R;

/**
 * 加载框和弹出框。
 */
public class DialogUtil {

    /**
     * 在view上居中显示加载中的圆圈，背景调暗；请求结束后调用dismiss关闭。
     */
    public static BackgroundDarkPopupWindow openLoading(Activity activity, View view) {
        View content = LayoutInflater.from(activity).inflate(R.layout.dialog_loading, null);
        BackgroundDarkPopupWindow popupWindow = new BackgroundDarkPopupWindow(content,
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The loading popup is neither focusable nor outside-touchable, so it stays until the
        // caller dismisses it.
        popupWindow.setFocusable(false);
        popupWindow.setOutsideTouchable(false);
        show(activity, popupWindow, view, Gravity.CENTER);
        return popupWindow;
    }

    /**
     * 弹出layout内容（宽度占满），Gravity.TOP时从anchor下方展开，其它按gravity显示；返回弹窗，内容用getContentView取得。
     */
    public static BackgroundDarkPopupWindow openDialogReturnWindow(Activity activity, View anchor, int layout, int gravity) {
        BackgroundDarkPopupWindow popupWindow = create(activity, layout, ViewGroup.LayoutParams.MATCH_PARENT);
        show(activity, popupWindow, anchor, gravity);
        return popupWindow;
    }

    /**
     * 按gravity在界面上弹出layout内容（大小随内容）；返回弹窗，内容用getContentView取得。
     */
    public static BackgroundDarkPopupWindow openDialogByContent(Activity activity, View view, int layout, int gravity) {
        BackgroundDarkPopupWindow popupWindow = create(activity, layout, ViewGroup.LayoutParams.WRAP_CONTENT);
        show(activity, popupWindow, view, gravity);
        return popupWindow;
    }

    private static BackgroundDarkPopupWindow create(Activity activity, int layout, int width) {
        View content = LayoutInflater.from(activity).inflate(layout, null);
        BackgroundDarkPopupWindow popupWindow = new BackgroundDarkPopupWindow(content,
                width, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        // The transparent background leaves all drawing to the inflated layout.
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return popupWindow;
    }

    /**
     * 界面还没显示出来时（如在initPage中），等控件显示后再弹出；期间已关闭的不再弹出。
     */
    private static void show(Activity activity, final BackgroundDarkPopupWindow popupWindow, View anchor, final int gravity) {
        // A null anchor falls back to the activity's decor view, so a popup can be shown without a
        // specific view.
        final View parent = anchor != null ? anchor : activity.getWindow().getDecorView();
        Runnable showRun = new Runnable() {
            @Override
            public void run() {
                // These checks run at execution time because a posted run may arrive after
                // dismiss, or after an earlier run has already shown the popup.
                if (popupWindow.isDismissed() || popupWindow.isShowing()) {
                    return;
                }
                // Gravity.TOP means drop down below the parent rather than pin to the top of the
                // window; every other value goes to showAtLocation with zero offsets.
                if (gravity == Gravity.TOP) {
                    popupWindow.showAsDropDown(parent);
                } else {
                    popupWindow.showAtLocation(parent, gravity, 0, 0);
                }
            }
        };
        // A null window token means the view is not attached yet, for example during onCreate. A
        // PopupWindow needs that token, so the show is posted to run once the view can process its
        // queue.
        if (parent.getWindowToken() != null) {
            showRun.run();
        } else {
            parent.post(showRun);
        }
    }
}
