package stubs;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.media.midi.IMidiManager;
import android.media.midi.MidiDevice;
import android.media.midi.MidiDeviceInfo;
import android.media.midi.MidiInputPort;
import android.media.midi.MidiManager;
import android.media.midi.MidiOutputPort;
import android.media.midi.MidiReceiver;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import java.io.FileDescriptor;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Stand-in for Android's MIDI service (android.media.midi) under Robolectric, which has none:
 * getSystemService(MIDI_SERVICE) gives null. install() registers the service, so the app gets a
 * MidiManager whose devices are the ones a test adds (addDevice / removeDevice). Opening a device
 * gives ports that keep what the app sends (Input.sent) and let a test play bytes into the app
 * (Output.deliver). Register the nested shadows (Manager, Device, Input, Output) in the
 * Robolectric config; the app must declare FEATURE_MIDI for the MIDI jobs to run.
 */
public final class MidiServiceShadows {
    static final List<MidiDeviceInfo> devices = new ArrayList<>();
    static final List<Object[]> callbacks = new ArrayList<>();  // {DeviceCallback, Handler}

    /** Call before the app first asks for Context.MIDI_SERVICE. */
    public static void install() {
        IMidiManager service = (IMidiManager) Proxy.newProxyInstance(IMidiManager.class.getClassLoader(),
                new Class<?>[] {IMidiManager.class}, (proxy, method, args) -> {
                    // Apart from asBinder, every call on this service answers false, 0 or null, so
                    // devices come only from addDevice and never from the platform service.
                    if (method.getName().equals("asBinder")) return new Binder();
                    Class<?> t = method.getReturnType();
                    return t == boolean.class ? false : t == int.class ? 0 : null;
                });
        ShadowServiceManager.addBinderService(Context.MIDI_SERVICE, IMidiManager.class, service);
    }

    /** A device with the given ports; inputs take MIDI from the app, outputs give MIDI to it. */
    public static MidiDeviceInfo newDevice(int id, int type, String name, int inputs, int outputs, BluetoothDevice bt) {
        Bundle p = new Bundle();
        p.putString(MidiDeviceInfo.PROPERTY_NAME, name);
        if (bt != null) p.putParcelable(MidiDeviceInfo.PROPERTY_BLUETOOTH_DEVICE, bt);
        return new MidiDeviceInfo(type, id, inputs, outputs, new String[inputs], new String[outputs], p, false,
                MidiDeviceInfo.PROTOCOL_UNKNOWN);
    }

    public static synchronized void addDevice(MidiDeviceInfo info) {
        devices.add(info);
        for (Object[] c : new ArrayList<>(callbacks)) {
            ((Handler) c[1]).post(() -> ((MidiManager.DeviceCallback) c[0]).onDeviceAdded(info));
        }
    }

    public static synchronized void removeDevice(MidiDeviceInfo info) {
        devices.remove(info);
        for (Object[] c : new ArrayList<>(callbacks)) {
            ((Handler) c[1]).post(() -> ((MidiManager.DeviceCallback) c[0]).onDeviceRemoved(info));
        }
    }

    public static MidiOutputPort newOutputPort(int portNumber) {
        return ReflectionHelpers.callConstructor(MidiOutputPort.class,
                ClassParameter.from(FileDescriptor.class, null), ClassParameter.from(int.class, portNumber));
    }

    public static MidiInputPort newInputPort(int portNumber) {
        return ReflectionHelpers.callConstructor(MidiInputPort.class,
                ClassParameter.from(FileDescriptor.class, null), ClassParameter.from(int.class, portNumber));
    }

    public static synchronized void reset() {
        devices.clear();
        callbacks.clear();
    }

    @Implements(MidiManager.class)
    public static class Manager {
        @Resetter
        public static void reset() {
            MidiServiceShadows.reset();
        }

        @Implementation
        protected void registerDeviceCallback(MidiManager.DeviceCallback callback, Handler handler) {
            synchronized (MidiServiceShadows.class) {
                callbacks.add(new Object[] {callback, handler != null ? handler : new Handler()});
            }
        }

        @Implementation
        protected void unregisterDeviceCallback(MidiManager.DeviceCallback callback) {
            synchronized (MidiServiceShadows.class) {
                callbacks.removeIf(c -> c[0] == callback);
            }
        }

        @Implementation
        protected MidiDeviceInfo[] getDevices() {
            synchronized (MidiServiceShadows.class) {
                return devices.toArray(new MidiDeviceInfo[0]);
            }
        }

        @Implementation
        protected void openDevice(MidiDeviceInfo info, MidiManager.OnDeviceOpenedListener listener, Handler handler) {
            MidiDevice device = ReflectionHelpers.callConstructor(MidiDevice.class,
                    ClassParameter.from(MidiDeviceInfo.class, info),
                    ClassParameter.from(android.media.midi.IMidiDeviceServer.class, null),
                    ClassParameter.from(IMidiManager.class, null),
                    ClassParameter.from(IBinder.class, null), ClassParameter.from(IBinder.class, null));
            (handler != null ? handler : new Handler()).post(() -> listener.onDeviceOpened(device));
        }

        // the added device whose Bluetooth address matches, else none (null)
        @Implementation
        protected void openBluetoothDevice(BluetoothDevice bt, MidiManager.OnDeviceOpenedListener listener, Handler handler) {
            MidiDeviceInfo found = null;
            synchronized (MidiServiceShadows.class) {
                for (MidiDeviceInfo d : devices) {
                    BluetoothDevice b = d.getProperties().getParcelable(MidiDeviceInfo.PROPERTY_BLUETOOTH_DEVICE, BluetoothDevice.class);
                    // Only devices a test added are found, and if several share the address the
                    // last one added wins; the platform opens the Bluetooth device itself.
                    if (b != null && b.getAddress().equals(bt.getAddress())) found = d;
                }
            }
            if (found != null) {
                openDevice(found, listener, handler);
            } else {
                (handler != null ? handler : new Handler()).post(() -> listener.onDeviceOpened(null));
            }
        }
    }

    @Implements(MidiDevice.class)
    public static class Device {
        MidiDeviceInfo info;

        @Implementation
        protected void __constructor__(MidiDeviceInfo info, android.media.midi.IMidiDeviceServer server,
                IMidiManager midiManager, IBinder clientToken, IBinder deviceToken) {
            this.info = info;
        }

        @Implementation
        protected MidiDeviceInfo getInfo() {
            return info;
        }

        @Implementation
        protected MidiInputPort openInputPort(int portNumber) {
            return portNumber < info.getInputPortCount() ? newInputPort(portNumber) : null;
        }

        @Implementation
        protected MidiOutputPort openOutputPort(int portNumber) {
            return portNumber < info.getOutputPortCount() ? newOutputPort(portNumber) : null;
        }

        @Implementation
        protected void close() {
        }
    }

    /** An input port of a device: keeps every message the app sends to it. */
    @Implements(MidiInputPort.class)
    public static class Input {
        int portNumber;
        public final List<byte[]> sent = new ArrayList<>();

        @Implementation
        protected void __constructor__(FileDescriptor fd, int portNumber) {
            this.portNumber = portNumber;
        }

        @Implementation
        protected void __constructor__(android.media.midi.IMidiDeviceServer server, IBinder token, FileDescriptor fd, int portNumber) {
            this.portNumber = portNumber;
        }

        @Implementation
        protected int getPortNumber() {
            return portNumber;
        }

        @Implementation
        protected void onSend(byte[] msg, int offset, int count, long timestamp) {
            // Each message is copied whole into sent, in order, and the timestamp is dropped,
            // where the platform writes it to the port's file descriptor.
            byte[] copy = new byte[count];
            System.arraycopy(msg, offset, copy, 0, count);
            synchronized (sent) {
                sent.add(copy);
            }
        }

        @Implementation
        protected void close() {
        }
    }

    /** An output port of a device: what a test delivers goes to the app's connected receivers. */
    @Implements(MidiOutputPort.class)
    public static class Output {
        int portNumber;
        final List<MidiReceiver> receivers = new ArrayList<>();

        @Implementation
        protected void __constructor__(FileDescriptor fd, int portNumber) {
            this.portNumber = portNumber;
        }

        @Implementation
        protected void __constructor__(android.media.midi.IMidiDeviceServer server, IBinder token, FileDescriptor fd, int portNumber) {
            this.portNumber = portNumber;
        }

        @Implementation
        protected int getPortNumber() {
            return portNumber;
        }

        @Implementation
        protected void onConnect(MidiReceiver receiver) {
            synchronized (receivers) {
                receivers.add(receiver);
            }
        }

        @Implementation
        protected void onDisconnect(MidiReceiver receiver) {
            synchronized (receivers) {
                receivers.remove(receiver);
            }
        }

        @Implementation
        protected void close() {
        }

        public void deliver(byte[] bytes, long timestamp) throws IOException {
            // Each connected receiver gets the bytes in a single send on the caller's thread; the
            // platform's port reads from the device on a thread of its own.
            for (MidiReceiver r : new ArrayList<>(receivers)) {
                r.send(bytes, 0, bytes.length, timestamp);
            }
        }

        public static Output of(MidiOutputPort port) {
            return Shadow.extract(port);
        }
    }
}
