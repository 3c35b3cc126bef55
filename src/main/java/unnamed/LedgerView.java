/*
 * View that remembers which step is playing and redraws when it changes.
 */
package unnamed;

import android.content.Context;
import android.view.View;

/**
 * The step ledger: marks the step being played.
 */
public class LedgerView extends View {

    /**
     * -1 means no step is marked yet.
     */
    public int playingStep = -1;

    public LedgerView(Context context) {
        super(context);
    }

    public void showStep(int step) {
        // Showing the same step twice does not redraw, and postInvalidate allows calls off the UI
        // thread.
        if (step != playingStep) {
            playingStep = step;
            postInvalidate();
        }
    }
}
