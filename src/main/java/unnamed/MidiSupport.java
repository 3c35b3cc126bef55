/*
 * Delegates entirely to FeatureChecks.hasMidi, passing the context unchanged.
 */
package unnamed;

import android.content.Context;

/**
 * Whether the device offers Android's MIDI service (MidiManager).
 */
public abstract class MidiSupport {
    public static boolean isSupported(Context context) {
        return FeatureChecks.hasMidi(context);
    }
}
