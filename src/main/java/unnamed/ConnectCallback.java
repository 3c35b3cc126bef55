/*
 * Task step that registers a completion source with a ConnectionOwner and asks the owner to
 * connect, all under the owner's lock.
 */
package unnamed;

import com.google.android.gms.tasks.TaskCompletionSource;

/**
 * Connected callback bridge.
 */
public final class ConnectCallback extends TaskCompletionRunnable {

    public final ConnectionOwner owner;
    public final TaskCompletionSource successSource;
    public final TaskCompletionRunnable delegate;

    public ConnectCallback(ConnectionOwner owner, TaskCompletionSource taskSource, TaskCompletionSource successSource, TaskCompletionRunnable delegate) {
        super(taskSource);
        this.successSource = successSource;
        this.delegate = delegate;
        this.owner = owner;
    }

    @Override
    public final void runTask() {
        // Holding the owner's lock makes the registration, the count increment and the connect
        // call one atomic step against other users of that lock.
        synchronized (ConnectionOwner.getLock(this.owner)) {
            ConnectionOwner.addTaskSource(this.owner, this.successSource);
            // getAndIncrement returns the prior count, so the first caller sees 0 and later
            // callers log the message. connect is still called in both cases.
            if (ConnectionOwner.getBindCount(this.owner).getAndIncrement() > 0) {
                ConnectionOwner.getLogger(this.owner).log("Already connected to the service.");
            }

            ConnectionOwner.connect(this.owner, this.delegate);
        }
    }
}
