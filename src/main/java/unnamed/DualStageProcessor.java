/*
 * A WavetableVoice3 that also drives two Oscillator2 stages, A and B, each receiving the voice's
 * pitch through its own PitchScale so that it can be offset by semitones and a fine amount. reset
 * must run before the other methods, because it builds the stages, their separate slot arrays and
 * the scratch buffer. Pitch, bend, gate, voice index and dirty marking are forwarded to both
 * stages. In renderBlock, stage B renders into scratch and is either fed into stage A as input,
 * when feedback is on, or blended with A's output. updateStates derives each stage's routing flags
 * and indices from the caller's inputStates.
 */
package unnamed;

public class DualStageProcessor extends WavetableVoice3 {
  /**
   * The mix gain is rechecked only at sample positions where n & bufferMask is zero.
   */
  public static final int bufferMask = SynthVoice2.MAX_INDEX;

  public PitchScale curveA;
  public PitchScale curveB;
  /**
   * Kept only as input to updateStates; the base voice and the stages each get their own new
   * slots, so the caller's slots are never written here.
   */
  public ProcessingMath.Slot[] inputStates;
  public ProcessingMath.Slot[] stateA;
  public ProcessingMath.Slot[] stateB;
  public Oscillator2 stageA;
  public Oscillator2 stageB;
  public float[] scratch;
  /**
   * When true, setFeedbackEnabled leaves stage B's semitone offset unchanged.
   */
  public boolean bypassed;

  public DualStageProcessor(boolean bypassed) {
    super(false);
    this.curveA = new PitchScale();
    this.curveB = new PitchScale();
    this.bypassed = bypassed;
  }

  @Override
  public void reset(ResampledAudioSource source,
      SynthVoice2[] voices, ProcessingMath.Slot[] slots,
      Oscillator oscillator) {
    this.inputStates = slots;
    int length = voices.length;
    ProcessingMath.Slot[] baseSlots = new ProcessingMath.Slot[length];
    for (int i = 0; i < length; i++) {
      baseSlots[i] = new ProcessingMath.Slot();
    }
    // The base voice gets fresh slots, so updateStates can set its index separately from the
    // caller's inputs.
    super.reset(source, voices, baseSlots, oscillator);
    ProcessingMath.Slot[] slotsA = new ProcessingMath.Slot[length];
    for (int i = 0; i < length; i++) {
      slotsA[i] = new ProcessingMath.Slot();
    }
    this.stateA = slotsA;
    ProcessingMath.Slot[] slotsB = new ProcessingMath.Slot[length];
    for (int i = 0; i < length; i++) {
      slotsB[i] = new ProcessingMath.Slot();
    }
    this.stateB = slotsB;
    this.stageA = new Oscillator2();
    this.stageA.reset(source, voices, slotsA, oscillator);
    this.stageB = new Oscillator2();
    this.stageB.reset(source, voices, slotsB, oscillator);
    // renderBlock writes nSamples values into this buffer, so nSamples must not exceed the
    // source's buffer frame count.
    this.scratch = new float[source.getBufferFrames()];
    // Must run last, because it calls applyRelease, setPitch and updateStates, which use the
    // stages and slot arrays built above.
    setFeedbackEnabled(false);
  }

  @Override
  public void setBend(float f, float f2) {
    super.setBend(f, f2);
    this.stageA.setBend(f, f2);
    this.stageB.setBend(f, f2);
  }

  @Override
  public void setVoiceIndex(int i) {
    this.voiceIndex = i;
    this.stageB.setVoiceIndex(i);
    this.stageA.setVoiceIndex(i);
  }

  @Override
  public void setPitch(float freqMultiplier) {
    super.setPitch(freqMultiplier);
    // Each stage gets the same multiplier mapped through its own curve, so a semitone or fine
    // offset in one curve detunes only that stage.
    this.stageA.setPitch(this.curveA.scaleValue(freqMultiplier));
    this.stageB.setPitch(this.curveB.scaleValue(freqMultiplier));
  }

  @Override
  public void setGate(boolean z) {
    // The gate goes only to the two stages; the base class's setGate is not called here.
    this.dirty = false;
    this.stageB.setGate(z);
    this.stageA.setGate(z);
  }

  @Override
  public void renderBlock(float[] out, float[] mixed, float outScale, float baseGain, float[] partial, float partialScale, float blendMode, int nSamples) {
    float[] scratch = this.scratch;
    boolean feedbackState = this.feedbackEnabled;
    // Render stageB into scratch buffer (always unity, no mixing)
    this.stageB.renderBlock(scratch, null, 0.0F, 1.0F, null, 0.0F, 1.0F, nSamples);
    if (feedbackState) {
      // With feedback on, scratch is passed as stage A's second buffer, scaled by this.level, and
      // A writes straight into out with no blend below.
      this.stageA.renderBlock(out, scratch, this.level, baseGain, partial, partialScale, blendMode, nSamples);
      return;
    }
    SynthVoice2[] voices = this.modulators;
    ProcessingMath.Slot[] bendMap = this.sources;
    boolean force = this.updated;
    float gainB = this.levelSquared;
    // Blend is (A + B*g) / (g + 1) with g = levelSquared, so the two weights sum to 1: g = 1 gives
    // (A+B)/2, and g = 3 gives (A+3B)/4.
    float recip = 1.0f / (gainB + 1.0f);

    // Stage A writes to out at unity, and the loop below blends scratch into it in place.
    this.stageA.renderBlock(out, null, 0.0F, 1.0F, partial, partialScale, blendMode, nSamples);
    int mask = bufferMask;
    for (int n = 0; n < nSamples; n++) {
      // Refresh the mix gain at block boundaries where the voices changed, or when forced
      if ((n & mask) == 0 && computeGain(n, voices, bendMap) || force) {
        gainB = this.levelSquared;
        recip = 1.0f / (gainB + 1.0f);
        force = false;
      }
      out[n] = (out[n] + scratch[n] * gainB) * recip;
    }
    // Stores false once a refresh has consumed the pending update.
    this.updated = force;
  }

  @Override
  public void markDirty() {
    super.markDirty();
    this.stageA.markDirty();
    this.stageB.markDirty();
  }

  @Override
  public void setFeedbackEnabled(boolean enabled) {
    super.setFeedbackEnabled(enabled);
    if (!this.bypassed) {
      // Unless bypassed, stage B's semitone offset is 0 with feedback on and 12 with it off.
      applyRelease(enabled ? 0 : 12);
    }
    // Re-sends the current pitch so both stages pick up the changed curves.
    setPitch(this.pitch);
    updateStates();
  }

  /**
   * For each voice, stage A's flagB copies the input's flagB, its flagA is set only for input
   * index 1 with feedback on, and stage B's flagB is cleared. An input index of 2 gives index 2 to
   * all three slot sets. Index 1 gives -1 to A and B and gives the base 1, or -1 when feedback is
   * on. Any other index gives -1 to all three. Example: index 1 with feedback off leaves base 1, A
   * -1 and B -1.
   */
  public void updateStates() {
    // The count comes from modulators, so inputStates, sources, stateA and stateB must each hold
    // at least that many slots.
    int length = this.modulators.length;
    ProcessingMath.Slot[] inputs = this.inputStates;
    ProcessingMath.Slot[] baseSlots = this.sources;
    ProcessingMath.Slot[] slotsA = this.stateA;
    ProcessingMath.Slot[] slotsB = this.stateB;
    for (int i = 0; i < length; i++) {
      if (inputs[i].flagB) {
        ProcessingMath.Slot slot = slotsA[i];
        slot.flagA = false;
        slot.flagB = true;
      } else if (inputs[i].index == 1 && this.feedbackEnabled) {
        slotsA[i].flagA = true;
        slotsA[i].flagB = false;
      } else {
        slotsA[i].flagA = false;
        slotsA[i].flagB = false;
      }
      slotsB[i].flagB = false;
      int index = inputs[i].index;
      if (index == 1) {
        if (this.feedbackEnabled) {
          slotsA[i].index = -1;
          slotsB[i].index = -1;
          baseSlots[i].index = -1;
        } else {
          slotsA[i].index = -1;
          slotsB[i].index = -1;
          baseSlots[i].index = 1;
        }
      } else if (index != 2) {
        slotsA[i].index = -1;
        slotsB[i].index = -1;
        baseSlots[i].index = -1;
      } else {
        slotsA[i].index = 2;
        slotsB[i].index = 2;
        baseSlots[i].index = 2;
      }
    }
  }

  /**
   * The fine offset goes to both curves, and each stage is re-pitched from the current base pitch.
   */
  public void applyRate(float f) {
    this.curveA.setFineOffset(f);
    this.stageA.setPitch(this.curveA.scaleValue(this.pitch));
    this.curveB.setFineOffset(f);
    this.stageB.setPitch(this.curveB.scaleValue(this.pitch));
  }

  /**
   * Shifts only stage A by semitones; applyRelease does the same for stage B and is the one
   * setFeedbackEnabled uses.
   */
  public void applyAttack(int i) {
    this.curveA.setSemitones(i);
    this.stageA.setPitch(this.curveA.scaleValue(this.pitch));
  }

  public void applyRelease(int i) {
    this.curveB.setSemitones(i);
    this.stageB.setPitch(this.curveB.scaleValue(this.pitch));
  }

  public void applySustain(int i) {
    // this.pitch is not pushed again, so the stages take the new mode on the next i call.
    this.curveA.setMode(i);
    this.curveB.setMode(i);
  }
}
