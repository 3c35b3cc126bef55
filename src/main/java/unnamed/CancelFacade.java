/*
 * A static forwarder that passes a cancel request and an optional cause to a kotlinx coroutines
 * Job.
 */
package unnamed;

import java.util.concurrent.CancellationException;

import kotlinx.coroutines.Job;

public final class CancelFacade {

    /** Cancels the job with the given cause (null: the job's default cause). */
    public static void cancel(Job job, CancellationException cause) {
        job.cancel(cause);
    }
}
