/*
 * Represents a meta event as raw bytes: a 0xFF status byte, a type byte, a variable-length size,
 * then the payload. setData builds this layout. The byte-array constructor recovers dataLength by
 * counting the size bytes, and getData copies the payload back out from the end of the array.
 */
package unnamed;

public class MetaMessage extends ByteMessage {
    /**
     * Payload length only; the header bytes are excluded, so the payload always starts at length -
     * dataLength.
     */
    public int dataLength = 0;

    /**
     * Two bytes with no size field leave dataLength at 0, because the parsing constructor only
     * counts a payload when there are at least 3 bytes.
     */
    public MetaMessage() {
        this(new byte[]{-1, 0});
    }

    public int getType() {
        if (this.length >= 2) {
            return this.data[1] & 255;
        }
        return 0;
    }

    public void setData(int type, byte[] bytes, int len) throws MessageException {
        // Types must fit in 0..127. The return statements leave the message unchanged if the
        // helper returns instead of throwing.
        if (type >= 128 || type < 0) {
            ErrorHelper.throwWithIndex("Invalid meta event with type ", type);
            return;
        }
        // When len is 0, bytes.length is never read and the copy is skipped, so bytes may be null
        // for an empty payload.
        if ((len > 0 && len > bytes.length) || len < 0) {
            ErrorHelper.throwWithIndex("length out of bounds: ", len);
            return;
        }
        // A 200-byte payload needs 2 size bytes, giving 2 + 2 + 200 = 204 bytes in total.
        this.length = getVarLenSize(len) + 2 + len;
        this.dataLength = len;
        this.data = new byte[this.length];
        this.data[0] = -1;
        this.data[1] = (byte) type;
        writeVarLen(this.data, 2, len);
        int total = this.length;
        if (len > 0) {
            System.arraycopy(bytes, 0, this.data, total - this.dataLength, this.dataLength);
        }
    }

    public MetaMessage(byte[] bytes) {
        super(bytes);
        if (bytes.length >= 3) {
            this.dataLength = bytes.length - 3;
            // Every size byte with its high bit set means one more header byte. For 204 bytes with
            // size bytes 0x81 0x48, this gives 204 - 3 - 1 = 200.
            for (int i = 2; i < bytes.length && (bytes[i] & 128) != 0; i++) {
                this.dataLength--;
            }
        }
    }

    public byte[] getData() {
        byte[] result = new byte[this.dataLength];
        System.arraycopy(this.data, this.length - this.dataLength, result, 0, this.dataLength);
        return result;
    }

    @Override
    public Object clone() {
        byte[] copy = new byte[this.length];
        System.arraycopy(this.data, 0, copy, 0, this.length);
        return new MetaMessage(copy);
    }

    /**
     * Counts 7-bit groups and is at least 1, so 0 gives 1 and 200 gives 2.
     */
    public final int getVarLenSize(long value) {
        int count = 0;
        do {
            value >>= 7;
            count++;
        } while (value > 0);
        return count;
    }

    /**
     * Leading empty 7-bit groups are skipped first. Then each higher group is written with bit 7
     * set, and the lowest group is written last without it. 200 becomes 0x81, 0x48.
     */
    public final void writeVarLen(byte[] target, int offset, long value) {
        int shift = 63;
        while (shift > 0 && (value & (127L << shift)) == 0) {
            shift -= 7;
        }
        while (shift > 0) {
            target[offset] = (byte) (((value & (127L << shift)) >> shift) | 128);
            shift -= 7;
            offset++;
        }
        target[offset] = (byte) (value & 0x7fL);
    }
}
