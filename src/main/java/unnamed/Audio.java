/*
 * Keeps one engine-wide FloatStreamProcessor in a nested class. It is created when that class
 * first loads and is shared by every preview caller.
 */
package unnamed;

/**
 * The audio engine's shared players.
 */
public class Audio {

    public static class PlaybackEngine {
        /**
         * Plays the previews of the sample editor and of the file browsers. The engine hands it
         * its audio source (init) and mixes its output into the stream it renders (process).
         */
        public static final FloatStreamProcessor engine = new FloatStreamProcessor();
    }
}
