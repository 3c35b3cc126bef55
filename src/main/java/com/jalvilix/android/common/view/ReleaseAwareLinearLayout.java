/*
 * Package-private linear layout that forwards release events to one optional listener. The
 * container holds the listener, and dispatchRelease calls it with this layout and reports whether
 * it did.
 */
package com.jalvilix.android.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

class ReleaseAwareLinearLayout
extends LinearLayout
implements ReleaseAware {
    public ReleaseAware.OnReleaseListener onReleaseListener;

    public ReleaseAwareLinearLayout(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);

    }

    public ReleaseAwareLinearLayout(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
    }

    /**
     * Returns false when no listener is set; setting null clears the listener.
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
