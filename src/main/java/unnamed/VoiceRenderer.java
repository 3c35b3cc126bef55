/*
 * Plays one WavetableVoice2 into caller buffers block by block, with progress as the read position
 * and -1 as idle. After start or startAt, render is called once per block and returns false,
 * resetting, once the voice ends, fails or underfills.
 */
package unnamed;

public class VoiceRenderer {

    public WavetableVoice2 source;
    public float[] silence;
    public float progress;
    public boolean looping;
    public RenderResult buffer = new RenderResult();

    public VoiceRenderer() {
        reset();
        // Requires ServiceHolder.engine to exist before construction.
        silence = ServiceHolder.engine.scratch;
    }

    public boolean render(float[][] buffer, float[] mod, float time, float amp, int count)
    {
        try {
            source.renderSamples(buffer, progress, mod, time, amp, count, this.buffer);
        }
        catch(RuntimeException ex) {
            // A failed render counts as zero samples, which sends it into the padding branch and
            // ends the voice.
            this.buffer.count = 0;
        }

        int written = this.buffer.count;

        if(!looping && written >= count) {
            progress += this.buffer.advance;
            // E.g. frameCount 1000, progress 990, advance 16 gives 1006, so the voice resets and
            // returns false although this block was filled.
            if(progress >= source.wavetable.frameCount) {
                reset();
                return false;
            }
        }
        else {
            // if looping, or the voice ran out before filling the buffer, pad the rest with silence
            for(float[] b: buffer) {
                System.arraycopy(silence, 0, b, written, count-written);
            }
            reset();
            return false;
        }

        return true;
    }

    public void reset()
    {
        source = null;
        progress = -1;
        looping = false;
    }

    public void start(WavetableVoice2 source)
    {
        source.bounced = true;
        this.source = source;
        progress = 0;
        looping = false;
    }

    public void startAt(WavetableVoice2 source, float startPos)
    {
        source.bounced = true;
        this.source = source;
        progress = startPos;
        looping = false;
    }

    public boolean isFinished() {
        return progress==-1;
    }
}
