package unnamed;

/**
 * Receives progress as a percentage, then onComplete when the work ends.
 */
public interface ProgressListener {
    void onProgress(int percentage);
    void onComplete();
}
