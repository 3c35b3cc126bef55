/*
 * Plays one sample at a time through a FloatBufferStream, and the rendered buffers then go through
 * a StereoProcessor in place. init must run first, because stream and mixer start out null.
 */
package unnamed;

import com.jalvilix.audio.api.FloatBufferStream;

public class AudioStreamHolder
{
    public FloatBufferStream stream;
    public StereoProcessor mixer;
    public boolean muted;
    
    public AudioStreamHolder() {
        super();
        this.muted = false;
    }
    
    public void process(final float[][] array, final int n) {
        this.stream.render(array, n);
        this.mixer.process(array, n);
    }
    
    public void init() {
        this.stream = new FloatBufferStream();
        this.mixer = new StereoProcessor();
    }
    
    public boolean isPlaying() {
        return !this.stream.isEnded();
    }
    
    /**
     * A null sample is ignored; otherwise each call builds a new WavetableVoice whose scaleEnabled
     * copies muted.
     */
    public void play(final SampleLoader sample) {
        if (sample == null) {
            return;
        }
        final WavetableVoice wavetableVoice = new WavetableVoice();
        wavetableVoice.sample = sample;
        wavetableVoice.scaleEnabled = this.muted;
        this.stream.start(wavetableVoice, false, 1.0f);
    }
    
    public void stop() {
        if (!this.stream.isEnded()) {
            this.stream.cancel();
        }
    }
}
