/*
 * A scroll view that, before measuring, sets the height of its child's first child to width times
 * 0.95 times 1.315, for example 1249 for a width of 1000. Its one child must be a ViewGroup for
 * the cast to succeed.
 */
package com.jalvilix.gstompercommon;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.jalvilix.android.common.view.CustomScrollView;

public class SynthScrollView extends CustomScrollView {
    public SynthScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public SynthScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        View child = ((ViewGroup) getChildAt(0)).getChildAt(0);
        if (child != null) {
            child.getLayoutParams().height = (int) (width * 0.95f * 1.315f);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
