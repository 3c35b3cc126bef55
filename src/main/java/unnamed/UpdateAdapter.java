/*
 * Lets one object serve two listener interfaces. Implementers write only onCompleted and
 * onProgressUpdate, and the default onComplete and onProgress forward to them unchanged.
 */
package unnamed;

/**
 * Progress callback of a sample load that reaches both a track snapshot (ValueListener) and a
 * note event crossfade (ProgressListener): onProgressUpdate gets the percentage, onCompleted the
 * end.
 */
public interface UpdateAdapter extends ValueListener, ProgressListener {
    void onCompleted();

    void onProgressUpdate(int progress);

    @Override
    default void onComplete() { onCompleted(); }

    @Override
    default void onProgress(int progress) { onProgressUpdate(progress); }
}
