/*
 * Fills in ActivityBridge's callbacks by acting on its controller. Display switches post a panel
 * refresh or push the time. Routing changes and track selection clear the MIDI handler's queue,
 * and selection queries read the controller's current track and part. Learning stores handlers on
 * the MIDI handler, and they stay set until onRouteDialogClosed clears both.
 */
package unnamed;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Handler;
import android.provider.Settings;

import com.jalvilix.gstompercommon.GstBaseActivity;

/**
 * The settings screen of the tier-1 panel (GstPanel): ActivityBridge with the MIDI routing,
 * learning and display-follow callbacks carried out on the song controller.
 */
public class AlternatePanel extends ActivityBridge {

    public AlternatePanel(GstBaseActivity activity, ProgressDialogHelper dialogHelper, SampleEditorBase adapter) {
        super(activity, dialogHelper, adapter);
    }

    // Pad flashes, VU meters and modulation follow the flags in DeviceSetup; the panels are
    // redrawn so a switched-off follow leaves nothing lit.

    @Override
    public void onPadFlashOff() {
        // Unlike the other follow switches, this pushes the time to the panels instead of posting
        // a refresh.
        this.controller.pushTimeToPanels();
    }

    @Override
    public void onVuMetersOn() {
        this.controller.postRefresh();
    }

    @Override
    public void onVuMetersOff() {
        this.controller.postRefresh();
    }

    @Override
    public void onParamModOn() {
        this.controller.postRefresh();
    }

    @Override
    public void onParamModOff() {
        this.controller.postRefresh();
    }

    // Routing changes arrive before the new route is stored: notes held on the old route are
    // released first, so none hangs.

    @Override
    public void onNoteDataChanged() {
        // The same queue clear serves all four routing callbacks, whatever the kind of change.
        this.controller.getMidiHandler().clearQueue();
    }

    @Override
    public void onDrumTrackSelected(int track) {
        this.controller.getMidiHandler().clearQueue();
    }

    @Override
    public void onSynthTrackSelected(int track) {
        this.controller.getMidiHandler().clearQueue();
    }

    @Override
    public void onGlobalRouteChanged() {
        this.controller.getMidiHandler().clearQueue();
    }

    @Override
    public int selectedDrumTrack() {
        // Drum selection reads the controller's current track, synth selection its current part.
        return this.controller.getCurrentTrack();
    }

    @Override
    public int selectedSynthTrack() {
        return this.controller.getCurrentPart();
    }

    /**
     * A new clock mode: the tempo follows the clock source again.
     */
    @Override
    public void onClockDataChanged() {
        this.controller.relinkTempo();
    }

    @Override
    public void onSyncChanged() {
        this.controller.postRefresh();
    }

    /**
     * The MIDI settings button opens the system Bluetooth settings, where Bluetooth MIDI devices
     * are paired; a device without them shows nothing.
     */
    @Override
    public void onSettingsAction() {
        try {
            // Only ActivityNotFoundException is caught; any other failure of startActivityIntent
            // still propagates.
            startActivityIntent(new Intent(Settings.ACTION_BLUETOOTH_SETTINGS));
        } catch (ActivityNotFoundException e) {
        }
    }

    // MIDI learn: the next incoming note (startMidiCapture) or control change (startAltCapture)
    // is sent to the handler as what = key or controller, arg1 = port, arg2 = channel.

    @Override
    public void startMidiCapture(Handler handler) {
        // Replaces any note learn already waiting; a control learn set before stays set alongside
        // it.
        this.controller.getMidiHandler().noteLearner = handler;
    }

    @Override
    public void startAltCapture(Handler handler) {
        // Replaces only a waiting control learn, in the same way.
        this.controller.getMidiHandler().controlLearner = handler;
    }

    /**
     * A learn still waiting when its dialog closes is dropped.
     */
    @Override
    public void onRouteDialogClosed() {
        // Both learners are cleared whichever one was started, so neither outlives the dialog.
        this.controller.getMidiHandler().noteLearner = null;
        this.controller.getMidiHandler().controlLearner = null;
    }
}
