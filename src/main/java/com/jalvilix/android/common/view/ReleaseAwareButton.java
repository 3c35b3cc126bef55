/*
 * Button built on CustomButton that forwards release events to one optional listener. The view
 * does not call dispatchRelease on its own; it holds the listener and reports whether it was
 * called.
 */
package com.jalvilix.android.common.view;

import android.content.Context;
import android.util.AttributeSet;

public class ReleaseAwareButton
extends CustomButton
implements ReleaseAware {
    public ReleaseAware.OnReleaseListener onReleaseListener;

    public ReleaseAwareButton(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 16842824);
    }

    public ReleaseAwareButton(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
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
