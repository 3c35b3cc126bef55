/*
 * Searches a track's committed takes, under the log's lock, for the first one whose range holds a
 * beat. From that result it drives the Sequencer: it starts the track on the take's pattern, moves
 * or stops it when the loop jumps, and reports whether any take remains ahead. Pending takes are
 * never consulted, so a take being recorded counts only once it is committed.
 */
package unnamed;

/**
 * Song mode playback of a track's recorded takes (its TakeLog): at a song position in beats the
 * track plays the pattern of the take that covers it. The engine reaches it through each track's
 * scheduler field.
 */
public class TakeScheduler {

    /** The take that covers the beat, or null. A take still being recorded (end -1) runs on. */
    public static TakeMarker.Span takeAt(Sequencer track, double beat) {
        TakeLog log = track.takeLog;
        if (log == null) return null;
        synchronized (log) {
            for (TakeMarker.Span take : log.takes) {
                double end = take.end.time;
                // The start is inclusive and the end exclusive, and takes are searched in list
                // order, so with overlaps the earliest committed one wins. Example: a take from 4
                // to 8 covers beats 4 and 7.9 but not 8.
                if (beat >= take.start.time && (end < 0.0 || beat < end)) {
                    return take;
                }
            }
        }
        return null;
    }

    /**
     * Starts the track on the pattern of the take at the beat; with no take there it stays
     * stopped. force starts at once instead of on the next beat (a start from frame 0).
     */
    public void startAt(Sequencer track, double beat, boolean force) {
        TakeMarker.Span take = takeAt(track, beat);
        if (take == null) return;
        int index = take.start.patternIndex;
        // The pattern is switched only when it differs, so a restart on the current pattern does
        // not jump.
        if (index != track.getActivePatternIndex()) {
            track.jumpToPattern(index, true);
        }
        track.startPlayback(force);
    }

    /** The loop jumps back to the beat: the track moves to the take there, or stops without one. */
    public void jumpTo(Sequencer track, double beat) {
        TakeMarker.Span take = takeAt(track, beat);
        if (take == null) {
            if (track.playing) track.stopPlayback(true);
            return;
        }
        track.jumpToPattern(take.start.patternIndex, true);
        // A stopped track starts at once with force true, because the jump has already placed it.
        if (!track.playing) track.startPlayback(true);
    }

    /** True while a take of the track covers the beat or lies after it. */
    public boolean isBusyAt(Sequencer track, double beat) {
        TakeLog log = track.takeLog;
        if (log == null) return false;
        synchronized (log) {
            for (TakeMarker.Span take : log.takes) {
                double end = take.end.time;
                // Unlike takeAt, the start is ignored: only a take ending at or before the beat is
                // finished. Example: at beat 10, a take from 12 to 16 gives true.
                if (end < 0.0 || end > beat) {
                    return true;
                }
            }
        }
        return false;
    }
}
