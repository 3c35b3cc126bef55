package unnamed;

/**
 * Renderer around a single NoteTrack, which is also its engine. The four state flags are mirrored
 * into config arrays at host.channel.
 */
public class ChannelSection extends AbstractRenderer {
   public boolean stateA;
   public boolean stateB;
   public boolean stateC;
   public boolean stateD;
   public NoteTrack module;

   public ChannelSection(int index, int count, AudioModule paramOrder, SampleBuffers track, SampleBuffers[] tracks, Sequencer sequencer, SequencerBase config) {
      super(sequencer, config);
      this.stateA = false;
      this.stateB = false;
      this.stateC = false;
      this.stateD = false;
      NoteTrack noteTrack = new NoteTrack(index, count, paramOrder, tracks, sequencer, config);
      noteTrack.track = track;
      this.module = noteTrack;
      this.engine = noteTrack;
      this.lastValue2 = 12;
      this.lastKey = 108;
   }

   @Override
   public void applyGain(float gain, int start, int end, boolean sendParams) {
      NoteTrack noteTrack = this.module;
      noteTrack.level.setValue(gain);
      ParamEffect[] effects = noteTrack.effects;
      int effectCount = effects.length;

      for(int index = 0; index < effectCount; ++index) {
         effects[index].host.gain = gain;
      }

      noteTrack.commitChanges();
      this.storeStates();
      if (sendParams) {
         noteTrack.sendAllParams(start, end);
      }

   }

   @Override
   public void clearAll() {
      this.module.stopAll();
      this.clearStates();
   }

   @Override
   public void loadSample(StreamCursor context, int offset, int position, boolean checkNearEnd, boolean side, int startFrame, int endFrame) {
      if (position < this.regionEnd) {
         NoteTrack noteTrack = this.module;
         if (side == noteTrack.sideFlag) {
            if (this.config.isHostActive(this.host)) {
               boolean nearEnd = false;
               if (checkNearEnd) {
                  int zone = noteTrack.zone;
                  if (zone != 1) {
                     if (zone == 2 && position >= this.regionEnd - this.windowSize * 4) {
                        nearEnd = true;
                     }
                  } else if (position >= this.regionEnd - this.windowSize * 2) {
                     nearEnd = true;
                  }
               }

               noteTrack.loadSample(context, offset, position, nearEnd, true, true, startFrame, endFrame, false, side);
               return;
            }

            noteTrack.loadSample(context, offset, position, false, false, true, startFrame, endFrame, false, side);
         }
      }

   }

   @Override
   public void configure(int offset, int size) {
      int regionStart = this.regionStart;
      int regionEnd = this.regionEnd;
      NoteTrack noteTrack = this.module;
      noteTrack.configure(offset, size, regionStart, regionEnd);
   }

   public void storeStates() {
      int channel = this.host.channel;
      SequencerBase config = this.config;
      config.flagsA[channel] = this.stateA;
      config.flagsB[channel] = this.stateB;
      config.flagsC[channel] = this.stateC;
      config.flagsD[channel] = this.stateD;
   }

   /**
    * Clears only the config flags; stateA..stateD keep their values.
    */
   public void clearStates() {
      int channel = this.host.channel;
      SequencerBase config = this.config;
      config.flagsA[channel] = false;
      config.flagsB[channel] = false;
      config.flagsC[channel] = false;
      config.flagsD[channel] = false;
   }
}
