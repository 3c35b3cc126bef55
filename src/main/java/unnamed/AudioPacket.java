/*
 * Plain holder for one packet's bytes plus its granule range, page index, counters and flags.
 */
package unnamed;

/**
 * Packet bytes together with their position and counter fields.
 */
public class AudioPacket {

    public long granuleStart;
    public long granuleEnd;
    public byte[] payload;
    public int packetCount;
    public int pageIndex;
    public int flags;
    public int segmentCount;
}
