/*
 * Clickable text span that turns a tap into an accessibility action: onClick packs the span id
 * into a Bundle and performs the stored action id on the stored node.
 */
package unnamed;

import android.os.Bundle;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

public final class AccessibilityClickableSpan
extends ClickableSpan {

    /**
     * Sent with every click under the ACCESSIBILITY_CLICKABLE_SPAN_ID key.
     */
    public final int spanId;
    public final AccessibilityNodeInfoCompat listener;
    /**
     * Action id passed to performAction on each click.
     */
    public final int callbackId;

    /**
     * Instantiates a new ClickableSpan with listeners.
     */
    public AccessibilityClickableSpan(int spanId, AccessibilityNodeInfoCompat listener, int callbackId) {
        this.spanId = spanId;
        this.listener = listener;
        this.callbackId = callbackId;
    }

    /**
     * Handles click propagation to the {@link AccessibilityNodeInfoCompat}.
     */
    @Override
    public void onClick(View view) {
        Bundle extras = new Bundle();
        extras.putInt("ACCESSIBILITY_CLICKABLE_SPAN_ID", this.spanId);
        this.listener.performAction(this.callbackId, extras);
    }

}
