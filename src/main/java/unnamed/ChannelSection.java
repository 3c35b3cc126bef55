/*
 * Adapts one NoteTrack to the renderer interface. Gain changes go to the track's settings and to
 * every effect host. Playback is forwarded as steps while the position lies inside the section.
 * The four boolean states are written to, or cleared from, the config's per-channel flag arrays.
 */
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
   // The section's parameters as the panel lists them (ControlPanel2.getParameters), like
   // ChannelGroupRenderer's and FxPattern's
   public Parameter[] parameters;

   public ChannelSection(int index, int count, AudioModule paramOrder, SampleBuffers track, SampleBuffers[] tracks, Sequencer sequencer, SequencerBase config) {
      super(sequencer, config);
      this.stateA = false;
      this.stateB = false;
      this.stateC = false;
      this.stateD = false;
      // The same NoteTrack serves as both module and engine, so work done through either reference
      // reaches one track.
      NoteTrack noteTrack = new NoteTrack(index, count, paramOrder, tracks, sequencer, config);
      noteTrack.buffers = track;
      this.module = noteTrack;
      this.engine = noteTrack;
      this.lastValue2 = 12;
      this.lastKey = 108;
   }

   @Override
   public void applyGain(float gain, int start, int end, boolean sendParams) {
      // The order matters: gain reaches the settings and every effect host before processAll runs,
      // and the flags are stored before parameters are sent for the start-to-end range.
      NoteTrack noteTrack = this.module;
      noteTrack.settings.setTempo(gain);
      ParamEffect[] effects = noteTrack.tracks;
      int effectCount = effects.length;

      for(int index = 0; index < effectCount; ++index) {
         effects[index].host.gain = gain;
      }

      noteTrack.processAll();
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
      // Nothing plays at or past lastValue, or when side differs from the track's sideFlag.
      if (position < this.lastValue) {
         NoteTrack noteTrack = this.module;
         if (side == noteTrack.sideFlag) {
            if (this.config.isAudible(this.host)) {
               boolean nearEnd = false;
               if (checkNearEnd) {
                  // The near-end window depends on lastOutput: zone 1 spans 2 × position before
                  // lastValue, and zone 2 spans 4 ×. For lastValue 100 and position 10, zone 2
                  // counts positions 60 to 99. Other zones never count as near the end.
                  int zone = noteTrack.lastOutput;
                  if (zone != 1) {
                     if (zone == 2 && position >= this.lastValue - this.position * 4) {
                        nearEnd = true;
                     }
                  } else if (position >= this.lastValue - this.position * 2) {
                     nearEnd = true;
                  }
               }

               noteTrack.playStep(context, offset, position, nearEnd, true, true, startFrame, endFrame, false, side);
               return;
            }

            // An inaudible section still steps the track, passing false for the first two flags in
            // place of nearEnd and true.
            noteTrack.playStep(context, offset, position, false, false, true, startFrame, endFrame, false, side);
         }
      }

   }

   @Override
   public void configure(int offset, int size) {
      // The region handed to the track runs from step to lastValue.
      int regionStart = this.step;
      int regionEnd = this.lastValue;
      NoteTrack noteTrack = this.module;
      noteTrack.applyStepParams(offset, size, regionStart, regionEnd);
   }

   public void storeStates() {
      // host.channel indexes all four arrays, so it has to lie within their length.
      int channel = this.host.channel;
      SequencerBase config = this.config;
      config.trackFlagsA[channel] = this.stateA;
      config.trackFlagsB[channel] = this.stateB;
      config.trackFlagsC[channel] = this.stateC;
      config.trackFlagsD[channel] = this.stateD;
   }

   public void clearStates() {
      int channel = this.host.channel;
      SequencerBase config = this.config;
      config.trackFlagsA[channel] = false;
      config.trackFlagsB[channel] = false;
      config.trackFlagsC[channel] = false;
      config.trackFlagsD[channel] = false;
   }
}
