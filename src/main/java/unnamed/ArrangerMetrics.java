/*
 * Holds one static horizontal scale and converts between beats and pixels with it. Every view that
 * calls these helpers therefore uses the same zoom, and changing pixelsPerBeat rescales them all.
 */
package unnamed;

/**
 * The arranger's horizontal scale, shared by its views: the zoom in pixels per beat, the bar and
 * grid lengths in beats, and whether the grid is drawn.
 */
public class ArrangerMetrics {

    public static double pixelsPerBeat = 32.0;
    public static double beatsPerBar = 4.0;
    public static double gridBeats = 1.0;
    public static boolean gridVisible = true;

    public static double getPixelsPerBeat() {
        return pixelsPerBeat;
    }

    public static double getBeatsPerBar() {
        return beatsPerBar;
    }

    public static double getGridBeats() {
        return gridBeats;
    }

    // A position in content pixels as beats; 0 while no scale is set.
    public static float pixelsToBeats(float pixels) {
        // The guard also covers a negative zoom, which returns 0. For example, 96 px at 32 px per
        // beat is 3 beats.
        return pixelsPerBeat > 0.0 ? (float) (pixels / pixelsPerBeat) : 0.0f;
    }

    // A length in pixels as beats.
    public static float pixelLengthToBeats(float pixels) {
        return pixelsToBeats(pixels);
    }

    public static int beatsToPixels(double beats) {
        // Rounds to the nearest pixel: 2.5 beats at 32 px per beat gives 80, and 0.01 beats gives
        // 0.
        return (int) Math.round(beats * pixelsPerBeat);
    }
}
