// Stand-in for the outside library com.jeremyfeinstein.slidingmenu: SlidingMenu, a menu layout shown
// beside (over the left part of) the activity content, opened and closed by toggle() or a swipe from
// the left edge.
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

public class SlidingMenu extends FrameLayout {
    /** The menu sits on the left of the content. */
    public static final int LEFT = 0;
    /** A swipe that starts at the left margin of the content opens the menu. */
    public static final int TOUCHMODE_MARGIN = 0;
    /** attachToActivity wraps the activity's content view (below the title bar). */
    public static final int SLIDING_CONTENT = 1;

    private final FrameLayout content;
    private final View scrim;
    private final LinearLayout behind;
    private final FrameLayout menu;
    private final View shadow;
    private int touchModeAbove = TOUCHMODE_MARGIN;
    private int behindOffset = 0;
    private boolean fadeEnabled = true;
    private float fadeDegree = 0.33f;
    private float downX = -1;

    public SlidingMenu(Context context) {
        super(context);
        content = new FrameLayout(context);
        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        scrim = new View(context);
        scrim.setBackgroundColor(Color.BLACK);
        scrim.setVisibility(GONE);
        // A tap on the part of the content left uncovered closes the menu.
        scrim.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showContent();
            }
        });
        addView(scrim, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        behind = new LinearLayout(context);
        behind.setOrientation(LinearLayout.HORIZONTAL);
        behind.setVisibility(GONE);
        menu = new FrameLayout(context);
        menu.setClickable(true);
        behind.addView(menu, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT));
        shadow = new View(context);
        behind.addView(shadow, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT));
        addView(behind, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public void setMode(int mode) {
        if (mode != LEFT) {
            throw new IllegalArgumentException("only SlidingMenu.LEFT is supported");
        }
    }

    public void setTouchModeAbove(int touchMode) {
        this.touchModeAbove = touchMode;
    }

    public void setShadowWidthRes(int resId) {
        shadow.getLayoutParams().width = getResources().getDimensionPixelSize(resId);
        shadow.requestLayout();
    }

    public void setShadowDrawable(int resId) {
        shadow.setBackgroundResource(resId);
    }

    public void setFadeEnabled(boolean enabled) {
        fadeEnabled = enabled;
    }

    /** How dark (0..1) the uncovered content becomes while the menu shows. */
    public void setFadeDegree(float degree) {
        fadeDegree = degree;
    }

    /** Width of the content that stays visible beside the open menu, in pixels. */
    public void setBehindOffset(int offset) {
        behindOffset = offset;
        requestLayout();
    }

    /**
     * Moves the activity's content views into this layout and puts this layout in their place.
     */
    public void attachToActivity(Activity activity, int slideStyle) {
        if (slideStyle != SLIDING_CONTENT) {
            throw new IllegalArgumentException("only SlidingMenu.SLIDING_CONTENT is supported");
        }
        if (getParent() != null) {
            throw new IllegalStateException("This SlidingMenu is already attached");
        }
        ViewGroup contentParent = (ViewGroup) activity.findViewById(android.R.id.content);
        while (contentParent.getChildCount() > 0) {
            View child = contentParent.getChildAt(0);
            contentParent.removeViewAt(0);
            content.addView(child);
        }
        contentParent.addView(this, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** Inflates the layout res as the menu. */
    public void setMenu(int res) {
        menu.removeAllViews();
        LayoutInflater.from(getContext()).inflate(res, menu, true);
    }

    public boolean isMenuShowing() {
        return behind.getVisibility() == VISIBLE;
    }

    public void toggle() {
        if (isMenuShowing()) {
            showContent();
        } else {
            showMenu();
        }
    }

    public void showMenu() {
        scrim.setAlpha(fadeEnabled ? fadeDegree : 0f);
        scrim.setVisibility(VISIBLE);
        behind.setVisibility(VISIBLE);
    }

    public void showContent() {
        behind.setVisibility(GONE);
        scrim.setVisibility(GONE);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        menu.getLayoutParams().width = Math.max(0, width - behindOffset);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * With TOUCHMODE_MARGIN, a rightward swipe that starts within 48dp of the left edge opens the
     * menu.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (isMenuShowing() || touchModeAbove != TOUCHMODE_MARGIN) {
            return super.onInterceptTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float margin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48,
                        getResources().getDisplayMetrics());
                downX = ev.getX() <= margin ? ev.getX() : -1;
                break;
            case MotionEvent.ACTION_MOVE:
                if (downX >= 0 && ev.getX() - downX > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                    downX = -1;
                    showMenu();
                    return true;
                }
                break;
            default:
                downX = -1;
        }
        return super.onInterceptTouchEvent(ev);
    }
}
