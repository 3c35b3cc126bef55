package unnamed;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.TimeUnit;

/**
 * Executor helpers. Provides graceful shutdown and awaiting of {@link ExecutorService} termination.
 */
public abstract class ExecutorUtils {

    // Shuts the executor down and waits for it, restoring the interrupt flag if waiting was interrupted.
    public static void shutdownAndAwait(ExecutorService executorService) {
        // The common pool is left alone because shutdown has no effect on it.
        if (executorService != ForkJoinPool.commonPool()) {
            if (!executorService.isTerminated()) {
                boolean interrupted = false;
                boolean terminated = false;

                executorService.shutdown();
                while (!terminated) {
                    try {
                        // Waits in one-day slices until terminated. The first interrupt triggers
                        // shutdownNow once, later interrupts keep waiting, and the interrupt flag
                        // is restored at the end.
                        terminated = executorService.awaitTermination(1L, TimeUnit.DAYS);
                    } catch (InterruptedException e) {
                        if (!interrupted) {
                            executorService.shutdownNow();
                            interrupted = true;
                        }
                    }
                }
                if (interrupted) {
                    Thread.currentThread().interrupt();
                }
            }
        }
    }
}
