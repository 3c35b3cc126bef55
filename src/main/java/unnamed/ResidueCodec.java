/*
 * Reads a partitioned residue setup from a bit stream, builds per-stream decoding tables from it,
 * and decodes residue values that are added into float arrays. readResult parses and checks the
 * setup, createState derives each class's book table and the class digits of every classbook
 * entry, and process, decodeChannels and decodeSingle walk the partitions in cascade passes. The
 * calls must come in that order: readResult, then createState, then a decode method. Both decode
 * methods keep their row scratch in static arrays, which is why they are synchronized static.
 */
package unnamed;

public class ResidueCodec extends Processor {
    /**
     * Scratch class rows for decodeSingle, one per classbook entry read; kept across calls and
     * replaced only when too short.
     */
    public static int vectorRows[][];

    @Override
    public Object readResult(Node c, Options opb) {
        ResidueInfo info = new ResidueInfo();
        info.begin = opb.readBits(24);
        info.end = opb.readBits(24);
        // Counts are stored as one more than the bits read, so partSize is at least 1 and the
        // decoders never divide by zero; classCount falls in 1..64, matching the 64 cascades
        // slots.
        info.partSize = opb.readBits(24) + 1;
        info.classCount = opb.readBits(6) + 1;
        info.classbookIndex = opb.readBits(8);

        int scanPasses = 0;

        for (int classIndex = 0; classIndex < info.classCount; ++classIndex) {
            int lowBits = opb.readBits(3);
            boolean hasHighBits = opb.readBits(1) != 0;
            int casc = lowBits;

            // A cascade mask has up to 8 bits: 3 low bits, plus 5 placed above them when the flag
            // is set. For example low 5 (101) with high 2 gives 5 | 16 = 21 (10101), so this class
            // reads a book in three passes and scanPasses grows by 3.
            if (hasHighBits) {
                int highBits = opb.readBits(5);
                casc |= highBits << 3;
            }

            info.cascades[classIndex] = casc;
            scanPasses += BitUtils.countSetBits(casc);
        }

        // 64 classes of 8 bits could ask for 512 books, more than the 256 bookNumbers slots, so
        // the total is checked before any book is stored.
        if (scanPasses > info.bookNumbers.length) {
            release(info);
            return null;
        }

        for (int i = 0; i < scanPasses; ++i) {
            int book = opb.readBits(8);
            info.bookNumbers[i] = book;
        }

        // immediately fail if the book numbers in info are insane.
        if (info.classbookIndex >= c.bookCount) {
            release(info);
            return null;
        }

        if (info.end < info.begin) {
            release(info);
            return null;
        }

        // Each book named here is later used unchecked as a codebook index, so any out of range
        // rejects the whole setup.
        for (int i = 0; i < scanPasses; ++i) {
            int bookNo = info.bookNumbers[i];
            if (bookNo >= c.bookCount) {
                release(info);
                return null;
            }
        }

        return info;
    }

    @Override
    public void release(Object infoObj) {
    }

    @Override
    public int process(BlockDecoder b, Object vrLocalState, float in0[][], int nonzero[], int ch) {
        // Moves the arrays of channels flagged nonzero to the front of in0, overwriting the
        // caller's slots, so that decodeChannels sees only used channels; flags {0,1,1} put in0[1]
        // and in0[2] into slots 0 and 1. Submap 0 selects the interleaved add.
        int used = 0;
        for (int i = 0; i < ch; ++i) {
            if (nonzero[i] != 0) {
                in0[used] = in0[i];
                ++used;
            }
        }

        if (used != 0) {
            return decodeChannels(b, vrLocalState, in0, used, 0);
        }
        return 0;
    }

    public synchronized static int decodeChannels(BlockDecoder opb,
                                                  Object infoLocalState,
                                                  float in0[][],
                                                  int ch,
                                                  int submap) {
        ResidueState rLocalState = (ResidueState) infoLocalState;
        ResidueInfo info = rLocalState.info;

        // end is clamped to the shortest channel array so every partition write fits all channels;
        // an empty range returns before reading any bits.
        int max = Integer.MAX_VALUE;
        for (int j = 0; j < ch; ++j) {
            if (in0[j].length < max) {
                max = in0[j].length;
            }
        }
        int end = info.end < max ? info.end : max;
        if (end <= info.begin) {
            return 0;
        }

        // partWords counts whole partitions and drops a partial one; subWords is the classbook
        // entries needed, rounded up. For example begin 0, end 1000, partSize 32 and dimension 2
        // give 31 partitions and 16 entries, the last using only its first digit.
        int partWords = (end - info.begin) / info.partSize;

        int subWords = (partWords + rLocalState.classbook.dimension - 1) / rLocalState.classbook.dimension;

        // Rows hold references to decodedVectors rows rather than copies, and only rows that are
        // too short are replaced.
        if (channelVectors.length < ch) {
            channelVectors = new int[ch][][];
        }
        for (int j = 0; j < ch; ++j) {
            channelVectors[j] = channelVectors[j] == null || channelVectors[j].length < subWords ? new int[subWords][] : channelVectors[j];
        }

        for (int s = 0; s < rLocalState.passCount; ++s) {
            int free_pos = 0;
            int partitionsToRead = partWords;
            int l = 0;

            while (partitionsToRead > 0) {
                if (s == 0) {
                    // Pass 0 reads one classbook entry per channel, giving that channel's classes
                    // for the next dimension partitions; later passes reuse these rows. A failed
                    // read or empty row stops decoding, leaving values partly added.
                    for (int j = 0; j < ch; ++j) {
                        int recon = rLocalState.classbook.decodeEntry(opb.bitReader);
                        if (recon == -1) {
                            return 0;
                        }
                        channelVectors[j][l] = rLocalState.decodedVectors[recon];

                        if (channelVectors[j][l] == null) {
                            return 0;
                        }
                    }
                }

                // k walks the digits of the current entry and stops at the last partition;
                // free_pos advances by partSize even when no book is read, keeping offsets aligned
                // to partitions.
                for (int k = 0; k < rLocalState.classbook.dimension && partitionsToRead > 0; ++k, --partitionsToRead) {
                    for (int j = 0; j < ch; ++j) {
                        int offset = info.begin + free_pos;
                        int vqclass = channelVectors[j][l][k];
                        // A class decodes in pass s only when its cascade bit s is set;
                        // partitionBooks rows are as long as the cascade's bit length, so index s
                        // is then in range.
                        if ((info.cascades[vqclass] & (1 << s)) != 0) {
                            CodebookDecoder stages = rLocalState.codebooks[rLocalState.partitionBooks[vqclass][s]];

                            // Submap 0 adds interleaved values and 1 adds in place; other submaps
                            // and null books decode nothing for this partition.
                            if (submap == 0) {
                                if (stages == null) {
                                } else {
                                    if ((stages.decodeInterleavedAdd(in0[j], offset, opb.bitReader, info.partSize)) == -1) {
                                        return 0;
                                    }
                                }
                            } else if (submap == 1) {
                                if (stages == null) {
                                } else {
                                    if ((stages.decodeAdd(in0[j], offset, opb.bitReader, info.partSize)) == -1) {
                                        return 0;
                                    }
                                }
                            }
                        }
                    }
                    free_pos += info.partSize;
                }
                ++l;
            }
        }
        return 0;
    }

    public static int[][][] channelVectors = new int[2][][];

    public synchronized static int decodeSingle(BlockDecoder opb,
                                                Object infoLocalState,
                                                float[][] lookup,
                                                int off) {
        ResidueState rLocalState = (ResidueState) infoLocalState;
        ResidueInfo info = rLocalState.info;
        int minLength = Integer.MAX_VALUE;
        for (int j = 0; j < lookup.length; ++j) {
            if (lookup[j].length < minLength) {
                minLength = lookup[j].length;
            }
        }
        // The range spans all rows of lookup at the shortest row length, computed in long so the
        // product cannot overflow before info.end caps it.
        long max = (long) lookup.length * minLength;
        int end = (int) Math.min((long) info.end, max);
        if (end <= info.begin) {
            return 0;
        }
        int partWords = (end - info.begin) / info.partSize;
        int subWords = (partWords + rLocalState.classbook.dimension - 1) / rLocalState.classbook.dimension;
        vectorRows = vectorRows == null || vectorRows.length < subWords ? new int[subWords][] : vectorRows;

        for (int s = 0; s < rLocalState.passCount; ++s) {
            int free_pos = 0;
            int partitionsToRead = partWords;
            int l = 0;

            while (partitionsToRead > 0) {
                if (s == 0) {
                    // One classbook entry covers all rows here, unlike decodeChannels, which reads
                    // one per channel.
                    int recon = rLocalState.classbook.decodeEntry(opb.bitReader);
                    if (recon == -1) {
                        return 0;
                    }
                    vectorRows[l] = rLocalState.decodedVectors[recon];

                    if (vectorRows[l] == null) {
                        return 0;
                    }
                }

                for (int k = 0; k < rLocalState.classbook.dimension && partitionsToRead > 0; ++k, --partitionsToRead) {
                    int offset = info.begin + free_pos;
                    int vqclass = vectorRows[l][k];
                    if ((info.cascades[vqclass] & (1 << s)) != 0) {
                        CodebookDecoder stages = rLocalState.codebooks[rLocalState.partitionBooks[vqclass][s]];

                        if (stages == null) {
                        } else {
                            if ((stages.decodeColumnsAdd(lookup, offset, off, opb.bitReader, info.partSize)) == -1) {
                                return 0;
                            }
                        }
                    }
                    free_pos += info.partSize;
                }
                ++l;
            }
        }
        return 0;
    }

    @Override
    public Object createState(Context2 vc, Scope2 vi, Object cfgObj) {
        ResidueInfo cfg = (ResidueInfo) cfgObj;
        ResidueState rLocalState = new ResidueState();
        rLocalState.info = cfg;
        rLocalState.channels = vi.channels;

        int partitionClassBookCount = cfg.classCount;

        rLocalState.codebooks = vc.codebooks;

        rLocalState.classbook = rLocalState.codebooks[cfg.classbookIndex];

        rLocalState.partitionCount = partitionClassBookCount;

        int dim = rLocalState.classbook.dimension;
        // Row j is sized to the bit length of class j's cascade, and only its set bits get books,
        // taken in the order readResult stored them; unset bits stay 0 and are never read, and a
        // class with an empty cascade keeps a null row.
        rLocalState.partitionBooks = new int[partitionClassBookCount][];

        int maxPartBookBitCount = 0;
        int scannedPass = 0;
        for (int j = 0; j < rLocalState.partitionCount; ++j) {
            int passCascadeBitCount = cfg.cascades[j];
            int passBookBitCount = BitUtils.bitLength(passCascadeBitCount);
            if (passBookBitCount != 0) {
                if (passBookBitCount > maxPartBookBitCount) {
                    maxPartBookBitCount = passBookBitCount;
                }

                rLocalState.partitionBooks[j] = new int[passBookBitCount];

                for (int k = 0; k < passBookBitCount; ++k) {
                    if ((passCascadeBitCount & (1 << k)) != 0) {
                        rLocalState.partitionBooks[j][k] = cfg.bookNumbers[scannedPass++];
                    }
                }
            }
        }

        // One entry exists per combination of dim class digits; rint keeps pow from landing just
        // under a whole number. passCount is the longest cascade, so passes run up to the highest
        // set bit of any class.
        rLocalState.vectorCount = (int) Math.rint(Math.pow(rLocalState.partitionCount, dim));

        rLocalState.passCount = maxPartBookBitCount;

        rLocalState.decodedVectors = new int[rLocalState.vectorCount][];

        // expand each vector index into its per-dimension class digits
        for (int j = 0; j < rLocalState.vectorCount; ++j) {
            // Digits come out most significant first by base-partitionCount division: with 3
            // classes and dim 2, j = 7 gives 7/3 = 2 remainder 1, then 1/1 = 1, so row 7 is {2,
            // 1}.
            int temp = j;
            int temp2 = rLocalState.vectorCount / rLocalState.partitionCount;

            rLocalState.decodedVectors[j] = new int[dim];
            for (int i = 0; i < dim; ++i) {
                int tempIndex = temp / temp2;
                temp -= tempIndex * temp2;
                temp2 /= rLocalState.partitionCount;
                rLocalState.decodedVectors[j][i] = tempIndex;
            }
        }

        return (rLocalState);
    }

    /**
     * Arrays are created at their largest sizes so readResult fills them without resizing;
     * cascades holds one mask per class and bookNumbers the books in read order.
     */
    public class ResidueInfo {

        public ResidueInfo() {
            cascades = new int[64];
            bookNumbers = new int[256];
            floatScratchA = new float[64];
            floatScratchB = new float[64];
            intScratchA = new int[64];
            intScratchB = new int[64];
        }

        public int begin;
        public int end;

        public int partSize; // group n vectors per partition
        public int classCount; // possible codebooks for a partition
        public int classbookIndex;
        public int cascades[];

        public int bookNumbers[];

        public float floatScratchA[];
        public float floatScratchB[];

        public int intScratchA[];
        public int intScratchB[];
    }

    public class ResidueState {
        public ResidueInfo info;

        public int channels;

        public CodebookDecoder classbook;
        public CodebookDecoder[] codebooks;

        public int[][] partitionBooks;

        public int partitionCount;

        public int vectorCount;
        public int passCount;

        public int[][] decodedVectors;
    }
}
