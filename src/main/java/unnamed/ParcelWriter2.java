/*
 * Reads and writes values on one Parcel in keyed sections, each laid out as a size int, an id int,
 * then the payload. When writing, w(id) closes the previous section via a() and writes a
 * placeholder size that a() later overwrites. When reading, m(key) hops from section to section by
 * their sizes and leaves the parcel at the payload of the match. b() opens a nested instance on
 * the same parcel with the same three maps.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.SparseIntArray;

/**
 * Parcel-backed nested section reader/writer.
 */
public class ParcelWriter2 extends u20 {

    public final Parcel parcel;
    /**
     * This instance's window: reading starts at startPosition and stops at endPosition.
     */
    public final int startPosition;
    public final String indent;
    public final SparseIntArray offsets = new SparseIntArray();
    /**
     * While reading, the start of the next unread section.
     */
    public int cursor;
    public final int endPosition;
    /**
     * currentKey is the id of the last section header read (-1 before any). currentIndex is the id
     * of the section being written (-1 before any, so a() does nothing).
     */
    public int currentKey = -1;
    public int currentIndex = -1;

    public ParcelWriter2(Parcel parcel, int startPosition, int endPosition, String indent, f3 map1, f3 map2, f3 map3) {
        super(map1, map2, map3);
        this.parcel = parcel;
        this.startPosition = startPosition;
        this.endPosition = endPosition;
        this.cursor = startPosition;
        this.indent = indent;
    }

    public ParcelWriter2(Parcel parcel) {
        this(parcel, parcel.dataPosition(), parcel.dataSize(), "", new f3(), new f3(), new f3());
    }

    @Override
    public boolean g() {
        return this.parcel.readInt() != 0;
    }

    @Override
    public byte[] i() {
        // A length of -1, which A writes for null, reads back as null.
        int length = this.parcel.readInt();
        byte[] bytes;
        if (length >= 0) {
            bytes = new byte[length];
            this.parcel.readByteArray(bytes);
            return bytes;
        } else {
            return null;
        }
    }

    @Override
    public CharSequence k() {
        return (CharSequence) TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(this.parcel);
    }

    /**
     * Skips forward through the sections until the one with the given key is reached.
     */
    @Override
    public boolean m(int key) {
        // Keys are compared as decimal strings, so sections must appear in string order. For
        // example, after section 9 a search for 10 stops early because "9" sorts after "10". The
        // starting -1 never stops the scan, since "-" sorts before every digit.
        while (this.cursor < this.endPosition) {
            if (this.currentKey == key) {
                return true;
            }
            if (String.valueOf(this.currentKey).compareTo(String.valueOf(key)) > 0) {
                return false;
            }
            this.parcel.setDataPosition(this.cursor);
            // The size read here covers the header too, so adding it to cursor lands on the next
            // section's size field. The parcel itself is left just after the id, at this section's
            // payload.
            int size = this.parcel.readInt();
            this.currentKey = this.parcel.readInt();
            this.cursor += size;
        }

        // Reached when the scan hits endPosition; the last header read may still match.
        return this.currentKey == key;
    }

    @Override
    public int o() {
        return this.parcel.readInt();
    }

    @Override
    public Parcelable q() {
        return this.parcel.readParcelable(this.getClass().getClassLoader());
    }

    @Override
    public String s() {
        return this.parcel.readString();
    }

    /**
     * Closes the open section and starts a new one with a size placeholder and its id.
     */
    @Override
    public void w(int id) {
        this.a();
        this.currentIndex = id;
        // Records where this section's size field starts, so a() can overwrite it.
        this.offsets.put(this.currentIndex, this.parcel.dataPosition());
        this.E(0);
        this.E(id);
    }

    @Override
    public void y(boolean value) {
        this.parcel.writeInt(value ? 1 : 0);
    }

    @Override
    public void A(byte[] value) {
        if (value != null) {
            this.parcel.writeInt(value.length);
            this.parcel.writeByteArray(value);
        } else {
            this.parcel.writeInt(-1);
        }
    }

    @Override
    public void C(CharSequence value) {
        TextUtils.writeToParcel(value, this.parcel, 0);
    }

    @Override
    public void E(int value) {
        this.parcel.writeInt(value);
    }

    @Override
    public void G(Parcelable value) {
        this.parcel.writeParcelable(value, 0);
    }

    @Override
    public void I(String value) {
        this.parcel.writeString(value);
    }

    /**
     * Writes the size of the open section into its placeholder.
     */
    @Override
    public void a() {
        // Nothing is written before the first w call. Otherwise the size goes over the placeholder
        // and the position is restored, so writing continues after the section.
        if (this.currentIndex >= 0) {
            int startPosition = this.offsets.get(this.currentIndex);
            int endPosition = this.parcel.dataPosition();
            this.parcel.setDataPosition(startPosition);
            this.parcel.writeInt(endPosition - startPosition);
            this.parcel.setDataPosition(endPosition);
        }
    }

    /**
     * Creates a nested reader/writer starting at the current position.
     */
    @Override
    public u20 b() {
        // The child ends at this instance's endPosition if no section has been read yet. Otherwise
        // it ends at cursor, which is the end of the section just entered. It also gets a deeper
        // indent and the same three maps.
        return new ParcelWriter2(this.parcel, this.parcel.dataPosition(), this.cursor == this.startPosition ? this.endPosition : this.cursor,
                this.indent + "  ", this.a, this.b, this.c);
    }
}
