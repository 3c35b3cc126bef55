/*
 * setPort must run before any other method, because every method dereferences the controller
 * without a null check. Queries read AppState fields or call its predicates, and commands call its
 * transport methods with fixed flags.
 */
package unnamed;

/**
 * Forwards transport state queries and commands to {@link AppState}.
 */
public class ControllerBinding extends AudioSourceBase2 {

    public AppState controller;

    /**
     * Reports the controller's stepPending flag.
     */
    @Override
    public boolean isPlaying() {
        return this.controller.stepPending;
    }

    @Override
    public boolean isRecording() {
        return this.controller.recording;
    }

    @Override
    public boolean isPlayingOnly() {
        return this.controller.isPlayingOnly();
    }

    /**
     * Reports the controller's isPlayingIdle result.
     */
    @Override
    public boolean isMetronomeOn() {
        return this.controller.isPlayingIdle();
    }

    /**
     * Reports the controller's recordEnabled flag.
     */
    @Override
    public boolean isSyncEnabled() {
        return this.controller.recordEnabled;
    }

    /**
     * Reports the controller's isStopped result.
     */
    @Override
    public boolean isPaused() {
        return this.controller.isStopped();
    }

    @Override
    public void stopAll() {
        this.controller.stopPlayback(false);
    }

    // The notification's Stop action: the transport stops, as with stopAll
    @Override
    public void stopPlayback() {
        stopAll();
    }

    @Override
    public void resetAll() {
        // Starts playback on the controller with all three flags false.
        this.controller.startPlayback(false, false, false);
    }

    @Override
    public void flushBuffers() {
        // Toggles recording on the controller.
        this.controller.toggleRecord();
    }

    @Override
    public void releaseAll() {
        // Refreshes playback with all three flags false.
        this.controller.refreshPlayback(false, false, false);
    }

    public final void setPort(AppState controller) {
        this.controller = controller;
    }
}
