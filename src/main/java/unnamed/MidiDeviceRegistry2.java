/*
 * Keeps a process-wide, static registry of attached USB MIDI devices and reacts to attach and
 * detach events. init stores the activity, the listeners and a Handler, and on its first call
 * builds an AttachHandler and a DetachHandler and passes them to a UsbDeviceManager. On attach,
 * the device is opened, only its first input and output port are kept, and the result is wrapped
 * in a UsbDeviceHolder, added to deviceList and reported to deviceAddedListener. On detach, a
 * background thread removes and closes the matching holders. Every dialog and toast is posted
 * through mainHandler, so init must run before events arrive; release clears the shared state
 * again.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Handler;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

    /**
     * Allows to access all connected USB MIDI devices in one place.
     */
    public abstract class MidiDeviceRegistry2 {

        /**
         * Created in init with HandlerFactory.newCurrentHandler and kept on later calls. showToast
         * drops messages while it is null, which is the case before init and after release.
         */
        public static Handler mainHandler = null;

        /**
         * Dialogs are built on this activity and read their strings from it. Set by init and
         * cleared by release.
         */
        public static Activity activity = null;

        /**
         * Holders of the devices currently open, with an initial capacity of 8. Attach, detach and
         * a full release all lock on this object before changing it, and getBaseDeviceCount
         * reports its size.
         */
        public static ObjectArrayList deviceList = new ObjectArrayList(UsbDeviceHolder.class, 8);
        /**
         * When this is null, onAttached creates no input ports at all and the holder gets no
         * session.
         */
        public static MidiEventListener portListener = null;
        /**
         * Called with each holder after it has been added to deviceList. onAttached calls it
         * without a null check, so init must have set it before any device attaches.
         */
        public static ResultCallback deviceAddedListener = null;
        /**
         * Called with each matching holder before that holder is closed and removed on detach.
         */
        public static EventListener2 deviceRemovedListener = null;
        public static AttachListener attachListener = null;
        public static DetachListener detachListener = null;
        /**
         * A non-null value means init has already wired the handlers. Later init calls then keep
         * this manager, the port listener and both handlers, and only replace the activity and the
         * other listeners.
         */
        public static UsbDeviceManager midiManager = null;
        public static ErrorListener errorListener = null;

        /**
         * Set by enableHotPlug and never cleared by release. When true, getDeviceCount also counts
         * MidiDeviceRegistry's devices, and each attach shows an extra dialog.
         */
        public static boolean hotPlugEnabled = false;

        /**
         * Opens a newly attached device and registers it, within a limit of two devices in total
         * as counted by getDeviceCount.
         */
        public static final class AttachHandler implements AttachListener {
            public final UsbManager usbManager;
            public final Context context;

            public AttachHandler(UsbManager usbManager, Context context) {
                this.usbManager = usbManager;
                this.context = context;
            }

            @Override
            public synchronized void onAttached(final UsbDevice device) {
                // With two devices already counted, the new device is not opened and only an
                // informational dialog is posted. With hot-plug on, one here plus one in
                // MidiDeviceRegistry already reaches that limit.
                if (getDeviceCount() >= 2) {
                    mainHandler.post(new Runnable() {
                        public void run() {
                            new DialogBuilder(activity)
                                    .setTitle(activity.getString(R.string.dialog_title_devicelimitinfo, 2))
                                    .setMessage(activity.getString(R.string.info_cannotconnectdevice2, 2))
                                    .setIcon(AppIcons.appIcon)
                                    .setCancelable(false)
                                    .setPositiveButton(activity.getString(R.string.button_ok), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                        }
                                    })
                                    .show();
                        }
                    });
                    return;
                }

                final UsbDeviceHolder holder = new UsbDeviceHolder();
                holder.device = device;
                // openDevice returns null when the app has no USB permission for the device. In
                // that case a permission dialog is posted and nothing is registered.
                holder.connection = usbManager.openDevice(device);
                if (holder.connection == null) {
                    mainHandler.post(new Runnable() {
                        public void run() {
                            new DialogBuilder(activity)
                                    .setTitle(activity.getString(R.string.dialog_title_usbpermission))
                                    .setMessage(activity.getString(R.string.info_usbpermissionnotgranted, device.getDeviceName(), AppTheme.userName))
                                    .setIcon(AppIcons.appIcon)
                                    .setCancelable(false)
                                    .setPositiveButton(activity.getString(R.string.button_ok), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                        }
                                    })
                                    .show();
                        }
                    });
                    return;
                }
                // The same filter list is used for both the input-port and the output-port lookup.
                List deviceFilters = UsbDeviceFilter.loadFilters(context);
                if (portListener != null) {
                    Set inputPorts = UsbMidiUtils.createInputPorts(device, holder.connection, deviceFilters, portListener);
                    if (inputPorts.size() > 0) {
                        UsbMidiReader[] ports = (UsbMidiReader[]) inputPorts.toArray(new UsbMidiReader[inputPorts.size()]);
                        // The first port in the set's iteration order becomes the holder's
                        // session.
                        holder.session = ports[0];
                        if (ports.length > 1) {
                            // only the first input port is used
                            for (int n = 1; n < ports.length; n++) ports[n].stopReader();
                        }
                    }
                }
                Set outputPorts = UsbMidiUtils.createOutputPorts(device, holder.connection, deviceFilters);
                if (outputPorts.size() > 0) {
                    OutputPortHandle[] ports = (OutputPortHandle[]) outputPorts.toArray(new OutputPortHandle[outputPorts.size()]);
                    // Likewise, only the first output port is kept as the driver, and the others
                    // are closed so their resources are released.
                    holder.driver = ports[0];
                    if (ports.length > 1) {
                        for (int n = 1; n < ports.length; n++) ports[n].close();
                    }
                }
                // The product name is cut to 50 characters with "..." appended. The toast below
                // falls back to the system device name when it is null.
                holder.deviceName = TextUtils2.ellipsize(UsbMidiUtils.getProductName(device, holder.connection), 50, "...");
                // The holder is added under the same lock that the detach thread and release take
                // on the list.
                synchronized (deviceList) {
                    deviceList.add(holder);
                }
                // Blocks the calling thread for 600 ms before the toast, the dialog and the
                // listener call.
                ThreadUtils.sleepQuietly(600);
                String name = holder.deviceName;
                if (name == null) name = device.getDeviceName();
                showToast(context, "USB MIDI device '" + name + "' has been attached.");
                if (hotPlugEnabled) {
                    final String deviceName = name;
                    mainHandler.post(new Runnable() {
                        public void run() {
                            new DialogBuilder(activity)
                                    .setTitle(activity.getString(R.string.dialog_title_hotplugenabled))
                                    .setMessage(activity.getString(R.string.info_hotplugenabled, deviceName))
                                    .setCancelable(false)
                                    .setPositiveButton(activity.getString(R.string.button_ok), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                        }
                                    })
                                    .show();
                        }
                    });
                }
                // By this point the holder is already in deviceList, so a getDeviceCount call
                // inside the listener includes it.
                deviceAddedListener.onResult(holder);
                // The count is checked again after adding. If this device brought it from 1 to 2,
                // the user is told the limit is now reached; this dialog differs from the one
                // shown at the top for a refused third device.
                if (getDeviceCount() >= 2) {
                    mainHandler.post(new Runnable() {
                        public void run() {
                            new DialogBuilder(activity)
                                    .setTitle(activity.getString(R.string.dialog_title_devicelimitreached))
                                    .setMessage(activity.getString(R.string.info_devicelimitcommon, Integer.valueOf(2), AppTheme.userName))
                                    .setIcon(AppIcons.appIcon)
                                    .setCancelable(false)
                                    .setPositiveButton(activity.getString(R.string.button_ok), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                        }
                                    })
                                    .show();
                        }
                    });
                }
            }
        }

        /**
         * Removes and closes every registered holder whose UsbDevice is the detached one.
         */
        public static final class DetachHandler implements DetachListener {
            public final Context context;
            public DetachHandler(Context context) {
                this.context = context;
            }

            /**
             * Static accessor the anonymous thread body uses to reach the handler's context.
             */
            public static Context getContext(DetachHandler handler) {
                return handler.context;
            }

            @Override
            public synchronized void onDetached(final UsbDevice device) {
                // The work runs on a new thread started with priority 3, so onDetached returns at
                // once and its lock only covers starting that thread.
                ThreadUtils.startThreadWithPriority(3, new Runnable() {
                    public void run() {
                        String name = null;
                        synchronized (deviceList) {
                            if (deviceList.size > 0) {
                                // Matches are collected first and removed afterwards, so
                                // deviceList is not changed while it is being indexed. The match
                                // compares UsbDevice references, not names.
                                List list = new ArrayList();
                                for (int n = 0; n < deviceList.size; n++)
                                    if (((UsbDeviceHolder[]) deviceList.elements)[n].device == device)
                                        list.add(((UsbDeviceHolder[]) deviceList.elements)[n]);
                                Iterator it = list.iterator();
                                while (it.hasNext()) {
                                    UsbDeviceHolder holder = (UsbDeviceHolder) it.next();
                                    // The listener is told before close, so it still receives an
                                    // open holder.
                                    deviceRemovedListener.onEvent(holder);
                                    // When several holders match, the toast uses the last one's
                                    // name.
                                    name = holder.getDeviceName();
                                    holder.close(true);
                                    deviceList.remove(holder);
                                }
                            }
                        }
                        if (name == null) name = device.getDeviceName();
                        showToast(getContext(DetachHandler.this), "USB MIDI device '" + name + "' has been detached.");
                    }
                });
            }
        }

        /**
         * Posts a short toast to the main handler's thread; it does nothing when mainHandler is
         * null.
         */
        public static void showToast(final Context context, final String msg) {
            if (mainHandler == null) return;
            mainHandler.post(new Runnable() {
                public void run() {
                    Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                }
            });
        }

        /**
         * Reads the backing array directly, without taking the list lock. index must be below
         * getBaseDeviceCount().
         */
        public static UsbDeviceHolder getDevice(int index) {
            return ((UsbDeviceHolder[]) deviceList.elements)[index];
        }

        public static int getDeviceCount() {
            // This total is what the two-device limit checks. For example, with hot-plug on, 1
            // device here plus 1 there gives 2.
            if (hotPlugEnabled) return getBaseDeviceCount() + MidiDeviceRegistry.getDeviceCount();
            else return getBaseDeviceCount();
        }

        public static int getBaseDeviceCount() {
            return deviceList.size;
        }

        /**
         * Shuts the USB manager down and drops every listener, the handler and the activity. Only
         * with fullShutdown are the open holders closed and the list emptied; otherwise they stay
         * registered. A later init creates a new manager, because midiManager is now null.
         */
        public static void release(boolean fullShutdown) {
            if (midiManager != null) {
                midiManager.shutdown();
                midiManager = null;
            }
            if (fullShutdown) {
                synchronized (deviceList) {
                    for (int n = 0; n < deviceList.size; n++) {
                        UsbDeviceHolder holder = ((UsbDeviceHolder[]) deviceList.elements)[n];
                        holder.close(false);
                    }
                    deviceList.clear();
                }
            }
            attachListener = null;
            detachListener = null;
            deviceAddedListener = null;
            deviceRemovedListener = null;
            portListener = null;

            mainHandler = null;
            activity = null;
        }

        public static void enableHotPlug() {
            // Also sets the static UsbDeviceManager.delayPermissionCheck flag. Neither flag is
            // reset by release.
            hotPlugEnabled = true;
            UsbDeviceManager.delayPermissionCheck = true;
        }

        /**
         * The activity, the error listener and the add and remove listeners are replaced on every
         * call. The port listener, the USB handlers and the manager are only created when
         * midiManager is null, that is, on the first call or after release.
         */
        public static void init(Context context, Activity activity_context, MidiEventListener eventListener, ErrorListener errorListener, ResultCallback attachedListener, EventListener2 detachedListener) {
            activity = activity_context;
            MidiDeviceRegistry2.errorListener = errorListener;
            deviceAddedListener = attachedListener;
            deviceRemovedListener = detachedListener;
            if (mainHandler == null) {
                mainHandler = HandlerFactory.newCurrentHandler();
            }
            if (midiManager == null) {
                portListener = eventListener;
                UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
                attachListener = new AttachHandler(usbManager, context);
                detachListener = new DetachHandler(context);
                // The manager receives both handlers, and the attach and detach callbacks reach
                // this class through them.
                midiManager = new UsbDeviceManager(context, usbManager, MidiDeviceRegistry2.errorListener, attachListener, detachListener);
            }
        }

    }
