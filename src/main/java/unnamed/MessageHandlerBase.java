/*
 * Passing the main looper to super in the constructor makes a handler created on any thread
 * deliver its messages on the main thread.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

/**
 * Base of the UI message handlers: messages are sent from worker threads and handled on the main
 * thread. Subclasses override handleMessage(Message).
 */
public abstract class MessageHandlerBase extends Handler {

    public MessageHandlerBase() {
        super(Looper.getMainLooper());
    }
}
