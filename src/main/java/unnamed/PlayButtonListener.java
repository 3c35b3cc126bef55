/*
 * Click handler for the play button. Its effect depends on the toggled, locked and forced flags,
 * read from the control panel before anything changes. When forced and not toggled, it captures
 * from the microphone, asking first if the editor already holds a sample file. When not forced, it
 * starts playback and keeps the toggle in line with the result. Afterwards it may show a
 * play/stop/record hint controlled by a preference.
 */
package unnamed;

import android.content.res.Resources;
import android.view.View;

public class PlayButtonListener implements View.OnClickListener {
  public final SampleEditorBase outer;
  public final ControlPanel3 controls;
  public final SampleEditor editor;
  public final AudioExporter.ExportSettings settings;

  public PlayButtonListener(SampleEditorBase outer, ControlPanel3 controls, SampleEditor editor, AudioExporter.ExportSettings settings) {
    this.outer = outer;
    this.controls = controls;
    this.editor = editor;
    this.settings = settings;
  }

  @Override
  public void onClick(View v) {
    boolean wasToggled = controls.toggled;
    boolean wasLocked = controls.locked;
    boolean wasForced = controls.forced;
    if (wasForced && !wasToggled) {
      boolean hasSample = editor.isSampleFile();
      if (hasSample) {
        Resources r = SampleEditorBase.getResourcesOf(outer);
        String folder = SampleFiles.getFolderLabel(5);
        String message = r.getString(ResourceIds.captureConfirmMessage, new Object[]{folder});
        new DialogBuilder(outer.context)
            .setStyledTitle(r.getString(ResourceIds.captureConfirmTitle, new Object[]{folder, ""}) + "?\n" + r.getString(ResourceIds.captureConfirmTitleSuffix), ButtonDrawables.getDrawable(ResourceIds5.appNameRes))
            .setMessage(message)
            .setPositiveButton(r.getString(ResourceIds.confirmPositive), new PlayConfirmListener(this))
            .setNegativeButton(r.getString(ResourceIds.confirmNegative), BaseScreen.cancelListener)
            .show();
        // Returning here skips the hint, and the capture then happens only through
        // PlayConfirmListener.
        return;
      } else {
        outer.captureSampleFromMic(settings);
      }
    } else if (!wasForced || !wasToggled) {
      boolean started = editor.startPlayback();
      if (started) {
        // A successful start leaves toggled true without flipping it back, and a failed start
        // resets all modes.
        if (!controls.toggled) controls.toggleMode();
      } else {
        controls.resetModes();
      }
    }
    // The hint needs the preference (default true) and the button to have been neither toggled nor
    // locked before the click. Because && short-circuits, advanceCycle is called only once those
    // tests pass.
    if (PrefsFactory.forContext(outer.context).getBoolean("showSePlayStopRecConfirm", true)
        && !wasToggled && !wasLocked && SampleEditorBase.advanceCycle()) {
      Resources r = SampleEditorBase.getResourcesOf(outer);
      Dialogs.showMessage(outer.context,
          r.getString(ResourceIds.playStopRecHintTitle),
          r.getString(ResourceIds.playStopRecHintMessage),
          "showSePlayStopRecConfirm");
    }
  }
}
