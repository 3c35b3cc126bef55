/*
 * Static wrappers that cancel a coroutine Job by handing the job and cause to CancelHelper; the
 * $default variant also forwards the mask and handler unchanged.
 */
package unnamed;

import java.util.concurrent.CancellationException;

import kotlinx.coroutines.Job;

public abstract class CancelUtilsKt {
    public static final void cancelJob(Job $this$cancel, CancellationException cause) {
        CancelHelper.cancelDependent($this$cancel, cause);
    }

    public static void cancelJob$default(Job job, CancellationException cause, int mask, Object handler) {
        CancelHelper.cancelDependentDefault(job, cause, mask, handler);
    }
}
