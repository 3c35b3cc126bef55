/*
 * Turns note, program, controller, pitch-bend and single-status calls into 1 to 3 byte MIDI
 * messages and sends them to Android MidiInputPorts from one background SendThread. A caller fills
 * a preallocated MidiMessage taken from one of three free pools and appends it to the matching
 * pending queue. The thread checks the short queue first, then the long one, then the medium one;
 * it sends each message to the port with the message's port number and returns the message to its
 * pool. A separate HandlerThread sends the delayed note-off for onTick notes. Messages are dropped
 * until active is set, and closePorts stops the thread before closing the ports.
 */
package unnamed;

import android.media.midi.MidiInputPort;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.Process;

import java.io.IOException;

    /**
     * Sends MIDI messages to the input ports from a dedicated thread, using pooled message objects.
     */
    public class MidiOutputSender extends MidiOutputBase {

        /**
         * Static, so it is shared by all instances. It is raised when a send thread starts and
         * lowered when that thread's loop ends normally.
         */
        public static int activeThreadCount = 0;

        /**
         * Maps each port's own port number to the port. Messages address ports by this number, and
         * the send thread skips a message whose number is not in the table.
         */
        public SparseObjectArray portTable;
        public SendThread sendThread;

        public HandlerThread handlerThread = null;
        /**
         * Handler on handlerThread that turns delayed messages into note-offs.
         */
        public Handler handler = null;
        /**
         * Gate for enqueueMessage: while it is false, messages are dropped rather than queued.
         */
        public boolean active = false;

        /**
         * Builds the port table and starts both threads. With a positive startupMillis, active is
         * only set later from the RepeatingTimer's tick; with zero or less it is set at once.
         */
        public MidiOutputSender(MidiInputPort[] inputPorts, int startupMillis) {
            portTable = new SparseObjectArray(inputPorts.length);
            for (int n = 0; n < inputPorts.length; n++) {
                MidiInputPort port = inputPorts[n];
                portTable.put(port.getPortNumber(), port);
            }
            startSendThread();
            if (startupMillis > 0) {
                new RepeatingTimer(startupMillis, 3, new TickListener() {
                    @Override
                    public void tick() {
                        active = true;
                    }
                });
            } else {
                System.out.println("activated immediately");
                active = true;
            }
        }

        @Override
        public void onTick(int deviceIndex, int channel, int startNote, int level, long delayMillis) {
            onLevelChange(deviceIndex, channel, startNote, level);
            Handler h = handler;
            // The note-off is packed into a Message with the note in what, the device index in
            // arg1 and the channel in arg2. handleMessage unpacks these after delayMillis.
            h.sendMessageDelayed(h.obtainMessage(startNote, deviceIndex, channel), delayMillis);
        }

        @Override
        public void onPitchChange(int port, int channel, int value) {
            // The 14-bit value is sent with its low 7 bits first. For example, 8192 gives data1 0
            // and data2 64; bits above 14 are lost.
            int status = 0xe0 | (channel & 0x0f);
            int data1 = value & 0x7f;
            int data2 = (value >> 7) & 0x7f;
            enqueueMessage(port, status, data1, data2, 3, 3);
        }
        @Override
        public void onLevelChange(int port, int channel, int startNote, int level) {
            // Note-on: status 0x90 plus the channel, so channel 2 gives 0x92. It goes to the long
            // queue (type 2), which has the largest pool at 1700 messages.
            int status = 0x90 | (channel & 0x0f);
            int data1 = startNote;
            int data2 = level;
            enqueueMessage(port, status, data1, data2, 3, 2);
        }

        @Override
        public void onSelect(int port, int value) {
            // The value is sent alone as a one-byte message, through the short queue that the send
            // thread serves first.
            int status = value;
            int data1 = 0;
            int data2 = 0;
            enqueueMessage(port, status, data1, data2, 1, 1);
        }

        @Override
        public void onRangeChange(int port, int channel, int startNote, int level) {
            // Note-off: status 0x80 plus the channel. It uses the same long queue as note-ons, so
            // the single send thread sends the two in the order they were queued.
            int status = 0x80 | (channel & 0x0f);
            int data1 = startNote;
            int data2 = level;
            enqueueMessage(port, status, data1, data2, 3, 2);
        }

        @Override
        public void onToggle(int port, int channel, int value) {
            // Program change: two bytes, status 0xc0 plus the channel, followed by the program
            // number. Queue type 3 selects the medium queue.
            int status = 0xc0 | (channel & 0x0f);
            int data1 = value;
            int data2 = 0;
            enqueueMessage(port, status, data1, data2, 2, 3);
        }

        @Override
        public void onReset(int port, int channel, int controller, int value) {
            // Control change: status 0xb0 plus the channel, then the controller number and its
            // value.
            int status = 0xb0 | (channel & 0x0f);
            int data1 = controller;
            int data2 = value;
            enqueueMessage(port, status, data1, data2, 3, 3);
        }

        public final void stopHandlerThread(){
            if (handlerThread != null) {
                // Quitting the looper discards delayed note-offs that have not fired yet.
                handlerThread.quit();
                handlerThread = null;
            }
        }

        public final void startHandlerThread(int priority){
            // startSendThread calls this with priority 6. Each call replaces handler, and
            // handlerThread then points at the new thread.
            final HandlerThread ht = new HandlerThread("trgNoteOffHandlerThreadMMidiOut", priority);
            ht.start();
            handlerThread = ht;
            handler = HandlerFactory.newHandlerWithCallback(ht.getLooper(), new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    int deviceIndex = msg.arg1;
                    int channel = msg.arg2;
                    int startNote = msg.what;
                    // Sends a note-off with velocity 0 for the note that onTick started.
                    onRangeChange(deviceIndex, channel, startNote, 0);
                    return true;
                }
            });
        }

        /**
         * Never blocks. Nothing is queued while the sender is inactive or stopping, and a message
         * is silently dropped when the chosen free pool is empty. queueType 1 picks the short
         * pair, 2 the long pair, and any other value the medium pair.
         */
        public final void enqueueMessage(int deviceIndex, int status, int data1, int data2, int messageCount, int queueType) {
            if (!active || sendThread.stopRequested) return;
            ObjectRingDeque freePool = null;
            ObjectRingDeque activeQueue = null;
            switch (queueType) {
                case 1:
                    freePool = sendThread.shortFreePool;
                    activeQueue = sendThread.shortPendingQueue;
                    break;
                case 2:
                    freePool = sendThread.longFreePool;
                    activeQueue = sendThread.longPendingQueue;
                    break;
                default:
                    freePool = sendThread.mediumFreePool;
                    activeQueue = sendThread.mediumPendingQueue;
                    break;
            }
            MidiMessage message;
            // Locks are held only while taking from the pool and while appending to the queue.
            // Once a message is out of the pool, only this caller holds it, so it is filled
            // without a lock.
            synchronized (freePool) {
                if (freePool.size() == 0) {
                    return;
                }
                message = (MidiMessage) freePool.removeFirst();
            }
            // The message is taken from the object pool. Now the required parts are updated.
            message.data[0] = (byte) status;
            // Bytes beyond messageCount keep whatever an earlier use left in them, but length
            // limits what is sent. For example, a count of 1 sends only data[0].
            if (messageCount >= 2) message.data[1] = (byte) data1;
            if (messageCount >= 3) message.data[2] = (byte) data2;
            message.length = messageCount;
            message.portIndex = deviceIndex;
            // The filled message goes into the queue to wait for the thread.
            synchronized (activeQueue) {
                activeQueue.addLast(message);
            }
        }

        public void startSendThread() {
            // A second call returns here, so it neither replaces the running thread nor creates
            // another handler thread.
            if (sendThread != null) return;
            sendThread = new SendThread();
            // NORM_PRIORITY + 3 is Java priority 8.
            sendThread.setPriority(Thread.NORM_PRIORITY + 3);
            sendThread.start();
            startHandlerThread(6);
        }

        public void closePorts() {
            // Should be stopped before the ports are closed !
            sendThread.stopRequested = true;
            // Polls every 100 ms until the send thread has exited, swallowing interrupts, so the
            // caller is blocked until then. The comment above requires this ordering: only after
            // the thread has stopped are the handler thread and the ports closed, and close errors
            // are ignored.
            while (sendThread.isAlive()) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                }
            }
            stopHandlerThread();

            for (int n = 0; n < portTable.size(); n++) {
                MidiInputPort port = (MidiInputPort) portTable.valueAt(n);
                try {
                    port.close();
                } catch (IOException ex) {
                }
            }
        }

        /**
         * A reusable message buffer. pooled marks messages that return to a free pool after
         * sending, and length is the number of data bytes sent.
         */
        public static class MidiMessage {
            public int portIndex;
            public byte[] data;
            public int length;
            public boolean pooled = false;

            public MidiMessage(byte[] data, boolean pooled) {
                this.data = data;
                this.length = data.length;
                this.pooled = pooled;
            }
        }

        /**
         * Owns the three pool and queue pairs: 64 messages for short, 1700 for long and 512 for
         * medium. Every message is preallocated with 3 bytes, so sending allocates nothing.
         */
        public final class SendThread extends Thread {

            public final ObjectRingDeque shortFreePool;
            public final ObjectRingDeque shortPendingQueue;
            public final ObjectRingDeque longFreePool;
            public final ObjectRingDeque longPendingQueue;
            public final ObjectRingDeque mediumFreePool;
            public final ObjectRingDeque mediumPendingQueue;
            public boolean stopRequested = false;

            public SendThread() {
                shortFreePool = new ObjectRingDeque(64);
                shortPendingQueue = new ObjectRingDeque(64);
                for (int n = 0; n < 64; n++) {
                    shortFreePool.add(new MidiMessage(new byte[3], true));
                }
                longFreePool = new ObjectRingDeque(1700);
                longPendingQueue = new ObjectRingDeque(1700);
                for (int n = 0; n < 1700; n++) {
                    longFreePool.add(new MidiMessage(new byte[3], true));
                }
                mediumFreePool = new ObjectRingDeque(512);
                mediumPendingQueue = new ObjectRingDeque(512);
                for (int n = 0; n < 512; n++) {
                    mediumFreePool.add(new MidiMessage(new byte[3], true));
                }
            }

            @Override
            public void run() {
                // Optionally raises the thread to Android's urgent-audio priority on top of the
                // Java priority set before start. A failure here only prints a message.
                if (MidiOutputBase.boostPriority) {
                    try {
                        Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);
                    } catch (Exception ex) {
                        System.out.println("Set MMIDI OUT thread priority failed: " + ex.getMessage());
                    }
                }
                activeThreadCount++;

                // Check if anyone asks the thread to stop &
                // if there are messages waiting in the queue
                SparseObjectArray portTable = MidiOutputSender.this.portTable;
                ObjectRingDeque shortFreePool = this.shortFreePool;
                ObjectRingDeque shortPendingQueue = this.shortPendingQueue;
                ObjectRingDeque longFreePool = this.longFreePool;
                ObjectRingDeque longPendingQueue = this.longPendingQueue;
                ObjectRingDeque mediumFreePool = this.mediumFreePool;
                ObjectRingDeque mediumPendingQueue = this.mediumPendingQueue;
                try {
                    ObjectRingDeque fromQueue = null;
                    // Each pass takes at most one message, checking the queues in the fixed order
                    // short, long, medium. A steady stream on an earlier queue therefore delays
                    // the later ones.
                    while (!stopRequested) {
                        MidiMessage message = null;
                        synchronized (shortPendingQueue) {
                            if (shortPendingQueue.size() > 0) {
                                // fromQueue remembers which free pool this message came from, so
                                // it goes back to that same pool.
                                fromQueue = shortFreePool;
                                message = (MidiMessage) shortPendingQueue.removeFirst();
                            }
                        }
                        if (message == null) {
                            synchronized (longPendingQueue) {
                                if (longPendingQueue.size() > 0) {
                                    fromQueue = longFreePool;
                                    message = (MidiMessage) longPendingQueue.removeFirst();
                                }
                            }
                        }
                        if (message == null) {
                            synchronized (mediumPendingQueue) {
                                if (mediumPendingQueue.size() > 0) {
                                    fromQueue = mediumFreePool;
                                    message = (MidiMessage) mediumPendingQueue.removeFirst();
                                }
                            }
                        }
                        if (message != null) {
                            MidiInputPort port = (MidiInputPort) portTable.get(message.portIndex);
                            if (port != null) {
                                // An IOException from send ends the loop and sets stopRequested,
                                // after which enqueueMessage drops every further message.
                                port.send(message.data, 0, message.length);
                            }
                            if (message.pooled) {
                                synchronized (fromQueue) {
                                    fromQueue.addLast(message);
                                }
                            }
                        }
                    }
                    activeThreadCount--;
                } catch (IOException ex) {
                    stopRequested = true;
                }

            }
        }
    }
