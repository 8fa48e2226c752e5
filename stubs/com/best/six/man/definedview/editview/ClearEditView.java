// Stand-in for the outside library com.best.six.man.definedview: ClearEditView, an EditText with a
// right icon whose touch is handed to a ClearEditRightClick, and an error display.
package com.best.six.man.definedview.editview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import com.best.six.man.definedview.listen.ClearEditRightClick;

public class ClearEditView extends EditText {
    private ClearEditRightClick rightClick;
    private int rightDrawableId = 0;

    public ClearEditView(Context context) {
        super(context);
    }

    public ClearEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ClearEditView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setRightClick(ClearEditRightClick rightClick) {
        this.rightClick = rightClick;
    }

    /**
     * Shows the drawable resId as the right icon and remembers it for getRightDrawableId().
     */
    public void setRightClearDrawable(int resId) {
        rightDrawableId = resId;
        Drawable[] drawables = getCompoundDrawables();
        setCompoundDrawablesWithIntrinsicBounds(drawables[0], drawables[1],
                getResources().getDrawable(resId), drawables[3]);
    }

    /**
     * The resource id last given to setRightClearDrawable, 0 until then.
     */
    public int getRightDrawableId() {
        return rightDrawableId;
    }

    /**
     * Shows msg as the field's error, with icon beside it, and moves the focus to the field.
     */
    public void showError(Drawable icon, String msg) {
        if (icon != null && icon.getBounds().isEmpty()) {
            icon.setBounds(0, 0, Math.max(icon.getIntrinsicWidth(), 0), Math.max(icon.getIntrinsicHeight(), 0));
        }
        requestFocus();
        setError(msg, icon);
    }

    /**
     * A touch released on the right icon goes to the ClearEditRightClick instead of the text.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Drawable right = getCompoundDrawables()[2];
        if (right != null && rightClick != null && event.getAction() == MotionEvent.ACTION_UP) {
            int iconRight = getWidth() - getPaddingRight();
            int iconLeft = iconRight - right.getBounds().width();
            if (event.getX() >= iconLeft && event.getX() <= iconRight) {
                rightClick.rightClick(this);
                return true;
            }
        }
        return super.onTouchEvent(event);
    }
}
