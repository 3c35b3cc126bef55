/*
 * Reads four-byte USB MIDI event packets from a bulk input endpoint on its own thread and turns
 * them into listener callbacks. The constructor starts the thread at once; stopReader releases the
 * interface, flags the thread and waits until it has ended. The thread reassembles whole packets
 * from transfers of any length, collects SysEx bytes per cable until an end packet delivers them,
 * and tracks RPN and NRPN parameter selection so that data-entry controllers are also reported as
 * 14-bit parameter values. All decoding state lives in locals of run, so it is not shared between
 * readers.
 */
package unnamed;

import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.util.SparseIntArray;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public final class UsbMidiReader implements Canvas2 {
    /**
     * Counts read threads currently inside run, across all instances.
     */
    public static int openReaderCount;
    public final UsbInterfaceSession connection;
    public final MidiEventListener listener;
    public ReadThread readerThread;
    /*
     * Reads USB MIDI event packets on a background thread and dispatches them to a listener.
     */
    public UsbMidiReader(UsbInterfaceSession session, MidiEventListener listener) {
        // The session and listener are stored before startReader so the new thread finds them when
        // it reads them.
        this.connection = session;
        this.listener = listener;
        this.startReader();
    }

    /**
     * Static accessor for the listener, which run reads once into a local before its loop.
     */
    public static MidiEventListener getListener(UsbMidiReader reader) {
        return reader.listener;
    }

    /**
     * Starts a thread only when none was ever created, so a reader runs at most one thread and,
     * once stopped, is not restarted by calling this again.
     */
    public void startReader() {
        if(this.readerThread != null) {
        } else {
            this.readerThread = new ReadThread();
            // Priority 8 sits above Thread.NORM_PRIORITY (5) and below MAX_PRIORITY (10).
            this.readerThread.setPriority(8);
            this.readerThread.start();
        }
    }

    /**
     * The loop sees stopRequested only after bulkTransfer returns, which its 100 ms timeout
     * bounds; this method polls every 100 ms and ignores interrupts, so it blocks until run has
     * finished.
     */
    public void stopReader() {
        this.connection.releaseInterface();
        this.readerThread.stopRequested = true;

        while(this.readerThread.isAlive()) {
            try {
                Thread.sleep(100L);
            } catch (InterruptedException ignored) {
            }
        }

    }

    /**
     * Runs the read loop, checking stopRequested once per transfer.
     */
    public final class ReadThread extends Thread {
        public boolean stopRequested = false;

        @Override
        public void run() {
            ++UsbMidiReader.openReaderCount;
            // The connection and endpoint are read once; later changes to the session are not seen
            // by a running loop.
            UsbDeviceConnection connection = UsbMidiReader.this.connection.connection;
            UsbEndpoint endpoint = UsbMidiReader.this.connection.inputEndpoint;
            // packet holds one transfer; pending and events are twice that size, room for up to
            // three leftover bytes plus a full transfer.
            byte[] packet = new byte[endpoint.getMaxPacketSize()];
            byte[] pending = new byte[packet.length * 2];
            byte[] events = new byte[packet.length * 2];
            int pendingLength = 0;
            UsbMidiReader reader = UsbMidiReader.this;
            MidiEventListener listener = getListener(reader);

            // One SysEx buffer per cable, indexed by the high nibble of each packet's first byte.
            ByteArrayOutputStream[] sysex = new ByteArrayOutputStream[16];
            int i = 0;
            for (; i < 16; ++i) {
                sysex[i] = new ByteArrayOutputStream();
            }

            // Per-cable RPN/NRPN state: rpnState is 0 when no parameter is selected, 1 for RPN and
            // 2 for NRPN, and it starts at 0 so data entry is ignored until a selector arrives.
            // Selector bytes start at 127, and the Val tables remember the last MSB and LSB per
            // parameter number.
            int[] rpnState = new int[16];
            int[] rpnMsb = new int[16];
            int[] rpnLsb = new int[16];
            int[] nrpnMsb = new int[16];
            int[] nrpnLsb = new int[16];
            SparseIntArray[] rpnMsbVal = new SparseIntArray[16];
            SparseIntArray[] rpnLsbVal = new SparseIntArray[16];
            SparseIntArray[] nrpnMsbVal = new SparseIntArray[16];
            SparseIntArray[] nrpnLsbVal = new SparseIntArray[16];

            for (i = 0; i < 16; ++i) {
                rpnState[i] = 0;
                rpnMsb[i] = 127;
                rpnLsb[i] = 127;
                nrpnMsb[i] = 127;
                nrpnLsb[i] = 127;
                rpnMsbVal[i] = new SparseIntArray();
                rpnLsbVal[i] = new SparseIntArray();
                nrpnMsbVal[i] = new SparseIntArray();
                nrpnLsbVal[i] = new SparseIntArray();
            }

            while (!this.stopRequested) {
                // A zero or negative result, as on timeout, adds nothing and the loop re-checks
                // the stop flag.
                int received = connection.bulkTransfer(endpoint, packet, packet.length, 100);
                if (received > 0) {
                    System.arraycopy(packet, 0, pending, pendingLength, received);
                    // Only whole four-byte packets are decoded and the remainder waits in pending:
                    // with 2 bytes left over and 64 received, 64 bytes are decoded and 2 move to
                    // the front.
                    if ((pendingLength += received) >= 4) {
                        int usable = pendingLength / 4 * 4;
                        // Whole packets are copied out to events before the leftover moves to the
                        // front of pending, so decoding reads its own copy while pending is
                        // reused.
                        System.arraycopy(pending, 0, events, 0, usable);
                        pendingLength -= usable;
                        if (pendingLength > 0) {
                            System.arraycopy(pending, usable, pending, 0, pendingLength);
                        } else {
                            pendingLength = 0;
                        }

                        for (i = 0; i < usable; i += 4) {
                            // The high nibble, kept as statusNibble, is the cable number; the low
                            // nibble, the USB MIDI code index number, picks the case below. For
                            // channel messages data1 is the MIDI status byte, so data1 & 15 gives
                            // the channel, data2 the note or controller number and data3 the
                            // value.
                            int statusNibble = events[i] >> 4 & 0xF;
                            byte data1 = events[i + 1];
                            int data1Value = data1 & 255;
                            int data2 = events[i + 2] & 255;
                            byte data3 = events[i + 3];
                            int data3Value = data3 & 255;
                            switch (events[i] & 0xF) {
                                // Miscellaneous and cable events hand all three data bytes, as 0
                                // to 255, to the listener unchanged.
                                case 0:
                                    listener.onMiscFunction(UsbMidiReader.this, statusNibble, data1Value, data2, data3Value);
                                    break;
                                case 1:
                                    listener.onCableEvent(UsbMidiReader.this, statusNibble, data1Value, data2, data3Value);
                                    break;
                                // Cases 2 and 3 pass two or three complete bytes straight to
                                // onSysEx without touching the SysEx buffer.
                                case 2:
                                    listener.onSysEx(UsbMidiReader.this, statusNibble, new byte[]{(byte) data1Value, (byte) data2});
                                    break;
                                case 3:
                                    listener.onSysEx(UsbMidiReader.this, statusNibble, new byte[]{(byte) data1Value, (byte) data2, (byte) data3Value});
                                    break;
                                // Start or continuation: three bytes are buffered and nothing is
                                // reported yet.
                                case 4:
                                    sysex[statusNibble].write(data1Value);
                                    sysex[statusNibble].write(data2);
                                    sysex[statusNibble].write(data3Value);
                                    break;
                                // Cases 5, 6 and 7 append the final one, two or three bytes,
                                // deliver the whole buffered message and empty the buffer; a case
                                // 5 packet with an empty buffer is delivered as a one-byte chunk.
                                case 5:
                                    sysex[statusNibble].write(data1Value);
                                    if (listener != null) {
                                        listener.onSysExChunk(UsbMidiReader.this, statusNibble, sysex[statusNibble].toByteArray());
                                    }

                                    sysex[statusNibble].reset();
                                    break;
                                case 6:
                                    sysex[statusNibble].write(data1Value);
                                    sysex[statusNibble].write(data2);
                                    if (listener != null) {
                                        listener.onSysExChunk(UsbMidiReader.this, statusNibble, sysex[statusNibble].toByteArray());
                                    }

                                    sysex[statusNibble].reset();
                                    break;
                                case 7:
                                    sysex[statusNibble].write(data1Value);
                                    sysex[statusNibble].write(data2);
                                    sysex[statusNibble].write(data3Value);
                                    if (listener != null) {
                                        listener.onSysExChunk(UsbMidiReader.this, statusNibble, sysex[statusNibble].toByteArray());
                                    }

                                    sysex[statusNibble].reset();
                                    break;
                                case 8:
                                    listener.onNoteOff(UsbMidiReader.this, statusNibble, data1 & 15, data2, data3Value);
                                    break;
                                // A note-on with velocity 0 is reported as a note-off, as MIDI
                                // allows.
                                case 9:
                                    if (data3Value == 0) {
                                        listener.onNoteOff(UsbMidiReader.this, statusNibble, data1 & 15, data2, data3Value);
                                    } else {
                                        listener.onNoteOn(UsbMidiReader.this, statusNibble, data1 & 15, data2, data3Value);
                                    }
                                    break;
                                // Poly pressure passes the note in data2 and the pressure in
                                // data3.
                                case 10:
                                    listener.onPolyPressure(UsbMidiReader.this, statusNibble, data1 & 15, data2, data3Value);
                                    break;
                                case 11:
                                    // Every controller is reported first; the switch below only
                                    // adds RPN/NRPN tracking on top.
                                    int controller = data1 & 15;
                                    listener.onControlChange(UsbMidiReader.this, statusNibble, controller, data2, data3Value);
                                    int newValue;
                                    // 6/38 carry data entry MSB/LSB, 98-101 select the NRPN/RPN parameter
                                    switch (data2) {
                                        // The selected parameter number is msb << 7 | lsb; the new
                                        // MSB is stored and joined with the last LSB for that
                                        // parameter, default 0. E.g. RPN 0/0 with value 2 reports
                                        // parameter 0 and value 2 << 7 = 256.
                                        case 6:
                                            if (rpnState[statusNibble] == 1) {
                                                int combinedX = (rpnMsb[statusNibble] & 0x7F) << 7
                                                        | (rpnLsb[statusNibble] & 0x7F);
                                                rpnMsbVal[statusNibble].put(combinedX, data3 & 0x7F);
                                                newValue = (data3 & 0x7F) << 7 | rpnLsbVal[statusNibble].get(combinedX, 0);
                                                listener.onRpnChange(UsbMidiReader.this, statusNibble, controller, combinedX, newValue);
                                            } else if (rpnState[statusNibble] == 2) {
                                                // NRPN data entry works the same way with the NRPN
                                                // selector and value tables.
                                                int nrpnX = (nrpnMsb[statusNibble] & 0x7F) << 7
                                                        | (nrpnLsb[statusNibble] & 0x7F);
                                                nrpnMsbVal[statusNibble].put(nrpnX, data3 & 0x7F);
                                                newValue = (data3 & 0x7F) << 7 | nrpnLsbVal[statusNibble].get(nrpnX, 0);
                                                listener.onNrpnChange(UsbMidiReader.this, statusNibble, controller, nrpnX, newValue);
                                            }
                                            break;
                                        case 7:
                                        case 8:
                                        case 9:
                                        case 10:
                                        case 11:
                                        case 12:
                                        case 13:
                                        case 14:
                                        case 15:
                                        case 16:
                                        case 17:
                                        case 18:
                                        case 19:
                                        case 20:
                                        case 21:
                                        case 22:
                                        case 23:
                                        case 24:
                                        case 25:
                                        case 26:
                                        case 27:
                                        case 28:
                                        case 29:
                                        case 30:
                                        case 31:
                                        case 32:
                                        case 33:
                                        case 34:
                                        case 35:
                                        case 36:
                                        case 37:
                                        case 39:
                                        case 40:
                                        case 41:
                                        case 42:
                                        case 43:
                                        case 44:
                                        case 45:
                                        case 46:
                                        case 47:
                                        case 48:
                                        case 49:
                                        case 50:
                                        case 51:
                                        case 52:
                                        case 53:
                                        case 54:
                                        case 55:
                                        case 56:
                                        case 57:
                                        case 58:
                                        case 59:
                                        case 60:
                                        case 61:
                                        case 62:
                                        case 63:
                                        case 64:
                                        case 65:
                                        case 66:
                                        case 67:
                                        case 68:
                                        case 69:
                                        case 70:
                                        case 71:
                                        case 72:
                                        case 73:
                                        case 74:
                                        case 75:
                                        case 76:
                                        case 77:
                                        case 78:
                                        case 79:
                                        case 80:
                                        case 81:
                                        case 82:
                                        case 83:
                                        case 84:
                                        case 85:
                                        case 86:
                                        case 87:
                                        case 88:
                                        case 89:
                                        case 90:
                                        case 91:
                                        case 92:
                                        case 93:
                                        case 94:
                                        case 95:
                                        case 96:
                                        case 97:
                                        // All controllers other than 6, 38 and 98 to 101 change no
                                        // RPN/NRPN state.
                                        default:
                                            break;
                                        // The LSB is stored for the selected parameter and joined
                                        // with its last MSB; continuing the example, LSB 50 then
                                        // reports 2 << 7 | 50 = 306.
                                        case 38:
                                            if (rpnState[statusNibble] == 1) {
                                                int combinedXx = ((rpnMsb[statusNibble] & 0x7F) << 7) | (rpnLsb[statusNibble] & 0x7F);
                                                int prevMsbss = rpnMsbVal[statusNibble].get(combinedXx, 0);
                                                rpnLsbVal[statusNibble].put(combinedXx, data3 & 0x7F);
                                                newValue = prevMsbss << 7 | (data3 & 0x7F);
                                                listener.onRpnChange(UsbMidiReader.this, statusNibble, data1 & 15, combinedXx, newValue);
                                            } else if (rpnState[statusNibble] == 2) {
                                                int nrpnXx = ((nrpnMsb[statusNibble] & 0x7F) << 7) | (nrpnLsb[statusNibble] & 0x7F);
                                                int prevNrpnMsbss = nrpnMsbVal[statusNibble].get(nrpnXx, 0);
                                                nrpnLsbVal[statusNibble].put(nrpnXx, data3 & 0x7F);
                                                newValue = prevNrpnMsbss << 7 | (data3 & 0x7F);
                                                listener.onNrpnChange(UsbMidiReader.this, statusNibble, data1 & 15, nrpnXx, newValue);
                                            }
                                            break;
                                        // NRPN selectors store their byte and switch the cable to
                                        // NRPN mode, leaving the RPN selector bytes intact for a
                                        // later RPN selector.
                                        case 98:
                                            nrpnLsb[statusNibble] = data3 & 0x7F;
                                            rpnState[statusNibble] = 2;
                                            break;
                                        case 99:
                                            nrpnMsb[statusNibble] = data3 & 0x7F;
                                            rpnState[statusNibble] = 2;
                                            break;
                                        // RPN selectors store their byte and switch to RPN mode,
                                        // except that MSB and LSB both 127, the null parameter,
                                        // turn data entry off.
                                        case 100:
                                            rpnLsb[statusNibble] = data3 & 0x7F;
                                            if (rpnMsb[statusNibble] == 127 && rpnLsb[statusNibble] == 127) {
                                                rpnState[statusNibble] = 0;
                                            } else {
                                                rpnState[statusNibble] = 1;
                                            }
                                            break;
                                        // With 101 and 100 both sent as 127 the state falls to 0
                                        // whichever arrives last, since each case checks both
                                        // stored bytes.
                                        case 101:
                                            rpnMsb[statusNibble] = data3 & 0x7F;
                                            if (rpnMsb[statusNibble] == 127 && rpnLsb[statusNibble] == 127) {
                                                rpnState[statusNibble] = 0;
                                            } else {
                                                rpnState[statusNibble] = 1;
                                            }
                                    }
                                    break;
                                // Program change and channel pressure carry one data byte, so
                                // data3 is not passed.
                                case 12:
                                    listener.onProgramChange(UsbMidiReader.this, statusNibble, data1 & 15, data2);
                                    break;
                                case 13:
                                    listener.onChannelPressure(UsbMidiReader.this, statusNibble, data1 & 15, data2);
                                    break;
                                case 14:
                                    // data2 is the low 7 bits and data3 the high 7, so 0 and 64
                                    // give 8192, the centre value.
                                    listener.onPitchBend(UsbMidiReader.this, statusNibble, data1 & 15, data2 | data3Value << 7);
                                    break;
                                // Single-byte packets are reported with their arrival time from
                                // System.nanoTime.
                                case 15:
                                    listener.onTimestamped(UsbMidiReader.this, statusNibble, data1Value, System.nanoTime());
                            }
                        }
                    }
                }
            }

            // After stopRequested ends the loop, the count drops and each SysEx buffer is closed;
            // any partial SysEx message still buffered is dropped.
            --UsbMidiReader.openReaderCount;

            int closeIndex;
            try {
                for (closeIndex = 0; closeIndex < 16; ++closeIndex) {
                    if (sysex[closeIndex] != null) {
                        sysex[closeIndex].close();
                    }
                }
            } catch (IOException ignored) {
            }

        }
    }
}
