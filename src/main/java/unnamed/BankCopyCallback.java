/*
 * Adds one to the progress dialog each time pastePatterns finishes an item during a bank copy.
 */
package unnamed;

public class BankCopyCallback implements Callback {

    public final BankCopyRunnable runnable;


    public BankCopyCallback(BankCopyRunnable bankCopyRunnable) {
        this.runnable = bankCopyRunnable;
    }

    @Override
    public void onItemDone() {
        this.runnable.listener.owner.controller.updateProgress(1);
    }
}
