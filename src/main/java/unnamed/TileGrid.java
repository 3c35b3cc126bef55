/*
 * Holds a grid of NoteSlot cells indexed [row][column] and edits one parameter across them at a
 * time, addressed by an offset into each cell's markers or by a short read at that offset. A byte
 * of Byte.MIN_VALUE or a short of -32640 counts as unset: the interpolate, fill and search methods
 * skip those cells or fill them from set neighbours. Defaults live in baseBytes and altBytes,
 * which are created lazily through the abstract initBaseData and initAltData hooks. load runs
 * before baseBytes is read, and refresh runs after defaults are rebuilt. Row and cell shifts
 * rotate references rather than copying contents.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * A grid of rowCount by colCount NoteSlot cells. Rows past the allocated ones stay null, and
 * loops stop at the first null row.
 */
public abstract class TileGrid {
	/**
	 * One generator shared by every instance; jitter draws from it.
	 */
	public static final Random random = new Random();

	public int cellSize;
	public int cellDepth;
	public int rowCount;
	public int colCount;
	public int pitch;

	/**
	 * The outer array always has rowCount entries, but only rows 0 up to some count are allocated.
	 * Whole-grid loops stop at the first null row, so allocated rows must stay contiguous from row
	 * 0.
	 */
	public NoteSlot[][] cells;
	public ObjectPool palette;
	/**
	 * Indexed with the same offsets as a cell's markers; maxAt, readShort, restoreDefaults and
	 * restoreBase read it.
	 */
	public byte[] baseBytes;
	public byte[] altBytes;
	public SampleBuffers buffers;


	/**
	 * Called by reset and ensureDefaults when altBytes is null, and by permuteChannel.
	 * permuteChannel writes into altBytes right after this call, so altBytes must still be
	 * allocated afterwards.
	 */
	public abstract void initAltData();

	public abstract void initBaseData();

	public abstract void refresh();

	/**
	 * Called before each read of baseBytes in this class, and at the start of both interpolate
	 * passes.
	 */
	public abstract void load();


	public TileGrid(int length, int cellCount, int cellSize, int pitch) {
		this(length, cellCount, cellSize, pitch, 0);
	}

	public TileGrid(int length, int cellCount, int cellSize, int pitch, int cellDepth) {
		this.rowCount = length;
		this.colCount = cellCount;
		this.cellSize = cellSize;
		this.pitch = pitch;
		this.cellDepth = cellDepth;

		// allocateCells reads rowCount and colCount, so those fields must be set before this call.
		// Only row 0 is allocated here; the others stay null until setActiveRows runs.
		this.cells = allocateCells(cellSize, cellDepth, 1);
	}


	/**
	 * Scans rows 0..len-1 and columns 0..limit-1. A result still equal to Byte.MIN_VALUE means
	 * every scanned cell was unset, or the range was empty, so the default byte is returned
	 * instead. Example: markers 3, MIN, 7 give 7.
	 */
	public byte maxAt(int offset, int len, int limit) {
		byte max = Byte.MIN_VALUE;

		for (int i = 0; i < len; i++) {
			for (int n = 0; n < limit; n++) {
				byte b = cells[i][n].markers[offset];
				if (b > max) {
					max = b;
				}
			}
		}

		if (max == Byte.MIN_VALUE) {
			load();
			return baseBytes[offset];
		}

		return max;
	}


	public void jitter(int offset, int limit, int length, int sparse, int maxMods, int minMods, boolean fields,
					   int master, boolean[] brightness) {
		// Holes are filled first so that no unset marker receives a random offset.
		fillHoles(offset, limit, length);

		// In the clamps below, minMods is the upper bound and maxMods the lower bound. Example:
		// maxMods 0, minMods 100, sparse 20 give randoRange 20, so offsets fall in -20..20. If
		// minMods is below maxMods the range is negative, and nextInt throws
		// IllegalArgumentException.
		int randoRange = (int) ((float) (minMods - maxMods) * sparse / 100 + 0.5F);

		// With fields set, each column draws one offset, and every selected row (brightness[row]
		// or row == master) gets that same offset, so those rows move together. brightness needs
		// at least limit entries.
		if (fields) {
			int[] offs = new int[length];

			for (int col = 0; col < length; col++) {
				offs[col] = random.nextInt(randoRange * 2 + 1) - randoRange;
			}

			for (int col = 0; col < length; col++) {
				for (int off = 0; off < limit; off++) {
					if (brightness[off] || off == master) {
						byte[] markers = cells[off][col].markers;
						int ret = markers[offset] + offs[col];

						if (ret > minMods) {
							ret = minMods;
						} else if (ret < maxMods) {
							ret = maxMods;
						}

						markers[offset] = (byte) ret;
					}
				}
			}

		} else {
			// Without fields, every cell in rows 0..limit-1 and columns 0..length-1 draws its own
			// offset.
			for (int r = 0; r < limit; r++) {
				for (int c = 0; c < length; c++) {
					NoteSlot cell = cells[r][c];
					int rando = random.nextInt(randoRange * 2 + 1) - randoRange;

					byte[] markers = cell.markers;
					int ret = markers[offset] + rando;

					if (ret > minMods) {
						ret = minMods;
					} else if (ret < maxMods) {
						ret = maxMods;
					}

					markers[offset] = (byte) ret;
				}
			}
		}
	}

	/**
	 * Maps tops by milli source cells, walked row-major, onto limit by length target cells. Source
	 * cell x lands at position x*value1, rounded by FloatFormat.roundTo to 5 places. The pitch
	 * parameter shadows the field of that name. Example: pitch 2, sizes 1, tops 1, milli 4 give
	 * value1 0.5, so positions are 0, 0.5, 1 and 1.5. Only positions 0 and 1 are whole, so only
	 * two cells are copied.
	 */
	public void resize(int offset, int bottoms, int tops, int limit, float pitch, int milli, int length, float sizes) {
		int value0 = limit * length;
		float value1 = (float) pitch * sizes * 1 / (tops * milli);
		// The new grid allocates as many rows as the larger of the target and source row counts,
		// and that becomes the active row count.
		int pipe = limit < tops ? tops : limit;

		NoteSlot[][] buffer = allocateCells(cellSize, cellDepth, pipe);

		boolean y = false;
		int x = 0;
		for (int off = 0; off < tops; off++) {
			for (int woff = 0; woff < milli; woff++) {
				NoteSlot slots = cells[off][woff];

				float value3 = FloatFormat.roundTo(x * value1, 5);

				// A position beyond the limit*length target cells ends both loops, because later
				// cells only land further out.
				if (value3 >= value0) {
					y = true;
					break;
				}

				// only cells landing exactly on a whole target position are copied
				int value4 = (int) value3;
				if (value4 == value3) {
					// A whole position p goes to row p / length, column p % length. Because p <
					// limit*length, the row is below limit and is therefore allocated.
					int value5 = value4 / length;
					int value6 = value4 % length;

					NoteSlot slot = buffer[value5][value6];
					slot.copyFrom(slots);
				}
				x++;
			}
			if (y) {
				break;
			}
		}

		// Target cells that no source landed on keep the fresh NoteSlot values from
		// allocateCells.
		cells = buffer;
	}

	/**
	 * The int parameter named cells is the channel offset given to resetChannel; it shadows the
	 * field. Defaults are rebuilt only when moves is true.
	 */
	public void permuteChannel(int cells, boolean moves, boolean locus, boolean slide, int[] offs) {
		resetChannel(cells);

		if (moves) {
			initBaseData();

			if (offs != null && altBytes != null) {
				// keep the selected alt bytes across the re-initialisation
				int len = offs.length;
				// Every entry of offs must be a valid index into altBytes both before and after
				// initAltData.
				byte[] buf = new byte[len];

				for (int i0 = 0; i0 < len; i0++) {
					buf[i0] = altBytes[offs[i0]];
				}

				initAltData();

				for (int i1 = 0; i1 < len; i1++) {
					altBytes[offs[i1]] = buf[i1];
				}

			} else {
				initAltData();
			}
			refresh();
		}
	}


	public void resetChannel(int offset) {
		int size = -1;
		// size stays -1 unless this object is a TrackStateBase, in which case it is 14; the value
		// is only passed on to NoteSlot.resetPart.
		if (this instanceof TrackStateBase) {
			size = 14;
		}

		for (NoteSlot[] rows: cells) {
			if (rows == null) {
				break;
			}
			for (NoteSlot slot: rows) {
				slot.resetPart(offset, size);
			}
		}
	}

	/**
	 * Existing defaults are kept, and only missing ones are built. load and refresh then run once
	 * both arrays exist.
	 */
	public void reset() {
		resetChannel(0);

		if (baseBytes == null) {
			initBaseData();
		}
		if (altBytes == null) {
			initAltData();
		}

		load();
		refresh();
	}

	/**
	 * Rows below len that are null get colCount fresh cells; existing rows keep their contents.
	 * Rows from len onward are nulled until an already-null row is met. Example: with 4 active
	 * rows, setActiveRows(1) nulls rows 1 to 3.
	 */
	public void setActiveRows(int len) {
		for (int i = 0; i < cells.length; i++) {
			if (i < len) {
				if (cells[i] == null) {
					cells[i] = new NoteSlot[colCount];
					for (int col = 0; col < cells[i].length; col++) {
						cells[i][col] = new NoteSlot(cellSize, cellDepth);
					}
				}
			} else if (i >= len) {
				if (cells[i] == null) {
					break;
				}
				cells[i] = null;
			}
		}
	}


	/**
	 * Rotates the references of rows 0..len-1 left by one: [A,B,C] becomes [B,C,A]. len must be at
	 * least 1.
	 */
	public void shiftRowsLeft(int len) {
		NoteSlot[] rows = null;

		for (int off = 0; off < len; off++) {
			if (off == 0) {
				rows = cells[off];
				continue;
			}
			cells[off - 1] = cells[off];
		}

		cells[len - 1] = rows;
	}

	/**
	 * Rotates rows 0..len-1 right by one: [A,B,C] becomes [C,A,B].
	 */
	public void shiftRowsRight(int len) {
		int len2 = len - 1;
		NoteSlot[] rows = null;

		for (int off = len2; off >= 0; off--) {
			if (off == len2) {
				rows = cells[off];
				continue;
			}
			cells[off + 1] = cells[off];
		}

		cells[0] = rows;
	}

	/**
	 * Treats rows 0..len-1 by columns 0..limit-1 as one row-major sequence and rotates its cells
	 * back by one. Example: [a b / c d] becomes [b c / d a]. The first cell read is held in slots,
	 * and the rest are shifted while slots is non-null.
	 */
	public void shiftCellsBack(int len, int limit) {
		NoteSlot slots = null;

		for (int off = 0; off < len; off++) {
			for (int woff = 0; woff < limit; woff++) {
				if (slots == null) {
					slots = cells[off][woff];
				} else {
					if (woff > 0) {
						cells[off][woff - 1] = cells[off][woff];
					} else {
						cells[off - 1][limit - 1] = cells[off][woff];
					}
				}
			}
		}

		cells[len - 1][limit - 1] = slots;
	}

	/**
	 * The reverse rotation: [a b / c d] becomes [d a / b c].
	 */
	public void shiftCellsForward(int len, int limit) {
		int len2 = len - 1;
		int limit2 = limit - 1;

		NoteSlot rows = null;

		for (int off = len2; off >= 0; off--) {
			for (int woff = limit2; woff >= 0; woff--) {
				if (rows == null) {
					rows = cells[off][woff];
				} else {
					if (woff < limit2) {
						cells[off][woff + 1] = cells[off][woff];
					} else {
						cells[off + 1][0] = cells[off][woff];
					}
				}
			}
		}

		cells[0][0] = rows;
	}


	public void ensureDefaults() {
		if (baseBytes == null) {
			initBaseData();
		}
		if (altBytes == null) {
			initAltData();
		}
	}


	/**
	 * First pass: from the first set cell onward, list holds the last set cell followed by the
	 * unset cells after it. At the next set cell those unset cells get a linear ramp over gap+1
	 * steps. Example: 10, unset, unset, 40 gives lim 3 and step 10, so the gaps become 20 and 30.
	 * The second pass wraps to the start, so trailing and leading unset cells bridge the last set
	 * value and the first. With a single set value the step is 0 and every unset cell copies it.
	 * If no value is set, nothing changes.
	 */
	public void interpolateShorts(int offset, int len, int limit) {
		load();

		short value;
		short x;

		NoteSlot begin;
		NoteSlot end;
		List<NoteSlot> list = new ArrayList<>();

		boolean first = false;
		for (int off = 0; off < len; off++) {
			for (int woff = 0; woff < limit; woff++) {
				end = cells[off][woff];
				value = end.readShort(offset);

				// -32640 (0x8080) marks an unset value
				if (value == -32640) {
					if (first) {
						list.add(end);
					}
				} else {
					if (first) {
						int lim = list.size();
						begin = list.get(0);
						x = begin.readShort(offset);

						// lim is at least 1 because list always begins with the earlier set cell.
						float linear = (float) (end.readShort(offset) - x) / lim;
						for (int i0 = 1; i0 < lim; i0++) {
							list.get(i0).writeShort(offset, (short) Math.round(x + i0 * linear));
						}
						list.clear();
					} else {
						list.clear();
						first = true;
					}

					list.add(end);
				}
			}
		}

		// wrap around to fill the gap after the last set value
		loop:
		for (int off = 0; off < len; off++) {
			for (int woff = 0; woff < limit; woff++) {
				end = cells[off][woff];
				value = end.readShort(offset);

				if (value == -32640) {
					if (first) {
						list.add(end);
					}
				} else {
					int lim = list.size();
					begin = list.get(0);
					x = begin.readShort(offset);

					float linear = (float) (end.readShort(offset) - x) / lim;
					for (int i1 = 1; i1 < lim; i1++) {
						list.get(i1).writeShort(offset, (short) Math.round(x + i1 * linear));
					}
					list.clear();
					break loop;
				}
			}
		}
	}

	/**
	 * The same two-pass ramp as interpolateShorts, applied to a single marker byte where
	 * Byte.MIN_VALUE means unset.
	 */
	public void interpolateBytes(int offset, int len, int limit) {
		load();

		NoteSlot begin;
		NoteSlot end;
		byte x;
		List<NoteSlot> list = new ArrayList<>();

		boolean first = false;
		for (int off = 0; off < len; off++) {
			for (int woff = 0; woff < limit; woff++) {
				end = cells[off][woff];

				if (end.markers[offset] == Byte.MIN_VALUE) {
					if (first) {
						list.add(end);
					}
				} else {
					if (first) {
						int lim = list.size();
						begin = list.get(0);
						x = begin.markers[offset];

						float linear = (float) (end.markers[offset] - x) / lim;
						for (int i0 = 1; i0 < lim; i0++) {
							list.get(i0).markers[offset] = (byte) Math.round(x + i0 * linear);
						}
						list.clear();
					} else {
						list.clear();
						first = true;
					}

					list.add(end);
				}
			}
		}

		// wrap around to fill the gap after the last set value
		loop:
		for (int off = 0; off < len; off++) {
			for (int woff = 0; woff < limit; woff++) {
				end = cells[off][woff];

				if (end.markers[offset] == Byte.MIN_VALUE) {
					if (first) {
						list.add(end);
					}
				} else {
					int lim = list.size();
					begin = list.get(0);
					x = begin.markers[offset];

					float linear = (float) (end.markers[offset] - x) / lim;
					for (int i1 = 1; i1 < lim; i1++) {
						list.get(i1).markers[offset] = (byte) Math.round(x + i1 * linear);
					}
					list.clear();
					break loop;
				}
			}
		}
	}


	/**
	 * Joins a value just recorded at row r, column c to the value set before it (searching back
	 * over at most len rows, wrapping): the unset cells between take a ramp from the earlier value
	 * to the new one in mode 0, and hold the earlier value in any other mode.
	 */
	public void interpolateShortParam(int r, int len, int c, int offset, int mode) {
		List<NoteSlot> gap = new ArrayList<>();
		NoteSlot begin = previousSet(r, len, c, offset, true, gap);
		// Nothing is written when no earlier value exists within the searched rows, or when that
		// value sits directly before (r, c).
		if (begin == null || gap.isEmpty()) return;
		short x = begin.readShort(offset);
		// Example: an earlier value of 10, a new value of 40 and two gap cells give a step of 10.
		// gap[0], just before (r, c), becomes 30, and gap[1] becomes 20.
		float linear = mode == 0 ? (float) (cells[r][c].readShort(offset) - x) / (gap.size() + 1) : 0f;
		// gap runs backwards from the cell before (r, c)
		for (int i = 0, n = gap.size(); i < n; i++) {
			gap.get(i).writeShort(offset, (short) Math.round(x + (n - i) * linear));
		}
	}

	/** As interpolateShortParam, for a byte parameter. */
	public void interpolateByteParam(int r, int len, int c, int offset, int mode) {
		List<NoteSlot> gap = new ArrayList<>();
		NoteSlot begin = previousSet(r, len, c, offset, false, gap);
		if (begin == null || gap.isEmpty()) return;
		byte x = begin.markers[offset];
		float linear = mode == 0 ? (float) (cells[r][c].markers[offset] - x) / (gap.size() + 1) : 0f;
		for (int i = 0, n = gap.size(); i < n; i++) {
			gap.get(i).markers[offset] = (byte) Math.round(x + (n - i) * linear);
		}
	}

	/** The nearest cell before (r, c) that holds a value at offset; the unset ones passed go to gap. */
	private NoteSlot previousSet(int r, int len, int c, int offset, boolean isShort, List<NoteSlot> gap) {
		// Steps back one cell at a time, wrapping across colCount columns and len rows. It returns
		// null if r is outside the rows, or once a full lap comes back to (r, c).
		if (r >= len) return null;
		int row = r;
		int col = c;
		while (true) {
			if (--col < 0) {
				col = colCount - 1;
				if (--row < 0) row = len - 1;
			}
			if (row == r && col == c) return null;
			NoteSlot cell = cells[row][col];
			boolean unset = isShort ? cell.readShort(offset) == -32640 : cell.markers[offset] == Byte.MIN_VALUE;
			if (!unset) return cell;
			gap.add(cell);
		}
	}


	/**
	 * maxAt is taken before clearChannel runs, so the peak survives the clearing. The peak then
	 * goes to the last cell and 0 to the first, and interpolateBytes ramps any cells left unset
	 * between them.
	 */
	public void moveMaxToEnd(int offset, int len, int limit) {
		byte b = maxAt(offset, len, limit);
		clearChannel(offset);

		cells[0][0].markers[offset] = 0;

		cells[len - 1][limit - 1].markers[offset] = b;

		interpolateBytes(offset, len, limit);
	}

	/**
	 * The mirror of moveMaxToEnd: the peak goes to the first cell and 0 to the last.
	 */
	public void moveMaxToStart(int offset, int len, int limit) {
		byte b = maxAt(offset, len, limit);
		clearChannel(offset);

		cells[0][0].markers[offset] = b;

		cells[len - 1][limit - 1].markers[offset] = 0;

		interpolateBytes(offset, len, limit);
	}


	public void fillFromNext(int offset) {
		for (NoteSlot[] slotRows: cells) {
			if (slotRows == null) {
				break;
			}

			for (NoteSlot slot: slotRows) {
				slot.markPair(offset);
			}
		}
	}

	public void clearChannel(int offset) {
		for (NoteSlot[] slotRows: cells) {
			if (slotRows == null) {
				break;
			}
			for (NoteSlot slot: slotRows) {
				slot.markSlot(offset);
			}
		}
	}


	/**
	 * With a null slots array, row off's cell in each column is copied into every other row below
	 * length. Otherwise only rows whose flag is true receive it, so slots needs at least length
	 * entries.
	 */
	public void copyCellsTo(int off, int length, boolean[] slots) {
		NoteSlot[][] copyCells = cells;

		if (slots == null) {
			for (int valueA = 0; valueA < colCount; valueA++) {
				for (int valueB = 0; valueB < length; valueB++) {
					if (valueB != off) {
						NoteSlot valueC = copyCells[valueB][valueA];
						valueC.copyFrom(copyCells[off][valueA]);
					}
				}
			}

		} else {
			for (int valueA = 0; valueA < colCount; valueA++) {
				for (int valueB = 0; valueB < length; valueB++) {
					if (valueB != off && slots[valueB]) {
						NoteSlot valueC = copyCells[valueB][valueA];
						valueC.copyFrom(copyCells[off][valueA]);
					}
				}
			}
		}
	}

	/**
	 * A non-negative woff limits the copy to that one column, and a negative woff covers every
	 * column. Copying starts at index 1 with the size chosen as in resetChannel. slots must be
	 * non-null.
	 */
	public void copyCellsToSelected(int off, int length, int woff, boolean[] slots) {
		NoteSlot[][] cells2 = cells;

		int size = -1;
		if (this instanceof TrackStateBase) {
			size = 14;
		}

		if (woff >= 0) {
			for (int row = 0; row < length; row++) {
				if (row != off && slots[row]) {
					NoteSlot c = cells2[row][woff];
					c.copyFromRange(cells2[off][woff], 1, size);
				}
			}

		} else {
			for (int valueA = 0; valueA < colCount; valueA++) {
				for (int valueB = 0; valueB < length; valueB++) {
					if (valueB != off && slots[valueB]) {
						NoteSlot c = cells2[valueB][valueA];
						c.copyFromRange(cells2[off][valueA], 1, size);
					}
				}
			}
		}
	}


	/**
	 * Copies row off into row target from the given offset, with the same size rule as
	 * resetChannel.
	 */
	public void copyRowTo(int off, int target, int offset) {
		int size = -1;
		if (this instanceof TrackStateBase) {
			size = 14;
		}

		for (int col = 0; col < colCount; col++) {
			NoteSlot c = cells[target][col];
			c.copyFromRange(cells[off][col], offset, size);
		}
	}

	/**
	 * The parameter named row is the offset passed to copyShortAt. woff selects one column or,
	 * when negative, every column.
	 */
	public void addRowTo(int off, int length, int woff, int row, boolean[] slots) {
		NoteSlot[][] cells2 = cells;

		if (woff >= 0) {
			for (int valueA = 0; valueA < length; valueA++) {
				if (valueA != off && slots[valueA]) {
					NoteSlot valueB = cells2[valueA][woff];
					NoteSlot valueC = cells[off][woff];
					valueB.copyShortAt(valueC, row);
				}
			}

		} else {
			for (int valueA = 0; valueA < colCount; valueA++) {
				for (int valueB = 0; valueB < length; valueB++) {
					if (valueB != off && slots[valueB]) {
						NoteSlot valueC = cells2[valueB][valueA];
						NoteSlot valueD = cells2[off][valueA];
						valueC.copyShortAt(valueD, row);
					}
				}
			}
		}
	}

	/**
	 * length is passed to copyMarkerAt as the offset, and every column of row off goes to row
	 * target.
	 */
	public void addRowToSum(int off, int target, int length) {
		for (int valueA = 0; valueA < colCount; valueA++) {
			NoteSlot valueB = cells[target][valueA];
			NoteSlot valueC = cells[off][valueA];
			valueB.copyMarkerAt(valueC, length);
		}
	}

	/**
	 * applyWaveform calls this with woff -1 to spread the base row to the flagged rows.
	 */
	public void addRowToSelected(int off, int length, int woff, int row, boolean[] slots) {
		NoteSlot[][] cells2 = cells;

		if (woff >= 0) {
			for (int valueA = 0; valueA < length; valueA++) {
				if (valueA != off && slots[valueA]) {
					NoteSlot valueB = cells2[valueA][woff];
					NoteSlot valueC = cells[off][woff];
					valueB.copyMarkerAt(valueC, row);
				}
			}

		} else {
			for (int valueA = 0; valueA < colCount; valueA++) {
				for (int valueB = 0; valueB < length; valueB++) {
					if (valueB != off && slots[valueB]) {
						NoteSlot valueC = cells2[valueB][valueA];
						NoteSlot valueD = cells2[off][valueA];
						valueC.copyMarkerAt(valueD, row);
					}
				}
			}
		}
	}


	public final void fillHoles(int offset, int limit, int length) {
		// The search reads (0,0) first and then walks back from the last cell. So prev is the
		// value at (0,0) if it is set, otherwise the last set value in row-major order, and
		// leading holes take that wrapped value. Example: [MIN, 5, MIN, 9] becomes [9, 5, 5, 9].
		// If nothing is set, every allocated row gets the default byte.
		byte prev = findPreviousByte(offset, 0, 0, limit, length);

		if (prev != Byte.MIN_VALUE) {
			for (int r = 0; r < limit; r++) {
				for (int c = 0; c < length; c++) {
					NoteSlot cell = cells[r][c];
					byte[] markers = cell.markers;

					byte mark = markers[offset];

					if (mark == Byte.MIN_VALUE) {
						markers[offset] = prev;
					} else {
						prev = mark;
					}
				}
			}

		} else {
			restoreBase(offset);
		}
	}


	/**
	 * Returns rowCount rows, of which only the first limit hold colCount new cells. It does not
	 * touch the cells field.
	 */
	public final NoteSlot[][] allocateCells(int cellSize, int cellDepth, int limit) {
		NoteSlot[][] ret = new NoteSlot[rowCount][];

		int i0 = 0;
		while (i0 < ret.length) {
			if (i0 < limit) {
				ret[i0] = new NoteSlot[colCount];

				int i1 = 0;
				while (i1 < ret[i0].length) {
					ret[i0][i1] = new NoteSlot(cellSize, cellDepth);

					i1++;
				}
			} else {
				ret[i0] = null;
			}
			i0++;
		}

		return ret;
	}


	public void applyWaveform(int offset, int limit, int length, WaveTable slots, int sparse, int maxMods,
							  boolean root, int base, boolean[] brightness) {
		int value0_limitMulLength = limit * length;
		float[] samples = slots.getSamples();
		int samplesLength = slots.length();
		int value3_samplesLength2 = samplesLength - 1;

		// Samples are scaled into sparse..maxMods. Example: sample 0.5, sparse 10 and maxMods 50
		// give swing 40, then (int)(20.5) + 10 = 30, which is kept within those bounds.
		float swing = maxMods - sparse;

		// With root set, only row base is computed, sampling evenly across length columns.
		// Example: 8 samples over 4 columns use samples 0, 2, 4 and 6. That row is then copied
		// into the rows flagged in brightness.
		if (root) {
			fillHoles(offset, limit, length);

			for (int off = 0; off < length; off++) {
				NoteSlot cell = cells[base][off];

				int value6 = (int) ((float) samplesLength * off / length);
				if (value6 >= samplesLength) {
					value6 = value6 & value3_samplesLength2;
				}

				int mul = (int) (samples[value6] * swing + 0.5F) + sparse;

				if (mul > maxMods) {
					mul = maxMods;
				} else if (mul < sparse) {
					mul = sparse;
				}

				cell.markers[offset] = (byte) mul;
			}

			addRowToSelected(base, limit, -1, offset, brightness);

		} else {
			int off = 0;

			for (int row = 0; row < limit; row++) {
				for (int col = 0; col < length; col++) {
					NoteSlot cell = cells[row][col];

					// Without root, the sample index spans all limit*length cells in row-major
					// order, and an index past the end is masked with samplesLength - 1.
					int value6 = (int) ((float) samplesLength * off / value0_limitMulLength);
					if (value6 >= samplesLength) {
						value6 = value6 & value3_samplesLength2;
					}

					int mul = (int) (samples[value6] * swing + 0.5F) + sparse;

					if (mul > maxMods) {
						mul = maxMods;
					} else if (mul < sparse) {
						mul = sparse;
					}

					cell.markers[offset] = (byte) mul;
					off++;
				}
			}
		}
	}

	// searches backwards from (r, c), wrapping around, for the first set value
	public short findPreviousShort(int offset, int r, int c, int len, int limit) {
		// Returns -32640 when r is outside the len rows, or when a full lap finds no set value.
		short ret = -32640;

		int value0 = len - 1;
		if (r > value0) {
			return ret;
		}

		NoteSlot[][] cells2 = cells;

		int value2 = r;
		int value3 = c;
		// The start cell (r, c) itself is read first. value4 is true only on the first pass, so
		// that visit is not mistaken for the end of a lap. After that, columns wrap over limit and
		// rows over len.
		boolean value4 = true;

		while (ret == -32640) {
			if (value3 < 0) {
				value3 = limit - 1;
				value2 -= 1;
			}
			if (value2 < 0) {
				value2 = value0;
			}
			if (value2 == r && value3 == c && !value4) {
				break;
			}
			if (value4) {
				value4 = false;
			}

			ret = cells2[value2][value3].readShort(offset);
			value3 -= 1;
		}

		return ret;
	}

	// searches backwards from (r, c), wrapping around, for the first set value
	public byte findPreviousByte(int offset, int r, int c, int len, int limit) {
		// The byte form of findPreviousShort, returning Byte.MIN_VALUE when nothing is found.
		byte ret = Byte.MIN_VALUE;

		int value0 = len - 1;
		if (r > value0) {
			return ret;
		}

		NoteSlot[][] cells2 = cells;

		int value2 = r;
		int value3 = c;
		boolean value4 = true;

		while (ret == Byte.MIN_VALUE) {
			if (value3 < 0) {
				value3 = limit - 1;
				value2 -= 1;
			}
			if (value2 < 0) {
				value2 = value0;
			}
			if (value2 == r && value3 == c && !value4) {
				break;
			}
			if (value4) {
				value4 = false;
			}

			ret = cells2[value2][value3].markers[offset];
			value3 -= 1;
		}

		return ret;
	}


	public short readShort(int offset) {
		int value0 = baseBytes[offset + 1] << 8;
		int value1 = baseBytes[offset];
		// Little-endian: offset holds the low byte and offset+1 the high byte. The low byte is
		// masked with 255 so that its sign extension cannot overwrite the high bits. Example:
		// bytes 0x34 and 0x12 give 0x1234.
		return (short) ((value0 & -256) | (value1 & 255));
	}

	/**
	 * Copies both default bytes of the short at offset and offset+1 into every cell of the
	 * allocated rows.
	 */
	public void restoreDefaults(int offset) {
		load();

		for (NoteSlot[] slotRows: cells) {
			if (slotRows == null) {
				break;
			}
			for (NoteSlot slot: slotRows) {
				slot.markers[offset] = baseBytes[offset];
				slot.markers[offset + 1] = baseBytes[offset + 1];
			}
		}
	}


	/**
	 * Single-byte form of restoreDefaults; fillHoles uses it when no cell holds a set value.
	 */
	public void restoreBase(int offset) {
		load();

		for (NoteSlot[] slotRows: cells) {
			if (slotRows == null) {
				break;
			}
			for (NoteSlot slot: slotRows) {
				slot.markers[offset] = baseBytes[offset];
			}
		}
	}
}
