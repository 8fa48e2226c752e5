/*
 * A PopupWindow that, just before it shows, adds a plain coloured view to the anchor's root view
 * to dim what lies behind and catch touches, and removes that view on dismiss. Both show overrides
 * call showDark before the superclass shows the popup, so isShowing is still false when the check
 * runs. The dim layer covers the whole root unless darkFillView supplied a view that has been laid
 * out and the root is a FrameLayout. dismiss also sets a flag that delayed show code reads to skip
 * popups already closed.
 */
package rtsf.root.com.rtmaster.util;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

/**
 * 显示时把弹窗后面的界面（或darkFillView给出的那块区域）调暗的PopupWindow。
 */
public class BackgroundDarkPopupWindow extends PopupWindow {
    /**
     * The values -1 and 0 mean no entry animation; any other value is passed to
     * AnimationUtils.loadAnimation as an anim resource id.
     */
    private int darkStyle = -1;
    /**
     * The default is black with alpha 0x80, which is about half transparent.
     */
    private int darkColor = 0x80000000;
    private View fillView;
    private View darkView;
    /**
     * dismiss sets this flag and nothing resets it, so a popup stays marked once it has been
     * dismissed.
     */
    private boolean dismissed = false;

    public BackgroundDarkPopupWindow(View contentView, int width, int height) {
        super(contentView, width, height);
    }

    /**
     * 暗色层出现时的动画（anim资源），-1为无动画。
     */
    public void setDarkStyle(int darkStyle) {
        this.darkStyle = darkStyle;
    }

    public void setDarkColor(int darkColor) {
        this.darkColor = darkColor;
    }

    /**
     * 暗色层恢复为覆盖整个界面。
     */
    public void resetDarkPosition() {
        this.fillView = null;
    }

    /**
     * 暗色层只覆盖给定的控件区域。
     */
    public void darkFillView(View view) {
        this.fillView = view;
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        showDark(parent);
        super.showAtLocation(parent, gravity, x, y);
    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff, int gravity) {
        showDark(anchor);
        super.showAsDropDown(anchor, xoff, yoff, gravity);
    }

    @Override
    public void dismiss() {
        // The popup is marked closed before teardown, and the dim layer is removed even if the
        // window itself never showed.
        dismissed = true;
        removeDark();
        super.dismiss();
    }

    boolean isDismissed() {
        return dismissed;
    }

    private void showDark(View anchor) {
        // Prevents a second dim layer: a show call made while a layer is attached or the window is
        // up adds nothing.
        if (darkView != null || isShowing()) {
            return;
        }
        View root = anchor.getRootView();
        // Only a ViewGroup root can take the extra child; otherwise the popup shows without
        // dimming.
        if (!(root instanceof ViewGroup)) {
            return;
        }
        darkView = new View(anchor.getContext());
        darkView.setBackgroundColor(darkColor);
        // 挡住暗色层下面的点击
        darkView.setClickable(true);
        ViewGroup.LayoutParams params;
        // A width above 0 means the fill view has been laid out. Before layout, or when the root
        // is not a FrameLayout that could place the layer with margins, the layer fills the whole
        // root.
        if (fillView != null && fillView.getWidth() > 0 && root instanceof FrameLayout) {
            int[] rootLocation = new int[2];
            root.getLocationOnScreen(rootLocation);
            int[] fillLocation = new int[2];
            fillView.getLocationOnScreen(fillLocation);
            FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(fillView.getWidth(), fillView.getHeight());
            // Margins are screen positions relative to the root. For example, a fill view at
            // screen y 300 under a root at y 75 gives a topMargin of 225.
            frameParams.leftMargin = fillLocation[0] - rootLocation[0];
            frameParams.topMargin = fillLocation[1] - rootLocation[1];
            params = frameParams;
        } else {
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        ((ViewGroup) root).addView(darkView, params);
        if (darkStyle != -1 && darkStyle != 0) {
            darkView.startAnimation(AnimationUtils.loadAnimation(anchor.getContext(), darkStyle));
        }
    }

    private void removeDark() {
        if (darkView != null) {
            // The parent is looked up at removal time. Removal is skipped if the layer is already
            // detached, and darkView is cleared so the next show can add a fresh layer.
            ViewGroup parent = (ViewGroup) darkView.getParent();
            if (parent != null) {
                parent.removeView(darkView);
            }
            darkView = null;
        }
    }
}
