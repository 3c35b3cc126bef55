/*
 * Receives exceptions reported elsewhere, such as a failed USB permission request.
 */
package unnamed;

public interface ErrorListener {
    void onError(Exception e);
}
