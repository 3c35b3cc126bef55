/*
 * Sample source backed by one SampleBuffer. setBuffer records the buffer's length in info. render
 * reads from the integer part of position and copies channel 0 into every output channel the
 * buffer lacks.
 */
package unnamed;

/**
 * Renders a loaded sample buffer as it is; a mono sample fills every output channel.
 */
public class SampleBufferSource extends SampleSource {
    public SampleBuffer buffer;

    public void setBuffer(SampleBuffer buffer) {
        this.buffer = buffer;
        info.frames = buffer.totalFrames;
    }

    @Override
    public void render(float[][] out, float position, int numFrames, RenderResult output) {
        int frames = buffer.readFrames(out, (int) position, numFrames);
        // Example: a mono buffer with stereo out copies out[0] into out[1].
        for (int ch = buffer.channels; ch < out.length; ch++) {
            System.arraycopy(out[0], 0, out[ch], 0, frames);
        }
        output.frames = frames;
        output.advance = frames;
    }
}
