/*
 * Wraps a property and a handler in a HandlerEvent and hands it to each ValueChangeListener in the
 * list, in list order.
 */
package unnamed;

import java.util.ArrayList;

public class EventDispatcher {
	public ArrayList listeners = new ArrayList();
	
	public void dispatch(HandlerEvent event) {
		for (int i = 0; i < listeners.size(); i++) {
			ValueChangeListener listener = (ValueChangeListener) listeners.get(i);
			listener.onValueChanged(event);
		}
	}
	
	public void emit(Object property, EventHandler handler) {
		dispatch(new HandlerEvent(property, handler));
	}
}
