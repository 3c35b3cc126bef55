/*
 * Drives one ReleaseAwarePaddingButton through Runnables posted to its message queue, so the
 * changes run on the button's UI thread. Press and release swap between two background Drawables,
 * and an update step reapplies the padding factor and the text. The Runnables read the fields when
 * they run, not when they are posted, so the button shows the last values written before they run.
 * A pending code, velocity and flag are stored alongside for other code to read.
 */
package unnamed;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.jalvilix.android.common.view.ReleaseAwarePaddingButton;

public class PaddingButtonHolder extends BasePanel
{
    public ReleaseAwarePaddingButton button;

    public boolean bottomPadded;
    public float paddingFactor;
    public String labelPrefix;
    public String displayText;

    public Drawable pressedBackground;
    public Drawable idleBackground;

    public Runnable pressRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            button.setBackground( pressedBackground );
        }
    };
    public Runnable releaseRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            button.setBackground( idleBackground );
        }
    };
    public Runnable updateRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            // The factor is halved when bottomPadded is set, e.g. 0.4 becomes 0.2.
            button.setBottomPaddingFactor( bottomPadded ? paddingFactor * 0.5f : paddingFactor );
            button.setText( displayText );
        }
    };

    /**
     * Set only by an immediate press and cleared by every release, so a delayed press leaves it
     * false.
     */
    public boolean pendingPress = false;
    public int pendingCode = -1;
    public byte pendingVelocity = -1;
    public boolean pendingFlag = false;

    public void schedulePress( long delay )
    {
        if ( delay > 0 )
        {
            button.postDelayed( pressRunnable, delay );
        }
        else
        {
            pendingPress = true;
            button.post( pressRunnable );
        }
    }

    public void setPending( int code, byte velocity, boolean flag )
    {
        pendingCode = code;
        pendingVelocity = velocity;
        pendingFlag = flag;
    }

    public void scheduleRelease( long delay )
    {
        pendingPress = false;
        View view = button;
        if ( delay > 0 )
        {
            view.postDelayed( releaseRunnable, delay );
        }
        else
        {
            view.post( releaseRunnable );
        }
    }

    public void clearPending()
    {
        // A code and velocity of -1 mark that nothing is pending.
        pendingCode = -1;
        pendingVelocity = -1;
        pendingFlag = false;
    }

    public void setBottomPadded( boolean padded )
    {
        // Posts only when the value changes, so repeated equal calls queue nothing.
        if ( padded != bottomPadded )
        {
            bottomPadded = padded;
            button.post( updateRunnable );
        }
    }

    public void setLabelNumber( int rawValue )
    {
        if ( labelPrefix != null )
        {
            displayText = labelPrefix + String.valueOf( rawValue );
            button.post( updateRunnable );
        }
    }
}
