package unnamed;

/**
 * Bounded byte FIFO guarded by lock. One slot always stays empty, so writeIndex == readIndex means
 * empty and at most capacity - 1 bytes fit. The default 2048 holds 2047.
 */
public class RingBuffer {

    public volatile int capacity = 0;

    public byte[] buffer = null;

    public volatile int writeIndex = 0;

    public volatile int readIndex = 0;

    public volatile boolean closed = false;

    public Object lock = new Object();

    public RingBuffer() {
        this(2048);
    }

    public RingBuffer(int aSize) {
        capacity = aSize;
        buffer = new byte[capacity];
    }

    /**
     * Gives bytes from the buffer.
     * To avoid busy waiting, <code>read</code> blocks
     * until at least one byte is available.
     * Performs copying in "C" way, mimicking <code>InputStream.read(byte b[], int off, int len)</code>
     *
     * @param aBuffer   destination buffer
     * @param offset    offset in aBuffer to store bytes
     * @param maxLength requested number of bytes
     * @return number of bytes returned, may be less than <code>maxLength</code>,
     * or -1 if the buffer is closed and empty
     */
    public int read(byte[] aBuffer, int offset, int maxLength) {
        if (maxLength == 0) {
            return 0;
        }
        synchronized (lock) {
            //wait until at least 1 byte is available
            while (available() <= 0) {
                // Closing ends a read only once the buffer is empty. Readers drain the bytes still
                // held before they get -1.
                if (closed) {
                    return -1;
                }
                try {
                    // The wait is timed because setClosed does not notify. The loop still sees
                    // closure within about a second.
                    lock.wait(1000);
                } catch (Exception e) {
                    System.out.println("Get.Signal.wait:" + e);
                }
            }
            int bytesToRead = Math.min(maxLength, available());
            int howMuch;
            if (readIndex < writeIndex) {
                //        r---w
                howMuch = Math.min(bytesToRead, writeIndex - readIndex);
                System.arraycopy(buffer, readIndex, aBuffer, offset, howMuch);
                readIndex += howMuch;
                if (readIndex >= capacity) {
                    readIndex = 0;
                }
            } else {
                //  ----w   r----
                howMuch = Math.min(bytesToRead, capacity - readIndex);
                System.arraycopy(buffer, readIndex, aBuffer, offset, howMuch);
                readIndex += howMuch;
                if (readIndex >= capacity) {
                    readIndex = 0;
                }
                if (bytesToRead > howMuch) {
                    // Reads the part that wrapped to index 0; the lock is reentrant. Capacity 8,
                    // readIndex 6, writeIndex 2 and a request of 4 copy slots 6..7, then 0..1.
                    howMuch += read(aBuffer, offset + howMuch, bytesToRead - howMuch);
                }
            }
            // Wakes one thread waiting on lock, such as a writer waiting for space.
            lock.notify();
            return howMuch;
        }
    }

    /**
     * Returns number of bytes available to <code>get</code>
     *
     * @return number of available bytes
     */
    public int available() {
        if (writeIndex == readIndex) {
            return 0;
        } else if (writeIndex < readIndex) {
            // With capacity 8, readIndex 6 and writeIndex 2, this gives 8 - 4 = 4.
            return capacity - (readIndex - writeIndex);
        } else {
            return writeIndex - readIndex;
        }
    }

    /**
     * Checks if ring buffer is closed
     *
     * @return <code>true</code> if buffer is closed, <code>false</code> otherwise
     */
    public boolean isClosed() {
        return closed;
    }

    /**
     * Sets whether the ring buffer is closed
     */
    public void setClosed(boolean aClose) {
        closed = aClose;
    }

    /**
     * Puts bytes into buffer.
     * To avoid busy waiting, <code>write</code> blocks
     * until all bytes can be stored into buffer. A request that can never fit whole,
     * of capacity bytes or more, is stored in parts as the reader makes room.
     *
     * @param aBuffer   source buffer
     * @param offset    offset in aBuffer to read bytes
     * @param maxLength number of bytes to store, may be less than aBuffer's length
     */
    public void write(byte[] aBuffer, int offset, int maxLength) {
        if (maxLength == 0) {
            return;
        }
        while (maxLength >= capacity) {
            write(aBuffer, offset, capacity - 1);
            offset += capacity - 1;
            maxLength -= capacity - 1;
        }
        synchronized (lock) {
            //wait until to put out all bytes
            while (free() < maxLength) {
                try {
                    lock.wait(1000);
                } catch (Exception e) {
                    System.out.println("Put.Signal.wait:" + e);
                }
            }
            //        r---w
            if (writeIndex >= readIndex) {
                int howMuch = Math.min(maxLength, capacity - writeIndex);
                System.arraycopy(aBuffer, offset, buffer, writeIndex, howMuch);
                writeIndex += howMuch;
                if (writeIndex >= capacity) {
                    writeIndex = 0;
                }
                if (maxLength > howMuch) {
                    // Writes the rest starting at index 0 after writeIndex wrapped.
                    write(aBuffer, offset + howMuch, maxLength - howMuch);
                }
            } else {
                // Stops one byte short of readIndex to keep the empty slot.
                int howMuch = Math.min(maxLength, readIndex - writeIndex - 1);
                System.arraycopy(aBuffer, offset, buffer, writeIndex, howMuch);
                writeIndex += howMuch;
                if (writeIndex >= capacity) {
                    writeIndex = 0;
                }
            }
            lock.notify();
        }
    }

    /**
     * Returns number of bytes available to <code>put</code>
     *
     * @return number of free bytes in the buffer
     */
    public int free() {
        int f;
        if (writeIndex == readIndex) {
            return capacity - 1;
        } else if (writeIndex < readIndex) {
            f = readIndex - writeIndex;
        } else {
            f = capacity - (writeIndex - readIndex);
        }
        // With capacity 8, writeIndex 5 and readIndex 2: 8 - 3 - 1 = 4 free bytes.
        return f - 1;
    }

    /**
     * Grows, expands buffer's capacity to aCapacity
     */
    public void grow(int aCapacity) {
        // Only enlarges; an equal or smaller aCapacity is ignored. Bytes that wrap around the
        // array end are moved so they start at index 0 of the new array.
        synchronized (lock) {
            if (capacity >= aCapacity) {
                return;
            }
            byte newBuffer[] = new byte[aCapacity];
            byte oldBuffer[] = buffer;
            if (writeIndex < readIndex) {
                int tail = capacity - readIndex;
                System.arraycopy(oldBuffer, readIndex, newBuffer, 0, tail);
                System.arraycopy(oldBuffer, 0, newBuffer, tail, writeIndex);
                writeIndex = tail + writeIndex;
                readIndex = 0;
            } else {
                System.arraycopy(oldBuffer, 0, newBuffer, 0, oldBuffer.length);
            }
            buffer = newBuffer;
            capacity = aCapacity;
        }
    }
}
