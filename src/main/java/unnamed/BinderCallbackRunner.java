/*
 * Completes a binding as a task: turns the received IBinder into a service object via p70.k,
 * stores it on the connection's client and marks that client connected and no longer connecting.
 */
package unnamed;

import android.os.IBinder;

import java.util.List;

public final class BinderCallbackRunner extends TaskCompletionRunnable {
    public final IBinder iBinder;
    public final ServiceConnectionImpl scn;

    public BinderCallbackRunner(ServiceConnectionImpl serviceConnection, IBinder iBinder) {
        this.iBinder = iBinder;
        this.scn = serviceConnection;
    }

    @Override
    public final void runTask() {
        t70 ss = p70.k(iBinder);
        ServiceClient.setService(scn.client, ss);
        ServiceClient.markConnected(scn.client);
        ServiceClient.setConnecting(scn.client, false);

        // Tasks run only after the service is stored; if one throws, the clear below is skipped
        // and the queue remains.
        List<Runnable> pending = ServiceClient.getPendingTasks(scn.client);
        for (Runnable task : pending) {
            task.run();
        }
        ServiceClient.getPendingTasks(scn.client).clear();
    }
}
