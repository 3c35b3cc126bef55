/*
 * Reassembles packets from Ogg pages: decodePage appends each page's body to a growing byte window
 * and its lacing values to a segment table, and nextPacket walks that table to hand out one
 * complete packet at a time as a span of the window. The two share the table indices, windowPos
 * and pending, and each decodePage first drops what earlier nextPacket calls consumed.
 */
package unnamed;

public class LzDecoder {

    /**
     * Body bytes of accepted pages; windowPos is the fill level and pending counts bytes at the
     * front already returned by nextPacket.
     */
    public byte[] window;
    public int windowPos;
    public int windowSize;

    /**
     * Bits 0-7 of each sizes entry hold a lacing value; 256 marks the first segment of a
     * beginning-of-stream page, 512 the last of an end-of-stream page, 1024 a gap. tableRead is
     * the next entry to read, tableLimit ends the last complete packet, tableEnd ends all entries.
     */
    public int[] sizes;
    public long[] positions;
    public int tableRead;
    public int tableEnd;
    public int tableSize;
    public int tableLimit;

    public int pending;
    public int eos;

    public byte[] scratch = new byte[282];

    public long packetIndex;

    /**
     * expectedSeq, set by resetTo, must match each page's sequence number; nextSeq is the previous
     * page's serial number plus one, and any other value counts as a discontinuity.
     */
    public int expectedSeq;
    public int nextSeq;

    public LzDecoder() {
        reset();
    }

    /**
     * Grows by length plus 1024 once windowPos + length reaches windowSize: size 16384, windowPos
     * 16000, length 500 gives 17908.
     */
    public void ensureWindow(int length) {
        if (this.windowSize <= this.windowPos + length) {
            int size = this.windowSize + (length + 1024);
            this.windowSize = size;
            byte[] newArray = new byte[size];
            byte[] oldArray = this.window;
            System.arraycopy(oldArray, 0, newArray, 0, oldArray.length);
            this.window = newArray;
        }
    }

    public void release() {
        this.window = null;
        this.sizes = null;
        this.positions = null;
    }

    public void reset() {
        this.windowSize = 16384;
        this.window = new byte[16384];
        this.tableSize = 1024;
        this.sizes = new int[1024];
        this.positions = new long[1024];
    }

    /**
     * After release the arrays are null, so reset rebuilds them; otherwise they are zeroed in
     * place.
     */
    public void resetTo(int pageSequence) {
        if (this.window != null) {
            int i2 = 0;
            int i = 0;
            int i3 = 0;

            while (true) {
                byte[] arr = this.window;
                if (i >= arr.length) {
                    break;
                }
                arr[i] = 0;
                i++;
            }

            while (true) {
                int[] sz = this.sizes;
                if (i2 >= sz.length) {
                    break;
                }
                sz[i2] = 0;
                i2++;
            }

            while (true) {
                long[] pos = this.positions;
                if (i3 >= pos.length) {
                    break;
                }
                pos[i3] = 0;
                i3++;
            }
        } else {
            reset();
        }
        this.expectedSeq = pageSequence;
    }

    /**
     * Both tables grow together by count plus 32, keeping sizes and positions the same length.
     */
    public void ensureTable(int count) {
        int size = this.tableSize;
        if (size <= this.tableEnd + count) {
            size += count + 32;
            this.tableSize = size;
            int[] newArr = new int[size];
            int[] old = this.sizes;
            System.arraycopy(old, 0, newArr, 0, old.length);
            this.sizes = newArr;

            long[] newArrLong = new long[this.tableSize];
            long[] oldLong = this.positions;
            System.arraycopy(oldLong, 0, newArrLong, 0, oldLong.length);
            this.positions = newArrLong;
        }
    }

    /**
     * Returns 0 when no complete packet lies before tableLimit, -1 after consuming a gap marker,
     * and 1 after filling audioPacket; the payload is the shared window, valid only until
     * decodePage compacts it.
     */
    public int nextPacket(AudioPacket audioPacket) {
        int i = this.tableRead;
        if (this.tableLimit <= i) {
            return 0;
        }

        int s = this.sizes[i];
        if ((s & 1024) != 0) {
            this.tableRead = i + 1;
            this.packetIndex++;
            return -1;
        }

        // A lacing value of 255 continues the packet into the next entry: lacing 255, 255, 10
        // gives segmentCount 520 and consumes three entries.
        int size = s & 255;
        audioPacket.payload = this.window;
        audioPacket.pageIndex = this.pending;
        audioPacket.flags = s & 512;
        audioPacket.packetCount = s & 256;

        int segSize = 0;
        int seg = size;
        while (size == 255) {
            int[] arr = this.sizes;
            int idx = i + 1;
            size = arr[idx] & 255;
            if ((arr[idx] & 512) != 0) {
                audioPacket.flags = 512;
            }
            segSize += size;
            i = idx;
        }
        audioPacket.granuleEnd = this.packetIndex;
        // Read from the packet's last entry, which holds -1 unless it ended the page's final
        // packet.
        audioPacket.granuleStart = this.positions[i];
        audioPacket.segmentCount = segSize + seg;

        this.pending += segSize + seg;
        this.tableRead = i + 1;
        this.packetIndex++;

        return 1;
    }

    public int decodePage(OggPage oggPage) {
        byte[] buffer = oggPage.buffer;
        int offset = oggPage.offset;
        byte[] data = oggPage.data;
        int dataOffset = oggPage.dataOffset;
        int dataLength = oggPage.dataLength;
        int version = oggPage.getVersion();
        int isContinued = oggPage.isContinued();
        int isBeginOfStream = oggPage.isBeginOfStream();
        int isEndOfStream = oggPage.isEndOfStream();
        long granulePosition = oggPage.getGranulePosition();
        int sequenceNumber = oggPage.getSequenceNumber();
        int serialNumber = oggPage.getSerialNumber();
        int numSegments = buffer[offset + 26] & 255;

        int r = this.tableRead;
        int p = this.pending;

        int lastPacketEndIdx = -1;

        // Compaction runs before the checks below, so even a rejected page discards consumed bytes
        // and entries.
        if (p != 0) {
            this.windowPos -= p;
            if (this.windowPos != 0) {
                byte[] w = this.window;
                System.arraycopy(w, p, w, 0, this.windowPos);
            }
            this.pending = 0;
        }

        if (r != 0) {
            if (this.tableEnd - r != 0) {
                int[] s = this.sizes;
                System.arraycopy(s, r, s, 0, this.tableEnd - r);
                long[] pos = this.positions;
                System.arraycopy(pos, r, pos, 0, this.tableEnd - r);
            }
            this.tableEnd -= r;
            this.tableLimit -= r;
            this.tableRead = 0;
        }

        if (sequenceNumber != this.expectedSeq) {
            return -1;
        }

        if (version > 0) {
            return -1;
        }

        this.ensureTable(numSegments + 1);

        // On a discontinuity, entries past tableLimit belong to an unfinished packet, so their
        // bytes come off the window and the entries are dropped; a 1024 marker then makes
        // nextPacket return -1.
        if (serialNumber != this.nextSeq) {
            for (p = this.tableLimit; p < this.tableEnd; ++p) {
                this.windowPos -= this.sizes[p] & 255;
            }
            this.tableEnd = this.tableLimit;
            if (this.nextSeq != -1) {
                int[] s = this.sizes;
                p = this.tableEnd++;
                s[p] = 1024;
                ++this.tableLimit;
            }
            // A page that continues a dropped packet skips its leading segments up to and
            // including the first below 255, in both body and lacing.
            if (isContinued != 0) {
                for (p = 0; p < numSegments; ++p) {
                    int i = buffer[offset + 27 + p] & 255;
                    dataOffset += i;
                    dataLength -= i;
                    if (i < 255) {
                        ++p;
                        break;
                    }
                }
                isBeginOfStream = 0;
            } else {
                p = 0;
            }
        } else {
            p = 0;
        }

        if (dataLength != 0) {
            this.ensureWindow(dataLength);
            System.arraycopy(data, dataOffset, this.window, this.windowPos, dataLength);
            this.windowPos += dataLength;
        }
        // Each lacing value enters with position -1; only one below 255 ends a packet and advances
        // tableLimit.
        while (p < numSegments) {
            r = buffer[offset + 27 + p] & 255;
            int s[] = this.sizes;
            int n = this.tableEnd;
            s[n] = r;
            this.positions[n] = -1;
            if (isBeginOfStream != 0) {
                s[n] |= 256;
                isBeginOfStream = 0;
            }
            if (r < 255) {
                lastPacketEndIdx = n;
            }
            this.tableEnd++;
            p++;
            if (r < 255) {
                this.tableLimit = this.tableEnd;
            }
        }
        // Stored on the last entry that ends a packet; none when every segment is 255.
        if (lastPacketEndIdx != -1) {
            this.positions[lastPacketEndIdx] = granulePosition;
        }
        if (isEndOfStream != 0) {
            this.eos = 1;
            if (this.tableEnd > 0) {
                int[] arrayOfInt = this.sizes;
                int n = this.tableEnd - 1;
                arrayOfInt[n] |= 0x200;
            }
        }
        this.nextSeq = (serialNumber + 1);
        return 0;
    }
}
