/*
 * Adds one to the progress dialog for each item that the copy-to-all worker pastes.
 */
package unnamed;

public class WorkerCallback implements Callback {

    public final CopyWorker worker;


    public WorkerCallback(CopyWorker copyWorker) {
        this.worker = copyWorker;
    }

    @Override
    public void onItemDone() {
        this.worker.listener.owner.controller.updateProgress(1);
    }
}
