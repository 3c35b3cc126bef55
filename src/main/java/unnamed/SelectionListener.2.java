package unnamed;

public class SelectionListener implements FileBrowserDialog.ValueListener {
    public final PanelHost host;
    public final int slotIndex;
    public final PanelHost.PendingLoad pending;
    public final FloatStreamProcessor processor;

    public SelectionListener(PanelHost host, int slotIndex,
                             PanelHost.PendingLoad pending,
                             FloatStreamProcessor processor) {
        this.host = host;
        this.slotIndex = slotIndex;
        this.pending = pending;
        this.processor = processor;
    }

    @Override
    public void onValue(String filePath) {
        host.pageSwitcher.showInitialPage(100);
        SampleReloadProgress progress = new SampleReloadProgress(this);
        // The page switch is issued here, before the reload thread starts; the reload itself runs
        // off the calling thread at priority 3, so this callback returns at once.
        ThreadUtils.startThreadWithPriority(3, new SampleReloadJob(this, filePath, progress));
    }
}
