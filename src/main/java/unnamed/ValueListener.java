/*
 * Callback pair reporting integer progress steps and completion.
 */
package unnamed;

public interface ValueListener {
    void onComplete();

    void onProgress(int progress);
}
