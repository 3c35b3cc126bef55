/*
 * Event that carries an EventHandler alongside the emitter, which EventObject records as its
 * source.
 */
package unnamed;

import java.util.EventObject;

public class HandlerEvent extends EventObject {

    public EventHandler handler;

    public HandlerEvent(Object emitter, EventHandler handler) {
        super(emitter);
        this.handler = handler;
    }

    public EventHandler getHandler() {
        return handler;
    }
}
