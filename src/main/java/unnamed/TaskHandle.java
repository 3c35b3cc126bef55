package unnamed;

/** Handle of a running task (taskHandle). */
public class TaskHandle {
}
