/*
 * Displays an integer octave as decimal text. setOctave stores the value in the public field and
 * updates the text together.
 */
package unnamed;

import android.content.Context;
import android.util.AttributeSet;

import com.jalvilix.android.common.view.CustomTextView;

/**
 * Shows an octave number.
 */
public class OctaveView extends CustomTextView {

    public int octave;

    public OctaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOctave(int octave) {
        this.octave = octave;
        setText(Integer.toString(octave));
    }
}
