package unnamed;

import android.os.Message;

/**
 * Timer callback after an export. It clears the unsaved flag and closes progress. For file exports
 * that did not fail it also sends a mode 9 import request to the handler.
 */
public class SampleExportDone implements TickListener {
  public final SampleExportJob owner;
  public SampleExportDone(SampleExportJob owner) { this.owner = owner; }
  @Override
  public void onTick() {
    owner.outer.hasUnsavedChanges = false;
    owner.outer.progress.dismissAndReset();
    if (owner.asFile && !owner.failed) {
      // A new Message is built for each send, because the handler takes the message once it is
      // sent.
      Message msg = new Message();
      SampleEditorBase.ImportRequest request = new SampleEditorBase.ImportRequest();
      request.pattern = owner.pattern;
      request.index = 9;
      request.leftMap = owner.leftMap;
      request.patternIndices = owner.patternIndices;
      request.bank = owner.bank;
      request.count = owner.count;
      msg.obj = request;
      owner.handler.sendMessage(msg);
    }
  }
}
