/*
 * Keeps a byte snapshot of a Mixer's parameters in two arrays: baseBytes, of length cellSize, and
 * altBytes, of length pitch. load reads the mixer and host tempo into the arrays, refresh writes
 * the arrays back to the mixer, and sendControllers transmits them through MidiHost. A single
 * backup pair is taken before the first initFrom and put back by restoreAndApply or
 * restoreOrReset. emitEvents turns one grid cell's markers into pooled SequencerEvents.
 * MidiHost.instance is read without null checks outside the constructor, so it must be set before
 * those calls.
 */
package unnamed;

import com.jalvilix.audio.composer.SequencerEvent;

public class PatchSnapshot extends TileGrid {
   public byte[] savedPrimary;
   public byte[] savedSecondary;
   public Mixer source;

   public PatchSnapshot(int rowCount, int columnCount, Mixer source) {
      super(rowCount, columnCount, 3, 0);
      this.source = source;
      // The palette comes from the host's event buffer only when a host exists at construction
      // time.
      if (MidiHost.instance != null) {
         this.palette = MidiHost.instance.eventBuffer;
      }

   }

   /**
    * load first refreshes the arrays from the mixer, then the arrays themselves are kept. copyFrom
    * and resetDefaults assign new arrays afterwards, so the kept ones are not overwritten by those
    * calls.
    */
   private void saveState() {
      this.load();
      this.savedPrimary = this.baseBytes;
      this.savedSecondary = this.altBytes;
   }

   /**
    * Returns whether a backup existed. It clears the backup after restoring, so each save allows
    * one restore.
    */
   private boolean restoreState() {
      if (this.savedPrimary != null) {
         this.baseBytes = this.savedPrimary;
         this.altBytes = this.savedSecondary;
         this.clearSaved();
         return true;
      } else {
         return false;
      }
   }

   /**
    * Fills any missing array with defaults, then pushes both arrays to the mixer through refresh.
    */
   public void ensureDefaults2() {
      if (this.baseBytes == null) {
         this.initBaseData();
      }

      if (this.altBytes == null) {
         this.initAltData();
      }

      this.refresh();
   }

   /**
    * Does nothing when there is no backup; otherwise it restores, applies to the mixer and sends
    * every controller.
    */
   public void restoreAndApply() {
      if (this.restoreState()) {
         this.ensureDefaults2();
         this.sendAllControllers();
      }

   }

   /**
    * With no backup, rereads the current mixer state instead.
    */
   public void restoreOrReset() {
      if (!this.restoreState()) {
         this.load();
      }

   }

   /**
    * Passes -1 for both position arguments, whereas emitEvents and applyWithOffsets pass cell
    * coordinates.
    */
   public void sendAllControllers() {
      this.sendControllers(-1, -1);
   }

   public void sendControllers(int xPos, int yPos) {
      Mixer mixer = this.source;
      AppState host = MidiHost.instance;

      int index;
      for(index = 0; index < this.cellSize; ++index) {
         // Indices 1 and 2 hold the two bytes of the tempo value.
         if (index != 1 && index != 2) {
            host.sendPitchBend(index, mixer.getLow(index), xPos, yPos);
         }
      }

      // Each altBytes entry is sent through sendAftertouch.
      for(index = 0; index < this.pitch; ++index) {
         host.sendAftertouch(index, mixer.getHigh(index), xPos, yPos);
      }

      // Controllers 102, 103, 104 and 99 carry the mixer's count, limit, position and solo flag.
      // The byte cast keeps only the low 8 bits, so 300 is sent as 44.
      host.sendControl(102, (byte)mixer.count, xPos, yPos, true);
      host.sendControl(103, (byte)mixer.limit, xPos, yPos, true);
      host.sendControl(104, (byte)mixer.position, xPos, yPos, true);
      host.sendControl(99, (byte)(mixer.solo ? 1 : 0), xPos, yPos, true);
   }

   public void clearSaved() {
      this.savedPrimary = null;
      this.savedSecondary = null;
   }

   /**
    * fullyActive chooses which order the pool releases finished events in. An out-of-range or null
    * row or slot emits nothing. Position 1 is read as a short and queued as a status 4 event,
    * position 2 is skipped, and every other set byte is sent at once as a pitch bend and also
    * queued as a status 3 event. When the pool has no free object, the event is dropped but the
    * pitch bend is still sent.
    */
   public void emitEvents(StreamCursor sink, int timeOffset, int argA, boolean fullyActive) {
      ObjectPool palette = this.palette;
      if (fullyActive) {
         palette.releaseFinished();
      } else {
         palette.releaseFinishedReverse();
      }

      if (timeOffset >= 0 && timeOffset < this.cells.length) {
         NoteSlot[] row = this.cells[timeOffset];
         if (row != null && argA >= 0 && argA < row.length) {
            NoteSlot slot = row[argA];
            if (slot != null) {
               int channel = MidiHost.instance.channel;
               int slotCount = slot.markers.length;

               for(int position = 0; position < slotCount; ++position) {
                  if (position == 1) {
                     short hiresValue = slot.readShort(position);
                     // -32640 marks an unset value
                     if (hiresValue != -32640) {
                        SequencerEvent event = (SequencerEvent)this.palette.tryObtain();
                        if (event != null) {
                           event.status = 4;
                           event.position = position;
                           event.length = hiresValue;
                           event.channel = channel;
                           sink.source.add(event);
                        }
                     }
                  } else if (position != 2) {
                     byte value = slot.markers[position];
                     // -128 marks an unset value
                     if (value != -128) {
                        MidiHost.instance.sendPitchBend(position, value, timeOffset, argA);
                        SequencerEvent event = (SequencerEvent)this.palette.tryObtain();
                        if (event != null) {
                           event.status = 3;
                           event.position = position;
                           event.data1 = value;
                           event.channel = channel;
                           sink.source.add(event);
                        }
                     }
                  }
               }
            }

         }
      }
   }

   /**
    * Replaces both arrays with fresh defaults; they are applied and sent only when loadAfter is
    * true.
    */
   public void resetDefaults(boolean loadAfter) {
      this.initBaseData();
      this.initAltData();
      if (loadAfter) {
         this.ensureDefaults2();
         this.sendAllControllers();
      }

   }

   /**
    * The copy takes copies of the other snapshot's arrays. A null other resets to defaults instead.
    */
   public void copyFrom(PatchSnapshot other, boolean apply) {
      // apply pushes the copied arrays to the mixer and sends every controller.
      if (other == null) {
         this.resetDefaults(apply);
      } else {
         if (other.baseBytes != null) {
            this.baseBytes = other.baseBytes.clone();
         } else {
            this.initBaseData();
         }

         if (other.altBytes != null) {
            this.altBytes = other.altBytes.clone();
         } else {
            this.initAltData();
         }

         if (apply) {
            this.ensureDefaults2();
            this.sendAllControllers();
         }

      }
   }

   /**
    * Saves only when no backup exists, so repeated calls keep the state from before the first
    * copy.
    */
   public void initFrom(PatchSnapshot other) {
      if (this.savedPrimary == null) {
         this.saveState();
      }

      this.copyFrom(other, true);
   }

   /**
    * For one cell, position 1 goes to the host's hires parameter, and other set positions go to
    * the mixer and out as pitch bends. Unlike emitEvents there are no bounds or null checks, so
    * row and column must address an existing slot.
    */
   public void applyWithOffsets(int row, int column, int startOffset, int endOffset) {
      NoteSlot slot = this.cells[row][column];

      for(int position = 0; position < slot.markers.length; ++position) {
         if (position == 1) {
            short hiresValue = this.findPreviousShort(position, row, column, startOffset, endOffset);
            if (hiresValue != -32640) {
               MidiHost.instance.setHiresParameter(position, hiresValue);
            }
         } else if (position != 2) {
            byte value = this.findPreviousByte(position, row, column, startOffset, endOffset);
            if (value != -128) {
               this.source.setParameter(position, value);
               MidiHost.instance.sendPitchBend(position, value, row, column);
            }
         }
      }

   }

   /**
    * After this call, refresh, load and sendControllers would dereference a null source, so they
    * must not run.
    */
   public void detachSource() {
      this.source = null;
   }

   /**
    * All cellSize base bytes, including indices 1 and 2, go to setParameter; the alt bytes go
    * through rejectStatic.
    */
   @Override
   public void refresh() {
      int index;
      for(index = 0; index < this.cellSize; ++index) {
         this.source.setParameter(index, this.baseBytes[index]);
      }

      for(index = 0; index < this.pitch; ++index) {
         this.source.rejectStatic(index, this.altBytes[index]);
      }

   }

   /**
    * The index 1 branch fills both index 1 and index 2 from the tempo encoded as a short, so index
    * 2 is skipped in the loop. Only arrays that already exist are refreshed.
    */
   @Override
   public void load() {
      int index;
      if (this.baseBytes != null) {
         for(index = 0; index < this.cellSize; ++index) {
            if (index != 1) {
               if (index != 2) {
                  this.baseBytes[index] = this.source.getLow(index);
               }
            } else {
               short tempo = ShortFloatCodec.toShort(MidiHost.instance.getTempo());
               this.baseBytes[1] = ShortFloatCodec.lowByte(tempo);
               this.baseBytes[2] = ShortFloatCodec.highByte(tempo);
            }
         }
      }

      if (this.altBytes != null) {
         for(index = 0; index < this.pitch; ++index) {
            this.altBytes[index] = this.source.getHigh(index);
         }
      }

   }

   /**
    * Indices 1 and 2 start at -128, the unset marker that emitEvents and applyWithOffsets skip;
    * the remaining entries are 0 by Java default.
    */
   @Override
   public void initBaseData() {
      this.baseBytes = new byte[this.cellSize];
      this.baseBytes[0] = 0;
      this.baseBytes[1] = -128;
      this.baseBytes[2] = -128;
   }

   /**
    * Every alt byte starts at 0.
    */
   @Override
   public void initAltData() {
      this.altBytes = new byte[this.pitch];
   }
}
