/*
 * Sets the link toggle's label to the peer-count string for the count it was built with;
 * ToggleStateCallback posts it to the button so the update runs on the UI thread.
 */
package unnamed;

public class TextUpdateRunnable implements Runnable {
	public final ToggleStateCallback callback;
    public final int count;

    public TextUpdateRunnable(ToggleStateCallback outer, int count) {
        this.callback = outer;
        this.count = count;
    }

    @Override
    public void run() {
        callback.button.setText(callback.resources.getString(ResourceIds.linkPeersFormat, count));
    }
}
