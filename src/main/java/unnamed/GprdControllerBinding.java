/*
 * Adapter that answers AudioSourceBase2's transport queries and commands by calling the
 * SequencerBase set through setPort. Every method dereferences controller, so setPort must run
 * first.
 */
package unnamed;

/**
 * Forwards transport state queries and commands to the panel's {@link SequencerBase}, as
 * ControllerBinding does for AppState.
 */
public class GprdControllerBinding extends AudioSourceBase2 {

    public SequencerBase controller;

    @Override
    public boolean isPlaying() {
        return this.controller.isPlaying();
    }

    // armed is the record switch; toggleRun flips it while playing.
    @Override
    public boolean isRecording() {
        return this.controller.armed;
    }

    @Override
    public boolean isPlayingOnly() {
        // True while playing without the record switch armed.
        return this.controller.isPlaying() && !this.controller.armed;
    }

    // The metronome is heard when it exists and is not muted.
    @Override
    public boolean isMetronomeOn() {
        return this.controller.hasRecordingHandle();
    }

    @Override
    public boolean isSyncEnabled() {
        return this.controller.pendingSync;
    }

    @Override
    public boolean isPaused() {
        return this.controller.isPaused();
    }

    @Override
    public void stopAll() {
        // stopAll stops with all three flags false.
        this.controller.stopWithFlags(false, false, false);
    }

    @Override
    public void resetAll() {
        // resetAll starts playback with all flags false.
        this.controller.startPlayback(false, false, false);
    }

    @Override
    public void flushBuffers() {
        // flushBuffers is mapped to toggleRun.
        this.controller.toggleRun();
    }

    @Override
    public void releaseAll() {
        // releaseAll is mapped to togglePlayback(false).
        this.controller.togglePlayback(false);
    }

    public final void setPort(SequencerBase controller) {
        this.controller = controller;
    }
}
