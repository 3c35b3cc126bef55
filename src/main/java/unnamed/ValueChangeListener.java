/*
 * Listener with one callback, onValueChanged, which takes a HandlerEvent; EventListener itself
 * adds no methods.
 */
package unnamed;

import java.util.EventListener;

public interface ValueChangeListener extends EventListener {
    void onValueChanged(HandlerEvent event);
}
