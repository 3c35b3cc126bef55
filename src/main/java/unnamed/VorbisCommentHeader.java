/*
 * Parses a vendor string and then a counted list of comments from a BitReader2, and renders both
 * as multi-line text.
 */
package unnamed;

/**
 * Comment header.
 */
public class VorbisCommentHeader extends Offsettable {

    public ParcelBytes[] comments;
    public byte[] vendorBytes;
    public int commentCount;

    public VorbisCommentHeader(BitReader2 reader, int dataPosition, boolean typeCheck) {
        // The parent receives typeCheck and dataPosition in that order.
        super(typeCheck, dataPosition);
        vendorBytes = new byte[0];
        commentCount = 0;
        // The reader must supply a length int, that many vendor bytes, a comment count, then each
        // comment in turn. A negative length throws NegativeArraySizeException.
        byte[] vendor = new byte[reader.readInt()];
        this.vendorBytes = vendor;
        reader.readBytes(vendor, vendor.length);
        this.commentCount = reader.readInt();
        // With a count of 0 or less, comments stays null and the loops below do not run.
        if (this.commentCount > 0) {
            this.comments = new ParcelBytes[this.commentCount];
        }

        for (int i = 0; i < this.commentCount; ++i) {
            this.comments[i] = new ParcelBytes(reader);
        }

    }

    @Override
    public String toString() {
        // The vendor bytes are decoded with the platform default charset.
        StringBuffer buffer = new StringBuffer("VendorString \'" + new String(this.vendorBytes) + "\'\n");
        buffer.append("VorbisComment (count=" + this.commentCount + ")");

        for (int i = 0; i < this.commentCount; ++i) {
            buffer.append("\n\t" + this.comments[i].toString());
        }

        return buffer.toString();
    }
}
