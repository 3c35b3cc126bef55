/*
 * Holds a frame header, up to eight frame entries and a short footer, and renders them as indented
 * text.
 */
package unnamed;

public class FrameSet {
    public Element header;
    public ItemCount[] frames = new ItemCount[8];
    public short footer;

    public short getFooter() {
        return footer;
    }

    public void setFooter(short footer) {
        this.footer = footer;
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("Frame Header: " +header+"\n");
        // Prints header.count entries. A null header, a null entry within that count or a count
        // above 8 throws.
        for (int i = 0; i < header.count; i++) {
            ItemCount frame = frames[i];
            sb.append("\t" + "Frame Data " + frame.toString() + "\n");
        }

        sb.append("\t" + "Frame Footer: " + footer);
        return sb.toString();
    }
}
