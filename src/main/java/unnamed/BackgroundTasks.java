package unnamed;

/**
 * Starts work on a new thread with a given priority (as ThreadUtils.startThreadWithPriority).
 */
public final class BackgroundTasks extends ThreadUtils {

    public static void run(int priority, Runnable task) {
        startThreadWithPriority(priority, task);
    }
}
