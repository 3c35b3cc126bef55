/*
 * Fans each FlacStreamInfo event out to every registered EventListener3 and is one itself, so
 * broadcasters can be nested.
 */
package unnamed;

import java.util.HashSet;

public class ListenerBroadcaster implements EventListener3 {
    public HashSet listeners = new HashSet<>();

    public void addListener(EventListener3 eventListener) {
        synchronized (listeners) {
            listeners.add(eventListener);
        }
    }

    @Override
    public void onEvent(FlacStreamInfo flacStreamInfo) {
        synchronized (listeners) {
            // Dispatch holds the same lock as addListener, so a registration from another thread
            // waits for a running dispatch. The HashSet fixes no call order and keeps one copy of
            // a repeated listener.
            for (EventListener3 eventListener : (HashSet<EventListener3>) listeners) {
                eventListener.onEvent(flacStreamInfo);
            }
        }
    }
}
