/*
 * Holds one opened Android MIDI device with its input receivers, output sender, device info and
 * display name, and tears all of them down in release. Queries report whether receivers or a
 * sender are present and whether the device is a Bluetooth one.
 */
package unnamed;

import android.media.midi.MidiDevice;
import android.media.midi.MidiDeviceInfo;

import java.io.IOException;

public class MidiDeviceHolder implements MidiDeviceEntry {
    public MidiInputReceiver[] ports;
    public MidiOutputSender synth;
    public MidiDevice midiDevice;
    public MidiDeviceInfo deviceInfo;
    public String name = null;

    @Override
    public boolean hasPorts() {
        MidiInputReceiver[] ports = this.ports;
        boolean result = true;
        // A present but empty array counts as having no ports.
        if (ports == null || ports.length <= 0) {
            result = false;
        }
        return result;
    }

    @Override
    public String getName() {
        return this.name;
    }

    @Override
    public boolean hasSynth() {
        return this.synth != null;
    }

    public MidiOutputSender getSynth() {
        return this.synth;
    }

    public boolean isBluetooth() {
        MidiDeviceInfo midiDeviceInfo = this.deviceInfo;
        if (midiDeviceInfo == null) {
            return false;
        }
        // Type 3 is MidiDeviceInfo.TYPE_BLUETOOTH. With no info set, the answer is false.
        return midiDeviceInfo.getType() == 3;
    }

    /**
     * Closes receivers first, then the sender's ports, then the device, nulling each reference as
     * it goes so that a second call finds nothing left to close. Info and name are cleared in any
     * case.
     */
    public void release() {
        if (this.ports != null) {
            int i = 0;
            while (true) {
                MidiInputReceiver[] ports = this.ports;
                if (i >= ports.length) {
                    break;
                }
                ports[i].close();
                this.ports[i] = null;
                i++;
            }
            this.ports = null;
        }
        MidiOutputSender inputPortGroup = this.synth;
        if (inputPortGroup != null) {
            inputPortGroup.closePorts();
            this.synth = null;
        }
        MidiDevice midiDevice = this.midiDevice;
        if (midiDevice != null) {
            try {
                midiDevice.close();
            } catch (IOException ignored) {
            }
            this.midiDevice = null;
        }
        this.deviceInfo = null;
        this.name = null;
    }
}
