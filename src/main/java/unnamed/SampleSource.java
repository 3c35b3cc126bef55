/*
 * Base for block renderers. Subclasses put the audio length in info.frames and write frames into
 * out from a fractional position, reporting progress in a RenderResult.
 */
package unnamed;

/**
 * Audio that a player renders block by block from a frame position.
 */
public abstract class SampleSource {

    /** Length of the audio. */
    public static class Info {
        public int frames;
    }

    public Info info = new Info();

    /**
     * Writes up to numFrames frames from position into out; output.frames tells how many were
     * written and output.advance how far the position moves.
     */
    public abstract void render(float[][] out, float position, int numFrames, RenderResult output);
}
