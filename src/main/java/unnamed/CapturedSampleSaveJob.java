/*
 * Background job that finishes a captured sample by attaching a progress listener to the editor's
 * engine and refreshing the engine. Unless skipSave is set, it then loads the saved sample from
 * the library and passes it to the editor. On failure it reports the error and posts a retry. In
 * every case it ends by creating a RepeatingTimer of 500 that runs CapturedSaveResult.
 */
package unnamed;

import android.content.res.Resources;

public class CapturedSampleSaveJob implements Runnable {
  public final SampleEditorBase outer;
  public final boolean skipSave;
  public final AudioExporter.ExportSettings settings;
  public final int mode;
  public final Resources resources;

  public CapturedSampleSaveJob(SampleEditorBase outer, boolean skipSave, AudioExporter.ExportSettings settings, int mode, Resources resources) {
    this.outer = outer;
    this.skipSave = skipSave;
    this.settings = settings;
    this.mode = mode;
    this.resources = resources;
  }

  @Override
  public void run() {
    try {
      // The same listener goes to the engine and to the sample loader, so both report into the
      // editor's progress dialog.
      CapturedSaveProgress listener = new CapturedSaveProgress(this);
      outer.dismissPendingProgress();
      outer.engine.setListener(listener);
      outer.engine.refresh();
      if (!skipSave) {
        // The path is description joined with name, plus the extension of folder kind 8. The error
        // message reuses this joined path.
        SampleEntry entry = SampleLibrary.loadFromFile(SampleFiles.joinPath(settings.description, settings.name) + SampleFiles.getFolderExtension(8));
        SampleBuffer buffer = SampleLoader2.loadSample(entry, listener);
        outer.updateSampleInfo(buffer, entry, true);
      }
      // Only mode 0 triggers action 2. The other modes get a message from CapturedSaveResult
      // instead.
      if (mode == 0) outer.triggerAction(2);
    } catch (Exception e) {
      outer.sendErrorMessage("Unable to save captured sample: " + SampleFiles.joinPath(settings.description, settings.name) + "'!", e);
      outer.dismissPendingProgress();
      // The retry only refreshes the engine again. It does not repeat the load.
      outer.postCallback(new CapturedSaveRetry(this));
    } finally {
      new RepeatingTimer(500, new CapturedSaveResult(this));
    }
  }
}
