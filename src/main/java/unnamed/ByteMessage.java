/*
 * The constructor keeps the given array itself rather than a copy and takes its full size as
 * length, or 0 for null; subclasses supply clone().
 */
package unnamed;

/**
 * A MIDI message as raw bytes: the status byte first, then its data. length counts the valid
 * bytes of data.
 */
public abstract class ByteMessage implements Cloneable {
    public byte[] data;
    public int length;

    protected ByteMessage(byte[] data) {
        this.data = data;
        this.length = data == null ? 0 : data.length;
    }

    public int getLength() {
        return length;
    }

    @Override
    public abstract Object clone();
}
