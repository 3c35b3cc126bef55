/*
 * Positive button of the record button's capture confirmation. It starts a microphone capture with
 * the record listener's export settings.
 */
package unnamed;

import android.content.DialogInterface;

public class RecordConfirmListener implements DialogInterface.OnClickListener {
  public final RecordButtonListener owner;

  public RecordConfirmListener(RecordButtonListener owner) { this.owner = owner; }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    owner.outer.captureSampleFromMic(owner.settings);
  }
}
