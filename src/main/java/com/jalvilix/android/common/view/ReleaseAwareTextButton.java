/*
 * Height-scaled text view used as a button that forwards release events to one optional listener.
 * The two-argument constructor supplies a default style attribute, and both constructors set a
 * fixed gravity.
 */
package com.jalvilix.android.common.view;

import android.content.Context;
import android.util.AttributeSet;

public class ReleaseAwareTextButton
extends DynamicSolidTextView
implements ReleaseAware {
    public ReleaseAware.OnReleaseListener onReleaseListener;

    public ReleaseAwareTextButton(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 16842824);
    }

    public ReleaseAwareTextButton(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        this.setGravity(1);
    }

    /**
     * Returns false when no listener is set; otherwise the listener receives this view.
     */
    @Override
    public boolean dispatchRelease() {
        if (this.onReleaseListener != null) {
            this.onReleaseListener.onRelease(this);
            return true;
        }
        return false;
    }

    @Override
    public void setOnReleaseListener(ReleaseAware.OnReleaseListener onReleaseListener) {
        this.onReleaseListener = onReleaseListener;
    }
}
