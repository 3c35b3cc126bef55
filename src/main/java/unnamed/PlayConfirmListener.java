/*
 * Positive button of the play button's capture confirmation. It starts a microphone capture with
 * the play listener's export settings.
 */
package unnamed;

import android.content.DialogInterface;

public class PlayConfirmListener implements DialogInterface.OnClickListener {
  public final PlayButtonListener owner;

  public PlayConfirmListener(PlayButtonListener owner) { this.owner = owner; }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    owner.outer.captureSampleFromMic(owner.settings);
  }
}
