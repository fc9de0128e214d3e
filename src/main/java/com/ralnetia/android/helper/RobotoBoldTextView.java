/*
 * TextView that applies the typeface ApplicationSingleton returns for the key "robotobold". Each
 * of the three constructors calls createFont after super, so the font is set whether the view is
 * built in code or inflated from XML, with or without a default style. onDraw only defers to
 * TextView.
 */
package com.ralnetia.android.helper;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.ralnetia.android.ApplicationSingleton;

public class RobotoBoldTextView extends TextView {

    public RobotoBoldTextView(Context context) {
        super(context);
        createFont(context);
    }

    public RobotoBoldTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        createFont(context);
    }

    public RobotoBoldTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        createFont(context);
    }

    public void createFont(Context context) {
        Typeface font = ApplicationSingleton.INSTANCE.getTypeFace(context, "robotobold");
        this.setTypeface(font);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }
}
