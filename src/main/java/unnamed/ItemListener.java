/*
 * Callback told when a sequence event is added or removed.
 */
package unnamed;

public interface ItemListener {
    void onEventAdded(SequenceEvent sequenceEvent);

    void onEventRemoved(SequenceEvent sequenceEvent);
}
