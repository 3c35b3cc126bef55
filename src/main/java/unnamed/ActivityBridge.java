/*
 * Adapts the SettingsScreen callbacks to two collaborators. Most transport, MIDI and handler calls
 * go straight to the ParameterPanel taken from MidiHost.instance. The two dialog-style callbacks
 * go to a SampleEditorBase, which release() can drop. The panel is fixed at construction and never
 * null-checked, so MidiHost.instance must already hold a ParameterPanel when this object is built.
 * The editor reference is checked on every use, so those calls do nothing after release().
 */
package unnamed;

import android.os.Handler;

import com.jalvilix.gstompercommon.GstBaseActivity;

public abstract class ActivityBridge extends SettingsScreen {

    public GstBaseActivity activity;
    public ParameterPanel controller;
    public SampleEditorBase listener;

    public ActivityBridge(GstBaseActivity activity, ProgressDialogHelper dialogHelper, SampleEditorBase adapter) {
        // The superclass gets the activity and null for its second argument; dialogHelper is not
        // kept.
        super(activity, null);
        this.activity = activity;
        // The cast throws ClassCastException if MidiHost.instance is not a ParameterPanel. If the
        // instance is unset this yields null, and every forwarding call below then throws.
        this.controller = (ParameterPanel) MidiHost.instance;
        this.listener = adapter;
    }

    @Override
    public void onKeybFlashOff() {
        this.controller.pushTimeToPanels();
    }

    @Override
    public void onLedFollowOff() {
        this.controller.releaseAllPlayers();
    }

    @Override
    public void setDisplayLatencyComp(int latencyComp) {
        // The superclass records the value first and the panel's onComplete runs after it, so the
        // panel sees the updated state.
        super.setDisplayLatencyComp(latencyComp);
        this.controller.onComplete();
    }

    @Override
    public void resumeTransport() {
        this.controller.onPageChangedB();
    }

    @Override
    public void startRecording() {
        this.controller.resetPlaybackState();
    }

    @Override
    public void stopRecording() {
        this.controller.clearHandlers();
    }

    @Override
    public void clearMidiQueue() {
        // MIDI calls fetch the panel's MIDI handler on each call instead of caching it.
        this.controller.getMidiHandler().clearQueue();
    }

    @Override
    public void attachHandler(Handler handler) {
        this.controller.setUiHandler(handler);
    }

    @Override
    public void detachHandler(Handler handler) {
        this.controller.setHandler(handler);
    }

    @Override
    public void release() {
        // Only the editor link is cleared; the activity and panel stay referenced and keep
        // receiving forwarded calls.
        this.listener = null;
    }

    @Override
    public void onSynthTrackRefresh(PrefsFactory.SharedPrefs prefs, Callback callback) {
        // Copying the field to a local keeps the null check and the call on the same reference,
        // even if release() runs in between.
        SampleEditorBase listener = this.listener;
        if (listener != null) {
            listener.openSettingsDialog(prefs, callback);
        }
    }

    @Override
    public void notifyRefresh() {
        SampleEditorBase listener = this.listener;
        if (listener != null) {
            listener.promptSampleName();
        }
    }

    @Override
    public void toggleLoop() {
        this.controller.toggleLoop();
    }

    @Override
    public void toggleMetronome() {
        this.controller.toggleMetronome();
    }

    @Override
    public void onNoteModeChanged(int mode) {
        this.controller.getMidiHandler().setNoteMode(mode);
    }

    @Override
    public void nextTrack() {
        this.controller.getMidiHandler().nextTrack();
    }

    @Override
    public void onMidiRouteChanged(int route) {
        this.controller.getMidiHandler().setMidiRoute(route);
    }

    @Override
    public void enableSync() {
        this.controller.cancelPendingTaskB();
    }

    @Override
    public void disableSync() {
        this.controller.cancelPendingTaskA();
    }

    @Override
    public void resetPosition() {
        this.controller.resetPosition();
    }

    @Override
    public int getCurrentPosition() {
        return this.controller.getCurrentPosition();
    }

    @Override
    public int getDuration() {
        return this.controller.getDuration();
    }
}
