/*
 * Adds one to the progress dialog each time pastePatterns finishes an item during a
 * chosen-patterns copy.
 */
package unnamed;

public class PatternCopyCallback implements Callback {

    public final PatternCopyRunnable runnable;


    public PatternCopyCallback(PatternCopyRunnable patternCopyRunnable) {
        this.runnable = patternCopyRunnable;
    }

    @Override
    public void onItemDone() {
        this.runnable.listener.owner.controller.updateProgress(1);
    }
}
