package unnamed;

import androidx.fragment.app.Fragment;

/**
 * Abstract, so only subclasses are thrown. It keeps the fragment involved so a handler can inspect
 * it.
 */
public abstract class FragmentStateException extends RuntimeException {

    public final Fragment fragment;

    /**
     * Constructs a new exception for a {@code fragment} and descriptive {@code message}.
     */
    public FragmentStateException(Fragment fragment, String message) {
        super(message);
        this.fragment = fragment;
    }

    public final Fragment getFragment() {
        return fragment;
    }
}
