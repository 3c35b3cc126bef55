/*
 * Background sample export through the editor's engine. It returns at once if the shared busy lock
 * cannot be taken. It sets DialogScreenController.pendingRefresh during the export. After a
 * successful export it triggers action 2 for a file and stops playback otherwise, and a failure is
 * reported with a description of the selection. A RepeatingTimer of 600 then runs
 * SampleExportDone.
 */
package unnamed;

import android.os.Handler;

public class SampleExportJob implements Runnable {
  public final SampleEditorBase outer;
  public final AudioExporter.ExportSettings pattern;
  public final boolean includeAll;
  public final boolean asFile;
  public final int[] leftMap;
  public final int[] patternIndices;
  public final boolean normalize;
  public final int format;
  public final int bank;
  public final int count;
  public final Handler handler;
  // Set when the export throws; the completion then requests no import.
  public boolean failed;

  public SampleExportJob(SampleEditorBase outer, AudioExporter.ExportSettings pattern, boolean includeAll, boolean asFile,
      int[] leftMap, int[] patternIndices, boolean normalize, int format, int bank, int count,
      Handler handler) {
    this.outer = outer;
    this.pattern = pattern;
    this.includeAll = includeAll;
    this.asFile = asFile;
    this.leftMap = leftMap;
    this.patternIndices = patternIndices;
    this.normalize = normalize;
    this.format = format;
    this.bank = bank;
    this.count = count;
    this.handler = handler;
  }

  @Override
  public void run() {
    // When the lock is held, no timer is created, so no completion step runs and the unsaved flag
    // stays as it was.
    if (!SampleEditorBase.tryLockBusy()) return;
    try {
      DialogScreenController.pendingRefresh = true;
      outer.engine.exportSample(pattern, includeAll, asFile, leftMap, patternIndices, normalize, format);
      DialogScreenController.pendingRefresh = false;
      if (asFile) outer.triggerAction(2); else outer.stopPlaybackSafely();
    } catch (Exception e) {
      // 9 is used for file exports and 8 otherwise. The value is only used to describe the
      // selection in the error message.
      int mode = asFile ? 9 : 8;
      failed = true;
      outer.sendErrorMessage("Unable to export " + DeviceSetup.describeSelection(pattern.name, mode, includeAll, asFile, leftMap, patternIndices) + "'!", e);
    } finally {
      // The timer is created before the lock is released.
      new RepeatingTimer(600, new SampleExportDone(this));
      SampleEditorBase.releaseBusy();
    }
  }
}
