/*
 * A button whose height is 48 percent of its width, rounded half up by adding 0.5 before
 * truncating: a width of 210 gives 100.8, so the height is 101.
 */
package com.jalvilix.gstompercommon;

import android.content.Context;
import android.util.AttributeSet;

import com.jalvilix.android.common.view.CustomButton;

public class SynthKbWheelButton extends CustomButton {
    public SynthKbWheelButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public SynthKbWheelButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int height = (int) ((width * 0.48f) + 0.5f);
        setMeasuredDimension(width, height);
    }
}
