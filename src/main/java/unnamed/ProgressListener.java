package unnamed;

/**
 * Receives progress as a percentage, then onComplete when the work ends. The same callback as
 * ValueListener, under the name the sample loaders use.
 */
public interface ProgressListener extends ValueListener {
    void onProgress(int percentage);
    void onComplete();
}
