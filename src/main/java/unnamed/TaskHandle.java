package unnamed;

/**
 * Handle of a running task (taskHandle). ControlPanel2 only declares it; nothing in this commit
 * reads or sets one.
 */
public class TaskHandle {
}
