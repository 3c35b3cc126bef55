/*
 * Contract for views that hand a release event to an optional listener. dispatchRelease reports
 * whether a listener was called.
 */
package com.jalvilix.android.common.view;

import android.view.View;

public interface ReleaseAware {
    boolean dispatchRelease();

    void setOnReleaseListener(OnReleaseListener onReleaseListener);


    public static interface OnReleaseListener {
        void onRelease(View view);
    }

}
