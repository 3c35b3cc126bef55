/*
 * Final step of a captured-sample save, run by the job's timer. It closes the progress dialog. For
 * modes 99, 3, 4, 2 and 1 it then sends a flagged info message built from resource strings, where
 * only the detail string depends on the mode. Mode 0 and any other mode send no message. It always
 * ends by posting a null callback to the editor.
 */
package unnamed;

public class CapturedSaveResult implements TickListener {
  public final CapturedSampleSaveJob owner;
  public CapturedSaveResult(CapturedSampleSaveJob owner) { this.owner = owner; }
  @Override
  public void onTick() {
    owner.outer.progress.dismissAndReset();
    int m = owner.mode;
    // The modes are tested in the order 99, 3, 4, 2, 1, and at most one branch runs.
    if (m == 99) {
      owner.outer.sendInfoMessageWithFlag(owner.resources.getString(ResourceIds.captureResultTitle, owner.resources.getString(ResourceIds.captureResultSubject)),
          owner.resources.getString(ResourceIds.captureResultMessage, owner.resources.getString(ResourceIds.captureResultDetail99)), true);
    } else if (m == 3) {
      // Mode 3 is the only mode whose detail string takes an argument, the number 15.
      owner.outer.sendInfoMessageWithFlag(owner.resources.getString(ResourceIds.captureResultTitle, owner.resources.getString(ResourceIds.captureResultSubject)),
          owner.resources.getString(ResourceIds.captureResultMessage, owner.resources.getString(ResourceIds.captureResultDetail3, Integer.valueOf(15))), true);
    } else if (m == 4) {
      owner.outer.sendInfoMessageWithFlag(owner.resources.getString(ResourceIds.captureResultTitle, owner.resources.getString(ResourceIds.captureResultSubject)),
          owner.resources.getString(ResourceIds.captureResultMessage, owner.resources.getString(ResourceIds.captureResultDetail4)), true);
    } else if (m == 2) {
      owner.outer.sendInfoMessageWithFlag(owner.resources.getString(ResourceIds.captureResultTitle, owner.resources.getString(ResourceIds.captureResultSubject)),
          owner.resources.getString(ResourceIds.captureResultMessage, owner.resources.getString(ResourceIds.captureResultDetail2)), true);
    } else if (m == 1) {
      owner.outer.sendInfoMessageWithFlag(owner.resources.getString(ResourceIds.captureResultTitle, owner.resources.getString(ResourceIds.captureResultSubject)),
          owner.resources.getString(ResourceIds.captureResultMessage, owner.resources.getString(ResourceIds.captureResultDetail1)), true);
    }
    // This runs for every mode, after any message has been sent.
    owner.outer.postCallback(null);
  }
}
