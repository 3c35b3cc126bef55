/*
 * Accumulates bytes of a paged stream in one growable buffer and slices complete pages out of it.
 * A caller gets a write offset from ensureCapacity, writes bytes there and commits them with skip;
 * parsePage then checks a fixed four-byte signature, sums the lacing table to size the page,
 * checks the page through packet.writeChecksum and advances consumed past it. On a bad signature
 * or checksum it skips ahead to the next candidate byte and returns the negative count skipped.
 * readPacket loops over parsePage and folds its results into 1, 0 or -1.
 */
package unnamed;

public class OggPageReader {
    public OggPage packet = new OggPage();
    public byte[] buffer;
    public int fill;
    public int limit;
    public int consumed;
    public int eosPending;
    public int segmentBytes;
    public int bodyBytes;
    public byte[] savedCrc = new byte[4];

    /**
     * Compacts first by moving the unread tail to index 0, so page offsets handed out earlier stop
     * pointing at their data. If needed bytes still don't fit, the buffer grows to needed + fill +
     * 4096: fill 40 and needed 5000 give a limit of 9136. Returns fill, where the caller writes
     * new bytes.
     */
    public int ensureCapacity(int needed) {
        if (consumed != 0) {
            fill -= consumed;
            if (fill > 0) {
                System.arraycopy(buffer, consumed, buffer, 0, fill);
            }
            consumed = 0;
        }
        if (needed <= limit - fill) {
            return fill;
        }
        limit = needed + fill + 4096;
        if (buffer != null) {
            byte[] tmp = new byte[limit];
            System.arraycopy(buffer, 0, tmp, 0, buffer.length);
            buffer = tmp;
        } else {
            buffer = new byte[limit];
        }
        return fill;
    }

    public int reset() {
        buffer = null;
        fill = 0;
        limit = 0;
        consumed = 0;
        segmentBytes = 0;
        bodyBytes = 0;
        return 0;
    }

    public void discard() {
    }

    /**
     * Returns 1 for a page and 0 when more bytes are needed. The first resync after a good page or
     * at the start returns -1; eosPending then stays 1, so later resyncs loop until a page or a
     * short buffer ends the call.
     */
    public int readPacket(OggPage outPacket) {
        while (true) {
            int result = parsePage(outPacket);
            if (result > 0) {
                return 1;
            }
            if (result == 0) {
                return 0;
            }
            if (eosPending == 0) {
                eosPending = 1;
                return -1;
            }
        }
    }

    /**
     * Returns the page length, 0 when too few bytes are buffered, or minus the bytes skipped while
     * resyncing. segmentBytes and bodyBytes keep the sizes of a page whose body has not fully
     * arrived, so the next call skips the header parse.
     */
    public int parsePage(OggPage outPacket) {
        byte[] buf = buffer;
        int offset = consumed;
        int available = fill - consumed;
        int seg = segmentBytes;
        int body = bodyBytes;
        int searchEnd;

        if (seg == 0) {
            if (available < 27) {
                return 0;
            }
            // Off the signature, it searches from offset + 1 for the next byte equal to the
            // signature's first and drops everything before it, or drops the whole buffer if none
            // is found; a match 5 bytes on gives consumed = offset + 5 and returns -5.
            if (buf[offset] != 79 || buf[offset + 1] != 103 || buf[offset + 2] != 103 || buf[offset + 3] != 83) {
                segmentBytes = 0;
                bodyBytes = 0;
                searchEnd = 0;
                for (int i = 0; i < available - 1; i++) {
                    if (buf[offset + 1 + i] == 79) {
                        searchEnd = offset + 1 + i;
                        break;
                    }
                }
                if (searchEnd == 0) {
                    searchEnd = fill;
                }
                consumed = searchEnd;
                return offset - searchEnd;
            }
            // Byte 26 counts the lacing bytes after the 27-byte fixed header and their sum is the
            // body length, so lacing bytes 255 and 10 give a header of 29 and a body of 265.
            int segCount = buf[offset + 26] & 0xFF;
            seg = 27 + segCount;
            if (available < seg) {
                return 0;
            }
            for (int i = 0; i < (buf[offset + 26] & 0xFF); i++) {
                body += buf[offset + 27 + i] & 0xFF;
            }
            bodyBytes = body;
            segmentBytes = seg;
        }

        if (body + seg > available) {
            return 0;
        }

        // Bytes 22..25 are saved and zeroed before writeChecksum runs over the page through the
        // shared packet; the lock on savedCrc serializes use of that shared scratch. A mismatch
        // puts the saved bytes back and resyncs as above.
        synchronized (savedCrc) {
            System.arraycopy(buf, offset + 22, savedCrc, 0, 4);
            buf[offset + 22] = 0;
            buf[offset + 23] = 0;
            buf[offset + 24] = 0;
            buf[offset + 25] = 0;
            packet.buffer = buf;
            packet.offset = offset;
            packet.headerLength = seg;
            packet.data = buf;
            packet.dataOffset = offset + seg;
            packet.dataLength = body;
            packet.writeChecksum();

            if (savedCrc[0] != buf[offset + 22]
                    || savedCrc[1] != buf[offset + 23]
                    || savedCrc[2] != buf[offset + 24]
                    || savedCrc[3] != buf[offset + 25]) {
                System.arraycopy(savedCrc, 0, buf, offset + 22, 4);
                segmentBytes = 0;
                bodyBytes = 0;
                searchEnd = 0;
                for (int i = 0; i < available - 1; i++) {
                    if (buf[offset + 1 + i] == 79) {
                        searchEnd = offset + 1 + i;
                        break;
                    }
                }
                if (searchEnd == 0) {
                    searchEnd = fill;
                }
                consumed = searchEnd;
                return offset - searchEnd;
            }
        }

        // outPacket points into buffer without copying, so its data holds only until
        // ensureCapacity next moves or replaces the bytes.
        if (outPacket != null) {
            outPacket.buffer = buf;
            outPacket.offset = offset;
            outPacket.headerLength = seg;
            outPacket.data = buf;
            outPacket.dataOffset = offset + seg;
            outPacket.dataLength = body;
        }
        eosPending = 0;
        int total = seg + body;
        consumed += total;
        segmentBytes = 0;
        bodyBytes = 0;
        return total;
    }

    /**
     * Commits byteCount bytes written at the offset from ensureCapacity; if they would pass limit
     * it returns -1 and changes nothing.
     */
    public int skip(int byteCount) {
        if (fill + byteCount <= limit) {
            fill += byteCount;
            return 0;
        }
        return -1;
    }
}
