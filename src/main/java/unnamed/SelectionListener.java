package unnamed;

public class SelectionListener implements FileBrowserDialog.FileSelectedCallback {
    public final SampleEditorBase outer;
    public final int mode;
    public final SampleEditorBase.PendingLoad pending;
    public final FloatStreamProcessor callback;

    public SelectionListener(SampleEditorBase outer, int mode,
                             SampleEditorBase.PendingLoad pending,
                             FloatStreamProcessor callback) {
        this.outer = outer;
        this.mode = mode;
        this.pending = pending;
        this.callback = callback;
    }

    @Override
    public void onFileSelected(String filePath) {
        outer.progress.showProgressDialog(100);
        SampleReloadProgress progress = new SampleReloadProgress(this);
        // The progress dialog is opened here, before the reload thread starts; the reload itself runs
        // off the calling thread at priority 3, so this callback returns at once.
        ThreadUtils.startThreadWithPriority(3, new SampleReloadJob(this, filePath, progress));
    }
}
