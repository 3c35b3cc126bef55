/*
 * Abstract source that subclasses fill with the current tracks, grids and per-step values;
 * computeVolume is the one shared calculation.
 */
package unnamed;

/**
 * Source of the per-step values the faders show in linked mode, over the sample tracks and the
 * synth parts of the running song.
 */
public abstract class ValueProvider {

    // Level of the fader move in progress (0 when none)
    public float volume;

    /** The value of parameter id at the current step of track, -128 when none is set. */
    public abstract byte getValue(int id, TrackBase track, int padRefId);

    public abstract boolean isActive();

    public abstract TrackStateBase[] getTracks();

    public abstract NoteGridEditor[] getGrids();

    public abstract void updateSecondaryProgress(int id, int padRefId);

    /** The track's stored level of parameter id, 0..1. */
    public float computeVolume(TrackBase track, int id) {
        byte[] base = track.baseBytes;
        // A null array, an id outside the array, or a stored value of 0 or below all give 0. A
        // stored 64 gives 64 / 127 ≈ 0.504, and 127 gives 1.0.
        if (base == null || id < 0 || id >= base.length || base[id] <= 0) {
            return 0.0f;
        }
        return base[id] / 127.0f;
    }
}
