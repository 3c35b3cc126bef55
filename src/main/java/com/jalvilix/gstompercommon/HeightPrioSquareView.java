/*
 * A square view sized from its height: the height spec sets both sides and the width spec is
 * ignored, so an exact height of 120 gives 120 by 120.
 */
package com.jalvilix.gstompercommon;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class HeightPrioSquareView extends View {

    public HeightPrioSquareView(Context context, AttributeSet attrs, int style) {
        super(context, attrs, style);
    }

    public HeightPrioSquareView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onMeasure(int widthSpec, int heightSpec) {
        int size = getDefaultSize(getSuggestedMinimumHeight(), heightSpec);
        setMeasuredDimension(size, size);
    }
}
