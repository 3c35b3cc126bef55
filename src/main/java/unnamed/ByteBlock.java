/*
 * Reads i bytes from a BitReader2 into data; a non-positive i leaves data null.
 */
package unnamed;

public class ByteBlock extends Offsettable {
    public byte[] data;

    public ByteBlock(BitReader2 y, int i, boolean z) {
        super(z, i);
        if (i > 0) {
            this.data = new byte[i];
            y.readBytes(this.data, i);
        }
    }
}
