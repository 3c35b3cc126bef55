/*
 * Skips len bytes of padding from the reader and passes last and len to Offsettable, where
 * toString reports them as enabled and offset.
 */
package unnamed;

    public class PaddingEvent extends Offsettable {
        public PaddingEvent(BitReader2 reader, int len, boolean last) {
            super(last, len);
            reader.readBytes(null, len);
        }
        @Override
        public String toString() {
            return "Padding (Length=" + offset + ") last =" + enabled;
        }
    }
