/*
 * An unchecked Android runtime exception that carries only a message string.
 */
package unnamed;

import android.util.AndroidRuntimeException;

public final class AudioRuntimeException extends AndroidRuntimeException {
    public AudioRuntimeException(String str) {
        super(str);
    }
}
