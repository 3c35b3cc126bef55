/*
 * Runnable base that runs the subclass's runTask and passes any Exception it throws to an optional
 * TaskCompletionSource as a failure. Built without a source, such failures are caught and dropped,
 * while Errors are not caught and still propagate from run.
 */
package unnamed;

import com.google.android.gms.tasks.TaskCompletionSource;

public abstract class TaskCompletionRunnable
    implements Runnable
{
    public final TaskCompletionSource completionSource;
    
    public final TaskCompletionSource getCompletionSource()
    {
        return completionSource;
    }
    
    public final void failWith(Exception exception)
    {
        TaskCompletionSource source = completionSource;
        // With no source the exception is discarded, and trySetException leaves a task that is
        // already complete unchanged.
        if(source != null)
        {
            source.trySetException(exception);
        }
    }
    
    public abstract void runTask();
    
    public TaskCompletionRunnable(TaskCompletionSource taskcompletionsource)
    {
        completionSource = taskcompletionsource;
    }
    
    public TaskCompletionRunnable()
    {
        completionSource = null;
    }

    /*
    执行作业时可能引发异常。此类在反馈任务时提供了一条错误返回路径。
     */
    @Override
    public final void run()
    {
        try
        {
            runTask();
        }
        catch (Exception e)
        {
            failWith(e);
        }
    }
}
