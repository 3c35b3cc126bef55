/*
 * Reads one section from a BitReader2: a fixed 4-byte header, then sectionBytes minus 4 bytes as
 * payload, which stays null when sectionBytes is 4 or less.
 */
package unnamed;

public class DataBlock extends Offsettable
{
    public byte[] header;
    public byte[] payload;
    
    public DataBlock(BitReader2 bytes, int sectionBytes, boolean trackEvents) {
        super(trackEvents, sectionBytes);
        this.header = new byte[4];
        bytes.readBytes(this.header, this.header.length);
        final int internalPayloadBytes = sectionBytes - this.header.length;
        if (internalPayloadBytes > 0) {
            bytes.readBytes(this.payload = new byte[internalPayloadBytes], internalPayloadBytes);
        }
    }
}
