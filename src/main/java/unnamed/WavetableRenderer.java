/*
 * Renders one block of wavetable samples by loading state fields into locals, updating them per
 * sample and storing them back at the end. A pair of primary and secondary tables is chosen from
 * logGain and blended by its fractional part. Gain is recomputed on control-rate samples, on every
 * sample under modulation, or after an update. In feedback mode a second phase resets the main
 * phase each time it wraps.
 */
package unnamed;

public class WavetableRenderer extends WavetableVoice3 {
  /**
   * Control-rate samples are the indices whose bits in this mask are all clear.
   */
  final public static int controlMask = SynthVoice2.MAX_INDEX;
  final public static float[][] primaryTables = WavetableVoice3.tablesLow;
  final public static float[][] secondaryTables = WavetableVoice3.tablesMid;

  public WavetableRenderer() {
    super(true);
  }

  @Override
  public void renderBlock(float[] buffer, float[] fmArray, float fmPrevious, float fmCurrent, float[] pmArray, float pmPrevious, float pmCurrent, int limit) {
    final SynthVoice2[] ampVoices = modulators;
    final ProcessingMath.Slot[] sourceVoices = sources;

    float sampleStart = lastRatio;
    float outSave = levelSquared;
    float phasor = cutoffAmount;
    float phasorStep = attackScale;
    float noiseSaved = resonance;

    boolean feedbackSaved = feedbackEnabled;
    boolean hasFm = fmArray != null;
    boolean hasPm = pmArray != null;
    boolean modulated = hasFm || hasPm;
    boolean gainUpdated = updated;
    boolean volumeUpdated = dirty;

    float interpolationBlend;
    float[] ltData0 = null;
    float[] ltDataPlus1 = null;
    float[] mtData0 = null;
    float[] mtDataPlus1 = null;
    // Truncation picks the table pair and the remainder becomes the blend; for example, a logGain
    // of 2.3 uses tables 2 and 3 with a blend of 0.3.
    int logGainIndex = (int) logGain;
    int lIndex = logGainIndex + 1;
    // Out-of-range gains use a single table unblended, so index + 1 never runs past the table
    // arrays.
    if (lIndex <= 0) {
      ltData0 = WavetableRenderer.primaryTables[0];
      mtData0 = WavetableRenderer.secondaryTables[0];
      interpolationBlend = 0f;
    } else if (logGainIndex < WavetableVoice3.maxTableIndex) {
      ltData0 = WavetableRenderer.primaryTables[logGainIndex];
      ltDataPlus1 = WavetableRenderer.primaryTables[lIndex];
      mtData0 = WavetableRenderer.secondaryTables[logGainIndex];
      mtDataPlus1 = WavetableRenderer.secondaryTables[lIndex];
      interpolationBlend = logGain - logGainIndex;
    } else {
      ltData0 = WavetableRenderer.primaryTables[WavetableVoice3.maxTableIndex];
      mtData0 = WavetableRenderer.secondaryTables[WavetableVoice3.maxTableIndex];
      interpolationBlend = 0f;
    }

    for (int i = 0; i < limit; i++) {

      boolean isControlRate = (i & controlMask) == 0;
      // whether the phase advances on this sample
      boolean advance = true;

      // Because && binds tighter than ||, the first computeGain overload is called only on
      // control-rate samples, while modulation or a pending update forces recomputation on any
      // sample.
      if (isControlRate && computeGain(i, ampVoices, sourceVoices) || modulated || gainUpdated) {
        phasorStep = computeGain(i, isControlRate, ampVoices, sourceVoices, hasFm, fmArray, fmCurrent, fmPrevious, hasPm, pmArray, pmCurrent, pmPrevious);
        // Stays true while modulated so the next sample recomputes too; otherwise the pending
        // update is used once.
        gainUpdated = modulated;

        if (volumeUpdated) {
          volumeUpdated = false;
          // A pending volume update reloads both phases from scaledRate and holds the phase still
          // for this sample.
          phasor = noiseSaved = scaledRate;
          advance = false;
        }

        if (feedbackSaved) {
          outSave = 0;
          sampleStart = lastRatio;
        } else {
          outSave = levelSquared;
        }
      }

      // The second phase advances by sampleStart; on wrapping it restarts the main phase, e.g.
      // 4090 + 10 becomes 4 and the main phase becomes 0.
      if (feedbackSaved && advance) {
        noiseSaved = sampleStart + noiseSaved;
        if (noiseSaved >= 4096.0F) {
          noiseSaved -= 4096.0F;
          phasor = 0;
          advance = false;
        }
      }

      if (advance) {
        phasor += phasorStep;
        // wrap around
        while (phasor >= 4096.0F) {
          phasor -= 4096.0F;
        }
        // Negative steps wrap upward, keeping the phase at or above 0.
        while (phasor < 0) {
          phasor += 4096.0F;
        }
      }

      int index1 = (int) phasor;
      // Float rounding can still yield 4096, for example -0.00001 + 4096, so masking maps that
      // index to 0.
      if (index1 >= 4096) {
        index1 &= 0xfff;
      }
      float value = ltData0[index1];

      if (interpolationBlend > 0f) {
        value += interpolationBlend * (ltDataPlus1[index1] - value);
      }

      // A positive outSave crossfades toward the secondary table; after a gain update in feedback
      // mode it is 0, leaving only the primary table.
      if (outSave > 0f) {
        float mt = mtData0[index1];
        if (interpolationBlend > 0f) {
          mt += interpolationBlend * (mtDataPlus1[index1] - mt);
        }
        value += outSave * (mt - value);
      }
      buffer[i] = value;
    }

    // Storing the phases and step lets the next block continue from where this one ended.
    cutoffAmount = phasor;
    attackScale = phasorStep;
    resonance = noiseSaved;

    updated = gainUpdated;
    dirty = volumeUpdated;
  }
}
