/*
 * Sends an effect's parameter values to a Sequencer, picking the message family from the inherited
 * hostType and, for type 2, hostSubType. writeParams sends the host's current low and high values
 * plus its selected index. emitEvents replays the bytes stored in one cell and adds a pooled
 * SequencerEvent to the stream for each byte it sends. applyEdits asks findPreviousByte for a
 * value per marker, writes it into the host and resends it. Every path does nothing unless
 * host.hasEffect() is true, and a hostType other than 0 to 2, or a subtype other than 0 or 1,
 * sends nothing.
 */
package unnamed;

import com.jalvilix.audio.composer.SequencerEvent;

public class NoteTrack2 extends ParamEffect {

    /**
     * Receiver of every message this class sends; its channel field supplies the channel for type
     * 2 messages.
     */
    public Sequencer sink;

    public NoteTrack2(int trackIndex, int effectId, int type, int subType,
                      EfxProvider host, Sequencer sink) {
        super(trackIndex, effectId, type, subType, host);
        this.sink = sink;
    }

    public NoteTrack2(int trackIndex, int effectId, int type,
                      EfxProvider host, Sequencer sink) {
        super(trackIndex, effectId, type, host);
        this.sink = sink;
    }

    /**
     * Here measure and step are passed through as the position arguments of each send call, and
     * seqId picks the effect id.
     */
    public void writeParams(int measure, int step, int seqId) {
        if (host.hasEffect()) {
            Sequencer s = sink;
            switch (hostType) {
                case 0: {
                    // The count of low values comes from cellSize and the count of high values
                    // from pitch. Both are inherited fields, not sizes of the host's own data.
                    int numLo = cellSize;
                    for (int k = 0; k < numLo; k++) {
                        s.sendKeyPressure(k, host.getLow(k), seqId, measure, step);
                    }
                    int numHi = pitch;
                    for (int k = 0; k < numHi; k++) {
                        s.sendProgramChange(k, host.getHigh(k), seqId, measure, step);
                    }
                    // The selected index is narrowed to byte, so values above 127 wrap (200
                    // becomes -56). seqId must be a valid index into fxTypeIds or this throws.
                    s.sendSustain(ParamIdTable.fxTypeIds[seqId], (byte) host.getSelectedIndex(), measure, step, true);
                    break;
                }
                case 1: {
                    int numLo = cellSize;
                    for (int k = 0; k < numLo; k++) {
                        s.sendExpression(k, host.getLow(k), seqId, measure, step);
                    }
                    int numHi = pitch;
                    for (int k = 0; k < numHi; k++) {
                        s.sendReverb(k, host.getHigh(k), seqId, measure, step);
                    }
                    // Type 1 uses sumFxTypeIds, and both type 2 subtypes use insFxTypeIds. Each
                    // array is indexed by the same seqId.
                    s.sendSustain(ParamIdTable.sumFxTypeIds[seqId], (byte) host.getSelectedIndex(), measure, step, true);
                    break;
                }
                case 2:
                    // The sequencer's channel is read once and reused for every message in this
                    // branch.
                    int ch = s.channel;
                    switch (hostSubType) {
                        case 0: {
                            int numLo = cellSize;
                            for (int k = 0; k < numLo; k++) {
                                s.sendNoteVelocity(ch, k, host.getLow(k), seqId, measure, step, true);
                            }
                            int numHi = pitch;
                            for (int k = 0; k < numHi; k++) {
                                s.sendNoteKey(ch, k, host.getHigh(k), seqId, measure, step, true);
                            }
                            s.sendVibrato(ch, ParamIdTable.insFxTypeIds[seqId], (byte) host.getSelectedIndex(), measure, step, true);
                            break;
                        }
                        case 1: {
                            int numLo = cellSize;
                            for (int k = 0; k < numLo; k++) {
                                s.sendPolyPressure(ch, k, host.getLow(k), seqId, measure, step, true);
                            }
                            int numHi = pitch;
                            for (int k = 0; k < numHi; k++) {
                                s.sendChorus(ch, k, host.getHigh(k), seqId, measure, step, true);
                            }
                            s.sendPan(ch, ParamIdTable.insFxTypeIds[seqId], (byte) host.getSelectedIndex(), measure, step, true);
                            break;
                        }
                    }
                    break;
            }
        }
    }

    /**
     * eventIndex and trackIndex select the cell and are also passed to the sequencer as the
     * position. isForward only chooses the pool release direction, and isPlayback reaches only the
     * type 2 calls.
     */
    public void emitEvents(StreamCursor stream, int eventIndex, int trackIndex,
                           boolean isForward, int effectId, boolean isPlayback) {
        // Finished pool objects are released before the hasEffect check, so this cleanup runs even
        // when nothing will be sent.
        ObjectPool p = palette;
        if (isForward) {
            p.releaseFinished();
        } else {
            p.releaseFinishedReverse();
        }
        if (!host.hasEffect()) return;
        // Out-of-range indices, a null row and a null slot all return quietly instead of throwing.
        if (eventIndex < 0 || eventIndex >= cells.length) return;
        NoteSlot[] row = cells[eventIndex];
        if (row == null) return;
        if (trackIndex < 0 || trackIndex >= row.length) return;
        NoteSlot slot = row[trackIndex];
        if (slot == null) return;

        Sequencer s = sink;
        switch (hostType) {
            case 0: {
                int n = slot.markers.length;
                for (int j = 0; j < n; j++) {
                    byte value = slot.markers[j];
                    // Marker bytes equal to -128 are skipped entirely: no message and no event.
                    if (value != -128) {
                        s.sendKeyPressure(j, value, effectId, eventIndex, trackIndex);
                        // If the pool has no free object, the sequencer message is still sent and
                        // only the stream event is left out.
                        SequencerEvent ev = (SequencerEvent) p.tryObtain();
                        if (ev != null) {
                            ev.status = 3;
                            ev.position = j;
                            ev.data1 = value;
                            ev.channel = host.partIndex;
                            stream.source.add(ev);
                        }
                    }
                }
                break;
            }
            case 1: {
                int n = slot.markers.length;
                for (int j = 0; j < n; j++) {
                    byte value = slot.markers[j];
                    if (value != -128) {
                        s.sendExpression(j, value, effectId, eventIndex, trackIndex);
                        SequencerEvent ev = (SequencerEvent) p.tryObtain();
                        if (ev != null) {
                            ev.status = 3;
                            ev.position = j;
                            ev.data1 = value;
                            ev.channel = host.partIndex;
                            stream.source.add(ev);
                        }
                    }
                }
                break;
            }
            case 2: {
                int ch = s.channel;
                switch (hostSubType) {
                    case 0: {
                        int n = slot.markers.length;
                        for (int j = 0; j < n; j++) {
                            byte value = slot.markers[j];
                            if (value != -128) {
                                // isPlayback is forwarded here, while applyEdits always passes
                                // false for the same call.
                                s.sendNoteVelocity(ch, j, value, effectId, eventIndex, trackIndex, isPlayback);
                                SequencerEvent ev = (SequencerEvent) p.tryObtain();
                                if (ev != null) {
                                    ev.status = 3;
                                    ev.position = j;
                                    ev.data1 = value;
                                    ev.channel = host.partIndex;
                                    stream.source.add(ev);
                                }
                            }
                        }
                        break;
                    }
                    case 1: {
                        int n = slot.markers.length;
                        for (int j = 0; j < n; j++) {
                            byte value = slot.markers[j];
                            if (value != -128) {
                                s.sendPolyPressure(ch, j, value, effectId, eventIndex, trackIndex, isPlayback);
                                SequencerEvent ev = (SequencerEvent) p.tryObtain();
                                if (ev != null) {
                                    ev.status = 3;
                                    ev.position = j;
                                    ev.data1 = value;
                                    ev.channel = host.partIndex;
                                    stream.source.add(ev);
                                }
                            }
                        }
                        break;
                    }
                }
                break;
            }
        }
    }

    /**
     * Unlike emitEvents, this has no bounds or null checks: cells[event][track] must exist and be
     * non-null, or an exception is thrown.
     */
    public void applyEdits(int event, int track, int rangeStart, int rangeEnd, int effectId) {
        if (!host.hasEffect()) return;
        // The number of markers in the target slot sets how many parameters are looked up and
        // resent.
        int n = cells[event][track].markers.length;

        Sequencer s = sink;
        switch (hostType) {
            case 0: {
                for (int j = 0; j < n; j++) {
                    // findPreviousByte gets the marker index, the cell position and the range
                    // bounds, and a -128 result means no send for that index.
                    byte value = findPreviousByte(j, event, track, rangeStart, rangeEnd);
                    if (value != -128) {
                        // The host parameter is updated before the message goes out, so the host
                        // and the sequencer agree after each index.
                        host.setParameter(j, value);
                        s.sendKeyPressure(j, value, effectId, event, track);
                    }
                }
                break;
            }
            case 1: {
                for (int j = 0; j < n; j++) {
                    byte value = findPreviousByte(j, event, track, rangeStart, rangeEnd);
                    if (value != -128) {
                        host.setParameter(j, value);
                        s.sendExpression(j, value, effectId, event, track);
                    }
                }
                break;
            }
            case 2: {
                int ch = s.channel;
                switch (hostSubType) {
                    case 0: {
                        for (int j = 0; j < n; j++) {
                            byte value = findPreviousByte(j, event, track, rangeStart, rangeEnd);
                            if (value != -128) {
                                host.setParameter(j, value);
                                s.sendNoteVelocity(ch, j, value, effectId, event, track, false);
                            }
                        }
                        break;
                    }
                    case 1: {
                        for (int j = 0; j < n; j++) {
                            byte value = findPreviousByte(j, event, track, rangeStart, rangeEnd);
                            if (value != -128) {
                                host.setParameter(j, value);
                                s.sendPolyPressure(ch, j, value, effectId, event, track, false);
                            }
                        }
                        break;
                    }
                }
                break;
            }
        }
    }
}
