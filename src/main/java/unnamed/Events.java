/*
 * Builds touch listeners for two button styles and removes them again. Both styles send the finger
 * lift to dispatchRelease, which reaches only views implementing ReleaseAware. A touch-on listener
 * consumes every touch of an enabled view, while a touch-off listener only watches and lets the
 * view's own handling run.
 */
package unnamed;

import android.view.MotionEvent;
import android.view.View;

import com.jalvilix.android.common.view.ReleaseAware;

/**
 * Touch handling of the screens' buttons. A touch-on button acts when the finger goes down: it
 * is clicked at once. A touch-off button acts as usual when the finger is lifted. Both tell a
 * ReleaseAware button's release listener when the finger is lifted.
 */
public class Events
{
    public View.OnTouchListener newTouchOnListener(View view)
    {
        return new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                // A disabled view is left to its own touch handling, so it gets no press state and
                // no early click.
                if (!v.isEnabled()) {
                    return false;
                }
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        // The press state is set here because the consumed touch never reaches the
                        // view's own handling.
                        v.setPressed(true);
                        v.performClick();
                        break;
                    case MotionEvent.ACTION_UP:
                    // A cancel also clears the press state and reports a release, so a finger
                    // taken over by a scroll does not leave the button held.
                    case MotionEvent.ACTION_CANCEL:
                        v.setPressed(false);
                        dispatchRelease(v);
                        break;
                }
                // Consumed, so the view does not click a second time on release.
                return true;
            }
        };
    }

    public View.OnTouchListener newTouchOffListener(View view)
    {
        return new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                int action = event.getActionMasked();
                // The listener runs before the view's own handling, so the release is reported
                // before the click on lift.
                if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                    dispatchRelease(v);
                }
                // Not consumed: the view handles the touch and clicks on release.
                return false;
            }
        };
    }

    public void releaseTouchOn(View view)
    {
        // Both styles are removed the same way; the two methods differ only in name.
        view.setOnTouchListener(null);
    }

    public void releaseTouchOff(View view)
    {
        view.setOnTouchListener(null);
    }

    public static void dispatchRelease(View v)
    {
        // Views not implementing ReleaseAware are skipped.
        if (v instanceof ReleaseAware) {
            ((ReleaseAware)v).dispatchRelease();
        }
    }
}
