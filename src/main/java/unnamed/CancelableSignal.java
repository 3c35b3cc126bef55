/*
 * Cancels a wrapped android.os.CancellationSignal at most once, with its flags guarded by this
 * object's monitor.
 */
package unnamed;

import android.os.CancellationSignal;

/**
 * Small cancellation helper.
 */
public final class CancelableSignal {

    public Object signal;
    public boolean cancelled;
    public boolean running;

    public final void cancel2() {
        Object signal;
        synchronized (this) {
            // Later calls return at once, so the signal is cancelled only on the first call.
            if (this.cancelled) {
                return;
            }

            this.cancelled = true;
            this.running = true;
            signal = this.signal;
        }

        // The cancel runs outside the lock and running stays true meanwhile. The finally block
        // clears running and wakes threads waiting on this monitor, even if cancel throws.
        try {
            if (signal != null) {
                ((CancellationSignal) signal).cancel();
            }

        } finally {
            synchronized (this) {
                this.running = false;
                this.notifyAll();
            }
        }

    }
}
