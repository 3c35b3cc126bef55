/*
 * Permission request pair: ask first, then receive the granted result.
 */
package unnamed;

/**
 * A permission request: request() asks, onRequestResult receives the answer.
 */
public interface RequestResultListener {

    void request();

    void onRequestResult(int requestCode, boolean granted);
}
