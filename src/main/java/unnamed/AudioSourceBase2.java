/*
 * Adds meter setup to the output core. Attaching a source also builds two meters on that source
 * and sets the shared initialized flag, and every rendered block is handed to the main meter after
 * the full mix. attachSource must therefore run before render, or mainMeter is still null.
 */
package unnamed;

/**
 * Output core with the transport queries the service and notification controls use, and the
 * meters the screens read.
 */
public abstract class AudioSourceBase2 extends AudioOutputCore {

    public static boolean initialized;

    public ChannelMixer mainMeter;
    public ChannelMixer auxMeter;
    // Spectrum and phase scope of the master output for the meter strips (null until a screen
    // that shows them sets them)
    public FFTAnalyzer spectrum;
    public VectorScope phaseScope;

    public abstract boolean isPlayingOnly();

    public abstract boolean isRecording();

    public abstract boolean isMetronomeOn();

    public abstract boolean isSyncEnabled();

    public abstract void stopAll();

    public abstract void resetAll();

    public abstract void flushBuffers();

    public abstract void releaseAll();

    @Override
    public void attachSource(ResampledAudioSource source) {
        super.attachSource(source);
        mainMeter = new ChannelMixer(source);
        auxMeter = new ChannelMixer(source);
        initialized = true;
    }

    @Override
    public void render(float[][] out, int frames) {
        super.render(out, frames);
        // Runs after the whole mix, preview included, so the meter shows exactly what goes to the
        // output.
        mainMeter.process(out, frames);
    }
}
