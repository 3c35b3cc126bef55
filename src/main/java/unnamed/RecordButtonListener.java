/*
 * Click handler for the record button, driven by the toggled, locked and forced flags read at
 * click time. Forced, locked and not toggled captures from the microphone, asking first if a
 * sample file is loaded. Forced and toggled saves the captured sample with mode 0. No flag set at
 * all requests a save. Every other mix of flags changes nothing before the hint check.
 */
package unnamed;

import android.content.res.Resources;
import android.view.View;

public class RecordButtonListener implements View.OnClickListener {
  public final SampleEditorBase outer;
  public final ControlPanel3 controls;
  public final SampleEditor editor;
  public final AudioExporter.ExportSettings settings;

  public RecordButtonListener(SampleEditorBase outer, ControlPanel3 controls, SampleEditor editor, AudioExporter.ExportSettings settings) {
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
    // Example: toggled alone enters this block but matches neither inner test, so the click
    // reaches only the hint check.
    if (wasForced || wasToggled || wasLocked) {
      // Unlike the play button, this capture also requires locked.
      if (wasForced && !wasToggled && wasLocked) {
        boolean hasSample = editor.isSampleFile();
        if (hasSample) {
          Resources r = SampleEditorBase.getResourcesOf(outer);
          String folder = SampleFiles.getFolderLabel(5);
          String message = r.getString(ResourceIds.captureConfirmMessage, new Object[]{folder});
          new DialogBuilder(outer.context)
              .setStyledTitle(r.getString(ResourceIds.captureConfirmTitle, new Object[]{folder, ""}) + "?\n" + r.getString(ResourceIds.captureConfirmTitleSuffix), ButtonDrawables.getDrawable(ResourceIds5.appNameRes))
              .setMessage(message)
              .setPositiveButton(r.getString(ResourceIds.confirmPositive), new RecordConfirmListener(this))
              .setNegativeButton(r.getString(ResourceIds.confirmNegative), BaseScreen.cancelListener)
              .show();
          // Returning here skips the hint, and the capture then happens only through
          // RecordConfirmListener.
          return;
        } else {
          outer.captureSampleFromMic(settings);
        }
      } else if (wasToggled && wasForced) {
        // Locked is not tested here: toggled and forced are enough.
        outer.saveCapturedSample(0);
      }
    } else {
      // When no state is set, the click goes to requestSave.
      outer.requestSave();
    }
    // The hint needs the preference to be true, forced to be unset, and advanceCycle to return
    // true. The play button uses the same preference key.
    if (PrefsFactory.forContext(outer.context).getBoolean("showSePlayStopRecConfirm", true)
        && !wasForced && SampleEditorBase.advanceCycle()) {
      Resources r = SampleEditorBase.getResourcesOf(outer);
      Dialogs.showMessage(outer.context,
          r.getString(ResourceIds.playStopRecHintTitle),
          r.getString(ResourceIds.playStopRecHintMessage),
          "showSePlayStopRecConfirm");
    }
  }
}
