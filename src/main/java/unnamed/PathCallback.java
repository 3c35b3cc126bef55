/*
 * Forwards each StringCallback result to onPath, so implementers only write onPath.
 */
package unnamed;

/**
 * Receives the path of an imported file; it is the string result of a StringCallback.
 */
public interface PathCallback extends StringCallback {

    void onPath(String path);

    @Override
    default void onResult(String result) { onPath(result); }
}
