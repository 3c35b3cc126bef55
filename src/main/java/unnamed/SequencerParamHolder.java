/*
 * Queues sequencer events and later applies them in one batch, turning each by its status code
 * into a parameter change or a note, triple or pair callback. init must run before addEvent, since
 * it creates the queue and the pool from maxEvents. Subclasses must implement setParameter. The
 * hires and static setters and the ByteTable getters throw unless overridden, and the event
 * callbacks do nothing by default.
 */
package unnamed;

import com.jalvilix.audio.composer.SequencerEvent;

public abstract class SequencerParamHolder implements ByteTable {
    public ObjectArrayList eventQueue;
    public ObjectPool eventBuffer;
    public int partIndex;
    // The bank of stored values this holder starts from (the master's, ControlPanel2.getBank)
    public ValueBank baseBank;

    public void init(int maxEvents) {
        this.eventQueue = new ObjectArrayList(SequencerEvent.class, maxEvents);
        this.eventBuffer = new ObjectPool(maxEvents, SequencerEvent.class);
    }

    public void addEvent(SequencerEvent event) {
        this.eventQueue.add(event);
    }

    public void setPartIndex(int partIndex) {
        this.partIndex = partIndex;
    }

    /**
     * Status 0 is a note, 1 a triple, 2 a pair, 3 a byte parameter from position and data1, and 4
     * a hires parameter from position and length; any other status is only reset. Each event is
     * reset and its slot nulled after dispatch. size drops to 0 only after the loop, so a throwing
     * handler stops midway with size unchanged.
     */
    public void processEvents() {
        int count = this.eventQueue.size;
        if (count == 0)
            return;

        SequencerEvent[] events = (SequencerEvent[]) eventQueue.elements;
        for (int i = 0; i < count; i++) {
            SequencerEvent event = events[i];

            switch (event.status) {
                case 0:
                    // Arguments map in order: active to hold, data2 to key, position to velocity,
                    // data1 to modulation, and duration to ignoreOvertones.
                    onNoteEvent(event.active, event.data2, event.position, event.data1, event.duration);
                    break;

                case 1:
                    onTripleEvent(event.data1, event.data2, event.duration);
                    break;

                case 2:
                    onPairEvent(event.data1, event.duration);
                    break;

                case 3:
                    setParameter(event.position, event.data1);
                    break;

                case 4:
                    setHiresParameter(event.position, event.length);
                    break;
            }

            event.reset();
            events[i] = null;
        }
        this.eventQueue.size = 0;
    }

    public abstract void setParameter(int parameterID, byte value);

    public void setStaticParameter(int parameterID, byte value) {
        throw new RuntimeException("ERROR: The static parameter: " + parameterID + " is not supported for this parameter holder!");
    }

    public void setHiresParameter(int parameterID, short value) {
        throw new RuntimeException("ERROR: The hiresParameter: " + parameterID + " is not supported for this parameter holder!");
    }

    public void onNoteEvent(boolean hold, int key, int velocity, byte modulation, int ignoreOvertones) {
    }

    public void onPairEvent(int data1, int data2) {
    }

    public void onTripleEvent(int data1, int data2, int data3) {
    }

    @Override
    public byte getLow(int parameterID) {
        throw new RuntimeException("ERROR: The parameter: " + parameterID + " is not supported for this parameter holder!");
    }

    @Override
    public byte getHigh(int parameterID) {
        throw new RuntimeException("ERROR: The static parameter: " + parameterID + " is not supported for this parameter holder!");
    }
}
