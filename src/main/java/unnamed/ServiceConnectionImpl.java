/*
 * Forwards Android service binding callbacks to the owning ConnectionOwner: each callback logs the
 * component name, then posts its work to the owner's Handler instead of running it inside the
 * callback.
 */
package unnamed;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

public final class ServiceConnectionImpl implements ServiceConnection {

    public final ConnectionOwner manager;

    public ServiceConnectionImpl(ConnectionOwner manager, ConnectionOwnerAccess access) {
        this.manager = manager;
    }

    @Override
    public final void onServiceConnected(final ComponentName name, final IBinder service) {
        ConnectionOwner.getLogger(manager).info("ServiceConnectionImpl.onServiceConnected(%s)", name);
        manager.getHandler().post(new BinderCallbackRunner(this, service));
    }

    @Override
    public final void onServiceDisconnected(final ComponentName name) {
        ConnectionOwner.getLogger(manager).info("ServiceConnectionImpl.onServiceDisconnected(%s)", name);
        // Disconnection posts a ResetTask on the same handler, so it queues behind any connect
        // work posted earlier.
        manager.getHandler().post(new ResetTask(this));
    }
}
