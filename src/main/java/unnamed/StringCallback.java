/*
 * A single-method interface, so a lambda can supply the callback.
 */
package unnamed;

/**
 * Receives a string result (a file path, for instance).
 */
public interface StringCallback {

    void onResult(String result);
}
