/*
 * Holds a null CancellationException constant, matching the cause parameter of
 * CancelFacade.cancel.
 */
package unnamed;

import java.util.concurrent.CancellationException;

public final class CancelSignal {
    /** No cause: the job builds its default cancellation exception. */
    public static final CancellationException DEFAULT = null;
}
