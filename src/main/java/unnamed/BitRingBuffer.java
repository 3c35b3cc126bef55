/*
 * Holds a bit stream in a ring of 32768 int slots (256<<7), one bit per slot: writeByte fills
 * eight slots per byte, most significant bit first, and the read methods consume from a separate
 * read index; bitCount tracks bits consumed.
 */
package unnamed;

public final class BitRingBuffer {

	public final int[] buffer = new int[256<<7];
	public int writeIndex;
	public int bitCount;
	public int readIndex;

	public BitRingBuffer() {
		writeIndex = 0;
		bitCount = 0;
		readIndex = 0;
	}

	public int getBitCount() {
		return bitCount;
	}

	public int readBit() {
		this.bitCount++;
		// Returns the stored masked value, e.g. 0x80 for a set top bit rather than 1; only
		// readBits turns slots into 0 or 1.
		int out = this.buffer[readIndex];
		this.readIndex = (this.readIndex + 1)&((256<<7) - 1);
		return out;
	}

	public int readBits(int count) {
		int out = 0;
		this.bitCount += count;
		int i = this.readIndex;
		// When the run cannot pass the array end, the per-bit wrap mask is not needed.
		if (i + count < 256<<7) {
			while (count-- > 0) {
				out = (out<<1)|(this.buffer[i++] != 0 ? 1 : 0);
			}
		} else {
			while (count-- > 0) {
				out = (out<<1)|(this.buffer[i++] != 0 ? 1 : 0);
				i = i&((256<<7) - 1);
			}
		}
		this.readIndex = i;
		return out;
	}

	public void skipBits(int count) {
		this.bitCount -= count;
		// Steps the read index back, undoing earlier reads, and lowers bitCount to match.
		this.readIndex -= count;
		if (this.readIndex < 0) this.readIndex += 256<<7;
	}

	public void skipBytes(int count) {
		this.bitCount -= count<<3;
		this.readIndex -= count<<3;
		if (this.readIndex < 0) this.readIndex += 256<<7;
	}

	public void writeByte(int value) {
		int i = this.writeIndex;
		this.buffer[i++] = value&0x80;
		this.buffer[i++] = value&0x40;
		this.buffer[i++] = value&0x20;
		this.buffer[i++] = value&0x10;
		this.buffer[i++] = value&0x08;
		this.buffer[i++] = value&0x04;
		this.buffer[i++] = value&0x02;
		this.buffer[i++] = value&0x01;
		// writeIndex moves in steps of 8 from 0 and 32768 is a multiple of 8, so this equality
		// test catches the wrap.
		if (i == 256<<7) {
			this.writeIndex = 0;
		} else {
			this.writeIndex = i;
		}
	}
}
