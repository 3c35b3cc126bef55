/*
 * Cancels a coroutine Job with a cancellation cause, either directly on the job or through
 * CancelFacade.
 */
package unnamed;

import java.util.concurrent.CancellationException;

import kotlinx.coroutines.Job;

public abstract class CancelHelper {

    public static final void cancelDependent(final Job job, final CancellationException cause) {
        job.cancel(cause);
    }

    public static void cancelDependentDefault(Job job, CancellationException cause, int mask, Object marker) {
        // When bit 0 of mask is set, the supplied cause is dropped and a null cause goes to
        // CancelFacade.
        if ((mask & 1) != 0) {
            cause = null;
        }

        CancelFacade.cancel(job, cause);
    }
}
