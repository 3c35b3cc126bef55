package unnamed;

import java.util.concurrent.CancellationException;

public abstract class CancelUtilsKt {
    public static final void cancelJob(CancellableJob $this$cancel, CancellationException cause) {
        CancelHelper.cancelDependent($this$cancel, cause);
    }

    /**
     * Forwards mask and handler unchanged to the default variant in CancelHelper.
     */
    public static void cancelJob$default(CancellableJob job, CancellationException cause, int mask, Object handler) {
        CancelHelper.cancelDependentDefault(job, cause, mask, handler);
    }
}
