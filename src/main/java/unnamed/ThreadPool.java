package unnamed;

/**
 * Starts work on a new thread with a given priority (as ThreadUtils.startThreadWithPriority).
 */
public final class ThreadPool extends ThreadUtils {

    public static void execute(int priority, Runnable task) {
        startThreadWithPriority(priority, task);
    }
}
