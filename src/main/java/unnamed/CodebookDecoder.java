package unnamed;

import com.jcraft.jogg.Buffer;

/**
 * Provides codebook decoding functionality.
 *
 */
public class CodebookDecoder {

    public VorbisCodebook codebook = new VorbisCodebook();
    public DecodeTree tree;
    public float[] values;
    public int entries;
    public int dimension;
    /**
     * Shared scratch for decodeInterleavedAdd's vector offsets; grown there when too small, then
     * kept.
     */
    public int[] scratch = new int[15];

    /**
     * Represents a decode tree of a codebook.
     *
     */
    public class DecodeTree {
        public int nodeCount;
        /**
         * Indexed by node, root is 0. A positive value is an interior node, 0 means no child yet,
         * and a leaf holds the negated entry index, so entry 0 is also 0.
         */
        public int[] zeroBranch;
        public int[] oneBranch;
        /**
         * Indexed by the next bitsPerLookup stream bits: a value of 0 or less is a negated entry,
         * above 0 a node to continue from. entryLengths holds the bits used.
         */
        public int[] entryValues;
        public int[] entryLengths;
        public int bitsPerLookup;
    }

    /**
     * Uses the length to assign codewords.
     *
     * @param lengths   length of each entry (entry's index is its value)
     * @param entries   number of entries
     * @return codewords mapped to entry index, return null on error
     */
    public static int[] assignCodewords(int[] lengths, int entries) {
        // codeword lengths are at most 32 bits
        final int MAX_BITS = 32;
        // next[len] is the next free codeword of that length.
        int[] next = new int[MAX_BITS + 1];
        int[] codewords = new int[entries];
        for (int i = 0; i < entries; i++) {
            // Lengths must be 0..32. Length 0 marks an unused entry: it gets codeword 0 and no
            // tree leaf.
            int length = lengths[i];
            if (length > 0) {
                int codeword = next[length];
                // A codeword that no longer fits in length bits means the lengths over-fill the
                // code space. Length 32 skips the check because Java masks a shift of 32 to 0.
                if (length < 32 && (codeword >>> length) != 0) {
                    return null;
                }
                codewords[i] = codeword;
                // Add one to lowest ordered entry with same bit length
                for (int j = length; j > 0; j--) {
                    if ((next[j] & 1) == 0) {
                        next[j]++;
                        continue;
                    }
                    if (j == 1) {
                        next[j] = next[j] + 1;
                    } else {
                        next[j] = next[j - 1] << 1;
                    }
                    break;
                }
                // For all entries beyond this one of same bit length, also update
                // that to match
                for (int j = length + 1; j < MAX_BITS + 1; j++) {
                    if (next[j] >>> 1 == codeword) {
                        codeword = next[j];
                        next[j] = next[j - 1] << 1;
                    } else {
                        break;
                    }
                }
            }
        }

        // Reverse codewords
        for (int i = 0; i < entries; i++) {
            // Bits are reversed because codes arrive lowest bit first. Lengths {1,2,2} give 0, 10,
            // 11, stored as 0, 01, 11.
            int value = 0;
            for (int j = 0; j < lengths[i]; j++) {
                value <<= 1;
                value |= ((codewords[i] >>> j) & 1);
            }
            codewords[i] = value;
        }
        return codewords;
    }

    /**
     * Resets codebook for re-use.
     */
    public void reset() {
    }

    /**
     * Gets the codebook entry of the next value on the bit reader stream.
     *
     * @param bitReader bit reader
     * @return codebook entry, or {@code -1} on error
     */
    public int decodeEntry(Buffer bitReader) {
        int node = 0;
        // Fast path: one lookup consumes up to bitsPerLookup bits. A negative peek skips the table
        // and walks from the root.
        int entry = bitReader.look(tree.bitsPerLookup);
        if (entry >= 0) {
            node = tree.entryValues[entry];
            bitReader.adv(tree.entryLengths[entry]);
            // A value of 0 or less is a leaf. Otherwise continue bit by bit from the interior node
            // reached.
            if (node <= 0) {
                return -node;
            }
        }
        while (true) {
            switch (bitReader.read1()) {
            case 0:
                node = tree.zeroBranch[node];
                break;
            case 1:
                node = tree.oneBranch[node];
                break;
            default: // Error has occurred while reading stream so exit
                return -1;
            }
            if (node <= 0) break;
        }
        return -node;
    }

    /**
     * Decodes bitReader to logical values and adds to the input vector. Values
     * are associated using: in[j] + [vector value] for each element of the
     * vector.
     *
     * @param a the array to add to
     * @param offset the start index of the array
     * @param reader the bit reader to read from
     * @param n number of scalars to write to
     * @return {@code 0} on success, or {@code -1} on failure
     */
    public int decodeAdd(float[] a, int offset, Buffer reader, int n) {
        int i = 0;
        if (dimension > 8) {
            // i is tested only between vectors, so whole vectors are always written. n should be a
            // multiple of dimension.
            while (i < n) {
                int entry = decodeEntry(reader);
                // On -1, sums already added stay in a.
                if (entry == -1) {
                    return -1;
                }
                int t = entry * dimension;
                for (int j = 0; j < dimension;) {
                    a[offset + i++] += values[t + j++];
                }
            }
        } else {
            while (i < n) {
                int entry = decodeEntry(reader);
                if (entry == -1) {
                    return -1;
                }
                int t = entry * dimension;
                int j = 0;
                // Cases fall through so that exactly dimension adds run.
                switch (dimension) {
                case 8:
                    a[offset + i++] += values[t + j++];
                case 7:
                    a[offset + i++] += values[t + j++];
                case 6:
                    a[offset + i++] += values[t + j++];
                case 5:
                    a[offset + i++] += values[t + j++];
                case 4:
                    a[offset + i++] += values[t + j++];
                case 3:
                    a[offset + i++] += values[t + j++];
                case 2:
                    a[offset + i++] += values[t + j++];
                case 1:
                    a[offset + i++] += values[t + j++];
                case 0:
                    break;
                }
            }
        }

        return 0;
    }

    /**
     * Decodes bitReader to logical values and sets to the input vector.
     *
     * @param a the array to add to
     * @param offset the start index of the array
     * @param reader the bit reader to read from
     * @param n number of scalars to write to
     * @return {@code 0} on success, or {@code -1} on failure
     */
    public int decodeSet(float[] a, int offset, Buffer reader, int n) {
        int i = 0;
        while (i < n) {
            int entry = decodeEntry(reader);
            if (entry == -1) {
                return -1;
            }
            int t = entry * dimension;
            for (int j = 0; j < dimension;) {
                a[offset + i++] = values[t + j++];
            }
        }
        return 0;
    }

    /**
     * Decodes bitReader to logical values and sets to the input vector with value
     * interleaving based on step.
     *
     * @param array the array to add to
     * @param offset the start offset of the array
     * @param reader the bit reader
     * @param step step
     * @return {@code 0} on success, or {@code -1} on failure
     */
    public synchronized int decodeInterleavedAdd(float[] array, int offset, Buffer reader, int step) {
        // step is number of columns
        // Scalar write length is dimension * step
        // This grabs step number of vector entries each time and
        // goes one by one on each until step is complete
        // Hence it is interleaved. values is stored row by row,
        // but is written column by column
        int loops = step / dimension;
        // scratch is a shared field, hence synchronized. Any part of step beyond loops * dimension
        // is ignored.
        if (scratch.length < loops) {
            scratch = new int[loops];
        }
        // Every entry is decoded before any add, so on failure array is untouched.
        for (int i = 0; i < loops; i++) {
            int entry = decodeEntry(reader);
            if (entry == -1) {
                return -1;
            }
            scratch[i] = entry * dimension;
        }
        int k = 0;
        // Element i of vector j goes to offset + i * loops + j. Dimension 2 and step 6 give A0 B0
        // C0 A1 B1 C1.
        for (int i = 0; i < dimension; i++) {
            for (int j = 0; j < loops; j++) {
                array[offset + k + j] += values[scratch[j] + i];
            }
            k += loops;
        }
        return 0;
    }

    /**
     * Decodes bitReader to logical values and adds to multiple channel vectors.
     *
     * @param array the array to add to represented as [channel][size]
     * @param offset the start offset of the array
     * @param ch number of channels
     * @param reader the bit reader
     * @param length length to operate on
     * @return {@code 0} on success, or {@code -1} on failure
     */
    public int decodeColumnsAdd(float[][] array, int offset, int ch, Buffer reader, int length) {
        int j = 0;
        // i is the per-channel position and j the channel; scalars go round-robin. With ch 2 and
        // dimension 3, v0, v1, v2 land in [0][i], [1][i], [0][i+1].
        for (int i = offset / ch; i < (offset + length) / ch;) {
            int entry = decodeEntry(reader);
            if (entry == -1) {
                return -1;
            }
            int l = entry * dimension;
            // A vector is written in full, even past the end position.
            for (int lim = l + dimension; l < lim; l++) {
                array[j][i] += values[l];
                if (++j == ch) {
                    j = 0;
                    i++;
                }
            }
        }
        return 0;
    }

    /**
     * Initializes codebook and decode tree.
     *
     * @param codebook codebook to base from
     * @return {@code 0} on success or {@code -1} on failure
     */
    public int init(VorbisCodebook codebook) {
        this.codebook = codebook;
        entries = codebook.entries;
        dimension = codebook.dimensions;
        values = codebook.computeValues();
        // The fields are set before the tree is built, so after -1 they still describe the new
        // codebook.
        tree = buildTree();
        if (tree == null) {
            reset();
            return -1;
        }
        return 0;
    }

    /**
     * Build decode tree.
     */
    public DecodeTree buildTree() {
        DecodeTree tree = new DecodeTree();
        int[] zeroTree = new int[entries * 2];
        tree.zeroBranch = zeroTree;
        int[] oneTree = new int[entries * 2];
        tree.oneBranch = oneTree;
        // Bit k of a reversed codeword is the k-th bit read from the stream.
        int[] codewords = assignCodewords(codebook.lengths, codebook.entries);
        if (codewords == null) {
            return null;
        }
        int currentEntry = 0;
        int currentTree = 0;
        tree.nodeCount = entries * 2;

        for (int i = 0; i < entries; i++) {
            if (codebook.lengths[i] > 0) {
                int temp = 0;
                int k = 0;
                // All bits but the last descend, creating interior nodes on demand. The last bit
                // stores the leaf.
                for (k = 0; k < codebook.lengths[i] - 1; k++) {
                    int bit = (codewords[i] >>> k) & 1;
                    if (bit == 0) {
                        if (zeroTree[temp] == 0) {
                            zeroTree[temp] = ++currentTree;
                        }
                        temp = zeroTree[temp];
                    } else {
                        if (oneTree[temp] == 0){
                            oneTree[temp] = ++currentTree;
                        }
                        temp = oneTree[temp];
                    }
                }

                if (((codewords[i] >>> k) & 1) == 0) {
                    zeroTree[temp] = -currentEntry;
                } else {
                    oneTree[temp] = -currentEntry;
                }
            }
            // Advanced for unused entries too, so it always equals i.
            currentEntry++;
        }

        // Table width grows with entry count, with a floor of 5 bits (32 slots).
        tree.bitsPerLookup = BitUtils.bitLength(entries) - 4;
        if (tree.bitsPerLookup < 5) {
            tree.bitsPerLookup = 5;
        }

        tree.entryValues = new int[1 << tree.bitsPerLookup];
        tree.entryLengths = new int[1 << tree.bitsPerLookup];
        // Populate leaves of lookup table using tree walks
        for (int i = 0; i < (1 << tree.bitsPerLookup); i++) {
            int index = 0;
            int k = 0;
            // Stops at a leaf or after bitsPerLookup bits. The k == 0 test lets the first step
            // leave the root, which is also 0.
            for (k = 0; (k < tree.bitsPerLookup) && (index > 0 || k == 0); k++) {
                int bit = (i & (1 << k));
                if (bit != 0) {
                    index = oneTree[index];
                } else {
                    index = zeroTree[index];
                }
            }
            tree.entryValues[i] = index;
            // decodeEntry skips exactly this many bits.
            tree.entryLengths[i] = k;
        }
        return tree;
    }
}
