/*
 * Parses the raw byte stream an Android MidiOutputPort delivers and turns it into calls on a
 * MidiEventListener. The constructor connects this receiver to the port, so onSend can start
 * receiving bytes at once; close stops the worker thread, then disconnects and closes the port.
 * onSend keeps parser state in fields (running status, a saved first data byte, a sysex flag), so
 * a message split across packets is finished in the next call. Control changes 98 to 101 select an
 * RPN or NRPN, and data entry 6 and 38 combine 7-bit halves, stored per parameter, into a 14-bit
 * value passed to onRpnChange or onNrpnChange.
 */
package unnamed;

import android.media.midi.MidiOutputPort;
import android.media.midi.MidiReceiver;
import android.os.HandlerThread;
import android.util.SparseIntArray;

import java.io.IOException;

/**
 * Receiver to attach to the MIDI System's output.
 */
public class MidiInputReceiver extends MidiReceiver implements Canvas2 {
    /**
     * Receives every decoded event, with this receiver and portNumber passed along so the listener
     * can tell sources apart.
     */
    public final MidiEventListener dispatcher;
    public MidiOutputPort outputPort;
    public HandlerThread workerThread;
    public int portNumber;
    public final MidiParamState paramState;

    // RPN / NRPN data entry values, keyed by parameter number
    public final SparseIntArray rpnValueMsbs;
    public final SparseIntArray rpnValueLsbs;
    public final SparseIntArray nrpnValueMsbs;
    public final SparseIntArray nrpnValueLsbs;
    /**
     * Selected parameter halves; the parameter number used as the map key is msb << 7 | lsb, so
     * msb 1 and lsb 3 give 131.
     */
    public int nrpnParamLsb;
    public int nrpnParamMsb;
    public int rpnParamLsb;
    public int rpnParamMsb;
    // 0 = no parameter selected, 1 = RPN, 2 = NRPN
    public int rpnMode;

    // parser state
    public byte runningStatus;
    /**
     * First data byte kept when a packet ends between the two data bytes; meaningful only while
     * hasPendingData1 is true.
     */
    public int pendingData1;
    /**
     * Set when a packet ends after a status byte (or status plus first data byte); the next onSend
     * takes runningStatus again before reading any new bytes.
     */
    public boolean hasPendingStatus = false;
    public boolean hasPendingData1 = false;
    /**
     * True between 0xF0 and 0xF7; while set, incoming non-EOX bytes are processed under the
     * previous status instead of starting new messages.
     */
    public boolean inSysex = false;

    /**
     * connect is called last, after every field is initialized, because from then on the port can
     * deliver bytes to onSend.
     */
    public MidiInputReceiver(MidiOutputPort outputPort, MidiEventListener dispatcher, HandlerThread workerThread) {
        this.outputPort = outputPort;
        this.dispatcher = dispatcher;
        this.workerThread = workerThread;
        this.portNumber = outputPort.getPortNumber();

        this.paramState = new MidiParamState();

        // 127/127 is the RPN null pair that onSend treats as no parameter selected, so data entry
        // before any selection is ignored.
        rpnMode = 0;
        rpnParamMsb = 127;
        rpnParamLsb = 127;
        nrpnParamMsb = 127;
        nrpnParamLsb = 127;

        rpnValueMsbs = new SparseIntArray();
        rpnValueLsbs = new SparseIntArray();
        nrpnValueMsbs = new SparseIntArray();
        nrpnValueLsbs = new SparseIntArray();

        connect();
    }

    public void connect() {
        outputPort.connect(this);
    }

    /**
     * Waits for the worker thread first, polling every 100 ms and ignoring interrupts, then
     * detaches from the port; nulling workerThread makes a second call skip the wait, and an
     * IOException on close is swallowed.
     */
    public void close() {
        if (workerThread != null) {
            workerThread.quitSafely();
            while (workerThread.isAlive()) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                }
            }
            workerThread = null;
        }
        outputPort.disconnect(this);
        try {
            outputPort.close();
        } catch (IOException e) {
        }
    }

    /**
     * Channel-message types occupy the upper nibble of the status byte; the lower nibble is the
     * channel, extracted with & 0xf below.
     */
    static private final int MIDI_NOTE_OFF             = 0x80;
    static private final int MIDI_NOTE_ON              = 0x90;
    static private final int MIDI_POLY_PRESSURE        = 0xa0;
    static private final int MIDI_CONTROL_CHANGE       = 0xb0;
    static private final int MIDI_PROGRAM_CHANGE       = 0xc0;
    static private final int MIDI_CHANNEL_PRESSURE     = 0xd0;
    static private final int MIDI_PITCH_BEND           = 0xe0;

    static private final int MIDI_STATUS_MASK          = 0xf0;

    static private final int MIDI_SYSTEM_EXCLUSIVE     = 0xf0;
    static private final int MIDI_EOX                  = 0xf7;

    // Real-time messages
    static private final int MIDI_TIMING_CLOCK         = 0xf8;
    static private final int MIDI_START                = 0xfa;
    static private final int MIDI_CONTINUE             = 0xfb;
    static private final int MIDI_STOP                 = 0xfc;

    // MIDI Control Change messages
    static private final int MIDI_DATA                 = 0x06;  // Data Entry
    static private final int MIDI_DATA_LSB             = 0x26;  // Data Entry LSB

    @Override
    public void onSend(byte[] msg, int offset, int count, long timestamp) {
        // Local copies of the field flags drive the loop; the fields are cleared as the saved
        // values are used and set again only when a packet ends mid-message.
        boolean pendingStatus = hasPendingStatus;
        boolean pendingData = hasPendingData1;
        boolean innerSysex = inSysex;
        int i = 0;
        int status = runningStatus & 0xFF;  // 0 until the first status byte has ever been seen
        int data1;
        // Status of the last non-realtime message, restored after a realtime byte so running
        // status survives it.
        byte lastStatus = runningStatus;
        int statusType = runningStatus & MIDI_STATUS_MASK;

        while (i < count) {
            byte rawStatus;
            if (pendingStatus) { // use the status byte saved from the previous packet
                rawStatus = runningStatus;
                status = rawStatus & 0xFF;
                hasPendingStatus = false;
                statusType = rawStatus & MIDI_STATUS_MASK;
                pendingStatus = false;
            } else { // else get the next byte
                // Bytes are masked with 0xFF because Java bytes are signed; 0x90 arrives as -112.
                rawStatus = msg[offset + i++];
                int value = rawStatus & 0xFF;
                if (innerSysex && (value != MIDI_EOX)) {
                    // bytes inside a sysex message keep the previous status
                    rawStatus = lastStatus;
                } else if (value >= 0x80) {
                    // A status byte starts a new message and becomes the running status.
                    statusType = rawStatus & MIDI_STATUS_MASK;
                    status = value;
                } else {
                    // Running status.
                    if (status == 0 || FrameTables.lookupLength(status) < 2) {
                        // ignore any leading data bytes, and data bytes after a status that takes none
                        continue;
                    } else {
                        // just treat the data as part of the previous event
                        i--; // backup index so the byte is read as data
                        // Reusing the previous status makes the following reads treat this data
                        // byte as data1 of a repeated message, e.g. 0x90 60 100 62 100 yields two
                        // note-ons.
                        rawStatus = lastStatus;
                    }
                }
            }

            // Get data size and handle any running status.
            int dataSize = FrameTables.lookupLength(status);
            // dataSize counts the status byte too: below 2 means no data bytes, 2 means one, 3 or
            // more means two.
            if (dataSize < 2) {
                data1 = 0;
            } else if (pendingData) {
                data1 = pendingData1;
                hasPendingData1 = false;
                pendingData = false;
            } else if (count <= i) {
                // This is the last byte in the packet.
                // Save the last status byte for running status next time around.
                runningStatus = rawStatus;
                // Packet ended right after the status; the message restarts from this status next
                // call.
                hasPendingStatus = true;
                return;
            } else {
                data1 = msg[offset + i++] & 0xFF;
            }

            int data2;
            if (dataSize < 3) {
                data2 = 0;
            } else if (count <= i) {
                // This is the last byte in the packet.
                // Save the last status byte for running status next time around.
                runningStatus = rawStatus;
                hasPendingStatus = true;
                // Packet ended between data bytes; data1 is kept so the next call reads only
                // data2.
                pendingData1 = data1;
                hasPendingData1 = true;
                return;
            } else {
                data2 = msg[offset + i++] & 0xFF;
            }

            // Dispatch is on the upper nibble; the 0xF0 group is then split by the full status
            // byte.
            switch (statusType) {
                case MIDI_SYSTEM_EXCLUSIVE:
                    switch (status) {
                        case MIDI_SYSTEM_EXCLUSIVE:
                            // A repeated 0xF0 while already inside sysex leaves the flag as it is.
                            if (!innerSysex) {
                                inSysex = true;
                                innerSysex = true;
                            }
                            break;
                        case MIDI_EOX:
                            inSysex = false;
                            innerSysex = false;
                            break;
                        case MIDI_TIMING_CLOCK:
                            // Realtime messages carry no data, so only the status and the packet
                            // timestamp are passed.
                            dispatcher.onTimestamped(this, portNumber, status, timestamp);
                            break;
                        case MIDI_START:
                        case MIDI_CONTINUE:
                        case MIDI_STOP:
                            dispatcher.onTimestamped(this, portNumber, status, timestamp);
                            break;
                    }
                    break;
                case MIDI_POLY_PRESSURE:
                    dispatcher.onPolyPressure(this, portNumber, (byte)(rawStatus & 0xf), data1, data2);
                    break;
                case MIDI_CONTROL_CHANGE: {
                    byte channel = (byte)(rawStatus & 0xf);
                    // Every control change, including 98 to 101 and data entry, reaches the
                    // listener before the RPN/NRPN bookkeeping below.
                    dispatcher.onControlChange(this, portNumber, channel, data1, data2);

                    // 98/99 set the NRPN LSB/MSB and always switch to NRPN mode; 100/101 set the
                    // RPN LSB/MSB.
                    switch (data1) {
                        case 98:
                            nrpnParamLsb = data2 & 0x7f;
                            rpnMode = 2;
                            break;
                        case 99:
                            nrpnParamMsb = data2 & 0x7f;
                            rpnMode = 2;
                            break;
                        case 100:
                            rpnParamLsb = data2 & 0x7f;
                            // Both halves 127 is the RPN null pair: e.g. 101=127 then 100=127 sets
                            // mode 0 and later data entry is ignored until a parameter is selected
                            // again.
                            if (rpnParamMsb == 127 && rpnParamLsb == 127) {
                                rpnMode = 0;
                            }
                            else {
                                rpnMode = 1;
                            }

                            break;
                        case 101:
                            rpnParamMsb = data2 & 0x7f;
                            if (rpnParamMsb == 127 && rpnParamLsb == 127) {
                                rpnMode = 0;
                            }
                            else {
                                rpnMode = 1;
                            }
                            break;
                        // LSB data entry combines with the MSB stored for the same parameter (0 if
                        // none) and stores the LSB; with MSB 1 and LSB 5 the value is (1 << 7) | 5
                        // = 133.
                        case MIDI_DATA_LSB: {
                            if (rpnMode == 1) {
                                int rawParam = ((rpnParamMsb & 127) << 7) | (rpnParamLsb & 127);
                                int midiValue = rpnValueMsbs.get(rawParam, 0) << 7;
                                midiValue |= data2 & 127;
                                rpnValueLsbs.put(rawParam, data2 & 0x7f);
                                dispatcher.onRpnChange(this, portNumber, channel, rawParam, midiValue);
                            }
                            else if (rpnMode == 2) {
                                int rawParam = ((nrpnParamMsb & 127) << 7) | (nrpnParamLsb & 127);
                                int midiValue = nrpnValueMsbs.get(rawParam, 0) << 7;
                                midiValue |= data2 & 127;
                                nrpnValueLsbs.put(rawParam, data2 & 0x7f);
                                dispatcher.onNrpnChange(this, portNumber, channel, rawParam, midiValue);
                            }
                        }
                        break;
                        // MSB data entry stores the MSB and joins it with the last LSB seen for
                        // that parameter, so an MSB of 2 with no LSB yet gives 256.
                        case MIDI_DATA:
                            if (rpnMode == 1) {
                                int rawParam = ((rpnParamMsb & 127) << 7) | (rpnParamLsb & 127);
                                rpnValueMsbs.put(rawParam, data2 & 0x7f);
                                int midiValue = rpnValueMsbs.get(rawParam, 0) << 7;
                                midiValue |= rpnValueLsbs.get(rawParam, 0);
                                dispatcher.onRpnChange(this, portNumber, channel, rawParam, midiValue);
                            }
                            else if (rpnMode == 2) {
                                int rawParam = ((nrpnParamMsb & 127) << 7) | (nrpnParamLsb & 127);

                                nrpnValueMsbs.put(rawParam, data2 & 0x7f);
                                int midiValue = nrpnValueMsbs.get(rawParam, 0) << 7;
                                midiValue |= nrpnValueLsbs.get(rawParam, 0);
                                dispatcher.onNrpnChange(this, portNumber, channel, rawParam, midiValue);

                            }
                            break;
                    }
                }
                break;
                case MIDI_PROGRAM_CHANGE:
                    dispatcher.onProgramChange(this, portNumber, (byte)(rawStatus & 0xf), data1);
                    break;
                case MIDI_CHANNEL_PRESSURE:
                    dispatcher.onChannelPressure(this, portNumber, (byte)(rawStatus & 0xf), data1);
                    break;
                case MIDI_PITCH_BEND:
                    // 14-bit value: LSB in the first data byte, MSB in the second
                    dispatcher.onPitchBend(this, portNumber, (byte)(rawStatus & 0xf), data1 | data2 << 7);
                    break;
                case MIDI_NOTE_OFF:
                    dispatcher.onNoteOff(this, portNumber, (byte)(rawStatus & 0xf), data1, data2);
                    break;

                case MIDI_NOTE_ON:
                    if (data2 == 0) {
                        // a note on with zero velocity is a note off
                        dispatcher.onNoteOff(this, portNumber, (byte)(rawStatus & 0xf), data1, data2);
                    } else {
                        dispatcher.onNoteOn(this, portNumber, (byte)(rawStatus & 0xf), data1, data2);
                    }
                break;
            }
            // Realtime bytes (0xF8-0xFF) leave the running status as it was.
            if (status >= 0xF8) {
                // Restores the interrupted message's status and type so following data bytes still
                // use running status.
                status = lastStatus & 0xFF;
                statusType = lastStatus & MIDI_STATUS_MASK;
                continue;
            }
            // Kept for running status and for sysex bytes later in this packet and in later packets.
            lastStatus = rawStatus;
            runningStatus = rawStatus;
        }
    }
}
