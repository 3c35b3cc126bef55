/*
 * A system-exclusive MIDI message stored in ByteMessage's data array. The no-argument form holds
 * just the F0 start and F7 end bytes. clone and copyBytes give a new array, so the copy does not
 * share storage with the original. setMessage accepts only status 0xF0 or 0xF7 and puts it in
 * front of the payload, replacing data and length.
 */
package unnamed;

public class SysexMessage extends ByteMessage {

    public SysexMessage(final byte[] data) {
        super(data);
    }

    public SysexMessage() {
        this(new byte[]{(byte) 0xF0, (byte) 0xF7});
    }

    @Override
    public Object clone() {
        return new SysexMessage(copyBytes());
    }

    public byte[] copyBytes() {
        final byte[] src = this.data;
        final int len = src.length;
        final byte[] copy = new byte[len];
        System.arraycopy(src, 0, copy, 0, len);
        return copy;
    }

    public void setMessage(int status, byte[] data, int length) throws
            MessageException {
        if (status != 0xF0 && status != 0xF7) {
            throw new MessageException("Invalid status byte for SysexMessage: 0x" + Integer.toHexString(status));
        }
        // The status byte is put in front of the payload, so the stored length is length + 1;
        // 3 payload bytes give a length of 4.
        byte[] newData = new byte[length + 1];
        this.data = newData;
        this.length = newData.length;
        newData[0] = (byte) (status & 0xFF);
        // With a length of 0 the copy is skipped, so the payload array may then be null.
        if (length > 0) {
            System.arraycopy(data, 0, newData, 1, length);
        }
    }
}
