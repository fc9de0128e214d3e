/*
 * Makes the whole layout act as one pressable area. It intercepts every touch, so children never
 * see them. It paints an optional selector drawable over the children and keeps the drawable's
 * state in step with its own pressed and focused state.
 */
package com.ralnetia.android.helper;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

/**
 * A LinearLayout that takes every touch itself and draws its selector over its children, so the
 * whole area reacts as one button. Its CheckBox gets no clicks: callers flip it themselves.
 */
public class SofaLinearLayout extends LinearLayout {

    private Drawable selector;

    public SofaLinearLayout(Context context) {
        super(context);
    }

    public SofaLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSelector(Drawable selector) {
        // Unhooks the old drawable so it no longer asks this view to redraw.
        if (this.selector != null) {
            this.selector.setCallback(null);
        }
        this.selector = selector;
        if (selector != null) {
            selector.setCallback(this);
            // Takes the current state at once instead of waiting for the next state change.
            selector.setState(getDrawableState());
        }
        setWillNotDraw(false);
        invalidate();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // True for every event, so each touch goes to this layout's own onTouchEvent and click
        // handling and never to a child.
        return true;
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        if (selector != null && selector.isStateful()) {
            selector.setState(getDrawableState());
            invalidate();
        }
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        // Lets the selector's invalidate and animation callbacks through; the view would otherwise
        // ignore them.
        return who == selector || super.verifyDrawable(who);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (selector != null) {
            // Drawn after the children so it sits over them. The bounds are reset on each pass to
            // follow size changes.
            selector.setBounds(0, 0, getWidth(), getHeight());
            selector.draw(canvas);
        }
    }
}
