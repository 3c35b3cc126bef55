/*
 * Runs three ConnectionOwner steps on the connection's manager in order: reset, clear the service,
 * then mark it unbound.
 */
package unnamed;

public final class ResetTask extends TaskCompletionRunnable
{
    public final ServiceConnectionImpl connection;
    
    public ResetTask(final ServiceConnectionImpl connection) {
        super();
        this.connection = connection;
    }
    
    @Override
    public final void runTask() {
        ConnectionOwner.reset(this.connection.manager);
        ConnectionOwner.setService(this.connection.manager, null);
        ConnectionOwner.setBound(this.connection.manager, false);
    }
}
