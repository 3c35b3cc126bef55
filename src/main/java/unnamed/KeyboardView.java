/*
 * View that stores three display settings and asks for a redraw when update runs.
 */
package unnamed;

import android.content.Context;
import android.view.View;

/**
 * The on-screen keyboard: its octave, whether that octave follows the notes, and its layout.
 */
public class KeyboardView extends View {

    public int octave;
    public boolean noteOctave;
    public int layout;

    public KeyboardView(Context context) {
        super(context);
    }

    public void update(int octave, boolean noteOctave, int layout) {
        this.octave = octave;
        this.noteOctave = noteOctave;
        this.layout = layout;
        // postInvalidate may be called from any thread. A redraw is requested on every call, even
        // when nothing changed.
        postInvalidate();
    }
}
