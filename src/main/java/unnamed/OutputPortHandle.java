/*
 * The constructor claims the USB interface and starts a handler thread. Each MIDI callback builds
 * a status byte from its command and channel and calls send, which packs the packet into one int
 * and posts it to that thread. There the int is unpacked into four bytes and written with a bulk
 * transfer. close clears the handler first, so later sends are dropped, and then it stops the
 * thread and releases the interface.
 */
package unnamed;

import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.Process;

/**
 * MIDI output to a USB device: each message goes out as one 4-byte USB-MIDI event packet (cable
 * and code index, then the MIDI bytes) through the bulk OUT endpoint, sent from its own thread.
 * The port number is the cable.
 */
public class OutputPortHandle extends MidiOutputBase {
    public final UsbDeviceConnection connection;
    public final UsbInterface usbInterface;
    public final UsbEndpoint outputEndpoint;
    public HandlerThread sendThread;
    public Handler handler;

    public OutputPortHandle(UsbDeviceConnection connection, UsbInterface usbInterface, UsbEndpoint outputEndpoint) {
        this.connection = connection;
        this.usbInterface = usbInterface;
        this.outputEndpoint = outputEndpoint;
        connection.claimInterface(usbInterface, true);
        // boostPriority is read once here, so changing it later does not change this thread's
        // priority.
        sendThread = new HandlerThread("UsbMidiOutThread", boostPriority ? Process.THREAD_PRIORITY_URGENT_AUDIO : Process.THREAD_PRIORITY_DEFAULT);
        sendThread.start();
        handler = new Handler(sendThread.getLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                int p = msg.arg1;
                byte[] packet = {(byte) (p >> 24), (byte) (p >> 16), (byte) (p >> 8), (byte) p};
                // Each transfer blocks the send thread for up to 100 ms, so packets go out one at
                // a time in order of when they fall due.
                OutputPortHandle.this.connection.bulkTransfer(OutputPortHandle.this.outputEndpoint, packet, 4, 100);
                return true;
            }
        });
    }

    /**
     * Queues one message. Channel messages take their command as code index; a status from 0xF0
     * up goes as a single-byte packet (code index 15).
     */
    public void send(int cable, int status, int data1, int data2, long delayMillis) {
        Handler h = handler;
        // After close the handler is null, so the message is dropped without any error.
        if (h == null) return;
        int codeIndex = status >= 0xF0 ? 0xF : (status >> 4) & 0xF;
        // Cable and data are masked to 4 and 7 bits. For example, cable 0, status 0x90, note 60
        // and level 100 give code index 9 and the packet 0x09903C64, which is sent as bytes 09 90
        // 3C 64.
        int packet = ((cable & 0xF) << 28) | (codeIndex << 24) | ((status & 0xFF) << 16)
                | ((data1 & 0x7F) << 8) | (data2 & 0x7F);
        h.sendMessageDelayed(h.obtainMessage(0, packet, 0), delayMillis);
    }

    // note on now, its note off after delayMillis
    @Override
    public void onTick(int port, int channel, int note, int level, long delayMillis) {
        // The note on is queued at once, and a note off with velocity 0 is queued to fall due
        // delayMillis later.
        onLevelChange(port, channel, note, level);
        send(port, 0x80 | (channel & 0x0f), note, 0, delayMillis);
    }

    @Override
    public void onPitchChange(int port, int channel, int value) {
        // The 14-bit value is split low 7 bits first, so 8192 sends 0 then 64.
        send(port, 0xe0 | (channel & 0x0f), value & 0x7f, (value >> 7) & 0x7f, 0);
    }

    @Override
    public void onLevelChange(int port, int channel, int note, int level) {
        send(port, 0x90 | (channel & 0x0f), note, level, 0);
    }

    @Override
    public void onSelect(int port, int status) {
        // The status goes out as given, so a status below 0xF0 takes its code index from its high
        // nibble, and its data bytes are sent as zero.
        send(port, status, 0, 0, 0);
    }

    @Override
    public void onRangeChange(int port, int channel, int note, int level) {
        // Sends a note off that carries the level as its release velocity.
        send(port, 0x80 | (channel & 0x0f), note, level, 0);
    }

    @Override
    public void onToggle(int port, int channel, int program) {
        send(port, 0xc0 | (channel & 0x0f), program, 0, 0);
    }

    @Override
    public void onReset(int port, int channel, int controller, int value) {
        send(port, 0xb0 | (channel & 0x0f), controller, value, 0);
    }

    /**
     * Ends the send thread (messages not yet due are dropped), then releases the interface.
     */
    public void close() {
        HandlerThread t = sendThread;
        handler = null;
        sendThread = null;
        if (t != null) {
            t.quit();
            try {
                // Joining waits for any transfer in progress to finish, so the interface is not
                // released while the thread is still using it.
                t.join();
            } catch (InterruptedException e) {
            }
        }
        connection.releaseInterface(usbInterface);
    }
}
