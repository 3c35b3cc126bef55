/*
 * Sample-playback voice that fills a stereo block from chunked 16-bit wavetable data, reading at a
 * fractional rate with linear interpolation. renderSamples walks the chunks in either direction,
 * can drive samples through a cubic soft clipper, applies per-channel output gains and handles
 * wrap or ping-pong loops. It reports through RenderResult how many samples it wrote and how far
 * the read position moved. The step starts as targetGain times invPeriod and is recomputed by
 * computeAmplitude, which also refreshes the clipper's drive and volume. The bouncing and updated
 * flags carry over from one render call to the next.
 */
package unnamed;

/**
 * Manages a sample-based synth voice that reads audio data
 * from a buffer at a variable rate (pitch shifting),
 * including optional looping and stereo handling.
 */
public class WavetableVoice2 extends ProcessingMath {
  /**
   * Mask tested against the output-sample counter: modulators are re-read only when the masked
   * bits are zero, for example every 8th sample for a mask of 7.
   */
  public static final int phaseMask;
  
  /**
   * Output gains: pitchLeft multiplies every sample written to output[0] and pitchRight every
   * sample written to output[1]. When scaled is set, both are also multiplied by the wavetable's
   * gain.
   */
  public float pitchLeft;
  public float pitchRight;
  public boolean scaled;
  /**
   * A value of -1 means no loop, 0 wraps from loopEnd back to loopStart, and 1 plays back and
   * forth between them. loopStart and loopEnd are absolute frame positions.
   */
  public int loopMode;
  public float loopStart;
  public float loopEnd;
  /**
   * bouncing means the read position is moving backwards inside a ping-pong loop, and it persists
   * between calls; bounced, when set, cancels that at the start of the next call.
   */
  public boolean bouncing;
  public boolean bounced;
  public boolean stopAtEnd;
  /**
   * Drive and output scale for the soft clipper, both derived from levelSquared; the drive is
   * vibratoAmount + 1, and clipping runs only when the drive exceeds 1.
   */
  public float vibratoAmount;
  public float volumeScale;
  public SampleLoader wavetable;
  public float invPeriod;
  public float fadeLevel;
  public float envelope;
  public static boolean mirrored;
  
  public WavetableVoice2() {
    super(false);
    this.pitchLeft = 1.0f;
    this.pitchRight = 1.0f;
    this.scaled = false;
    this.loopMode = -1;
    this.loopStart = -1.0f;
    this.loopEnd = -1.0f;
    this.bouncing = false;
    this.bounced = false;
    this.stopAtEnd = false;
    this.vibratoAmount = 0.0f;
    this.volumeScale = 1.0f;
    this.fadeLevel = 0.0f;
    this.envelope = 0.0f;
    this.resetParams();
  }

  /** While sustained a looped sample keeps looping; without it the voice stops at the loop end. */
  public void setSustain(boolean sustained) {
    this.stopAtEnd = !sustained;
  }

  public void resetParams() {
    this.pitchLeft = 1.0f;
    this.pitchRight = 1.0f;
    this.scaled = false;
    this.loopMode = -1;
    this.loopStart = -1.0f;
    this.loopEnd = -1.0f;
    this.bouncing = false;
    this.stopAtEnd = false;
  }

  /**
   * Returns the new read step in frames per output sample, where freq receives invPeriod and depth
   * the caller's base depth. Without a modulation buffer the step is targetGain * freq; with one,
   * voiceIndex decides how the buffer value shapes it, and an unknown index returns 1.0.
   */
  public final float computeAmplitude(int sample, boolean recompute, SynthVoice2[] modulators, ProcessingMath.Slot[] sources, boolean mix, float[] samples, float pitch, float depth, float freq) {
    float retVal3;
    if (mix) {
       int voice = this.voiceIndex;
       float raw = samples[sample];
       float env = this.envelope;
       // At refresh points only, enabled sources add gain-weighted modulator output to depth,
       // capped at 1.0 from above. Stereo-flagged modulators are first mapped from -1..1 to 0..1,
       // and the squared depth is stored as the envelope.
       if (recompute) {
          int i = 0;
          for (int count = modulators.length; i < count; i++) {
             if (sources[i].flagB) {
                SynthVoice2 modulator = modulators[i];
                float value = modulator.stereo ? (modulator.buffer[sample] * 0.5f) + 0.5f : modulator.buffer[sample];
                depth += modulator.gain * value;
                if (depth > 1.0f) {
                   depth = 1.0f;
                }
             }
          }
          env = depth * depth;
          this.envelope = env;
       }
       // gainLeft stays bipolar, while gainRight is the same value remapped to the range 0..env.
       float gainLeft = raw * env;
       float gainRight = env * ((raw * 0.5f) + 0.5f);
       float period = (voice == 3 || voice == 4) ? 8000.0f / pitch : pitch * 12.0f;
       float mixLeft = env > 0.0f ? gainLeft * period : 0.0f;
       float mixRight = env > 0.0f ? period * gainRight : 0.0f;
       if (voice == 0) {
          float base = this.targetGain * freq;
          retVal3 = base + (base * mixLeft);
       } else if (voice == 1 || voice == 2) {
          float n = this.targetGain;
          float modLeft = voice == 1 ? mixRight : mixLeft;
          // The multiplicative change is symmetric for both signs: with targetGain 1, a modulation
          // of +1 doubles the step and -1 halves it (1 / (1 + 1)). Voice 1 uses the 0..env value
          // and voice 2 the bipolar one.
          retVal3 = (modLeft < 0.0f ? n / (1.0f - modLeft) : n * (1.0f + modLeft)) * freq;
       } else if (voice == 3 || voice == 4) {
          // Voices 3 and 4 add the modulation to the rate instead, and a negative sum is folded to
          // positive.
          float total = this.targetGain + ((voice == 3) ? mixRight : mixLeft);
          if (total < 0.0f) {
             total = -total;
          }
          retVal3 = total * freq;
       } else {
          retVal3 = 1.0f;
       }
    } else {
       retVal3 = this.targetGain * freq;
    }
 
    // Example: a levelSquared of 0.25 gives vibratoAmount 4 (drive 5) and volumeScale 0.95.
    this.vibratoAmount = 40.0f * (0.4f * this.levelSquared);
    this.volumeScale = 1.0f - (0.2f * this.levelSquared);
    return retVal3;
  }

  public void renderSamples(float[][] output, float startPos, float[] modMix, float n, float pitch, int length, RenderResult resultOut) {
    SampleLoader wav = this.wavetable;
    // Nothing is rendered while loading or when the start lies beyond the last frame; both cases
    // report zero advance and zero samples.
    if (wav.loading) {
       resultOut.advance = 0.0f;
       resultOut.count = 0;
       return;
    }
    boolean mix = modMix != null;
    boolean update = this.updated;
    int frameCount = wav.frameCount;
    SynthVoice2[] mods = this.modulators;
    ProcessingMath.Slot[] sources = this.sources;
    float volScale = this.volumeScale;
    float vibAmp = this.vibratoAmount + 1.0f;
    boolean vibOverflow = vibAmp > 1.0f;

    if (startPos >= frameCount) {
       resultOut.advance = 0.0f;
       resultOut.count = 0;
       return;
    }

    int numChannels = wav.chunkChannels;
    float rawL = this.pitchLeft;
    float rawR = this.pitchRight;
    if (mirrored) {
       if (rawL > rawR) {
          rawR = rawL;
       } else {
          rawL = rawR;
       }
    }
    if (this.scaled) {
       float scale = wav.gain;
       rawL *= scale;
       rawR *= scale;
    }

    int chunkSize = wav.chunkRatio;
    short[][][] chunks = wav.samples;
    int startFrame = (int) startPos;
    int frameInChunk = startFrame % chunkSize;
    float remainder = startPos - startFrame;
    // Locates the start in data laid out as samples[chunk][channel][frame]; for example,
    // chunkRatio 4096 and startPos 5000.25 give chunk 1, frame 904 and remainder 0.25.
    int chunkIndex = (startFrame - frameInChunk) / chunkSize;
    float invPeriod = this.invPeriod;
    float adjustedStep = this.targetGain * invPeriod;
    short[][] chunk = chunks[chunkIndex];
    // Read position relative to the current chunk.
    float position = frameInChunk + remainder;

    short[] mainCh = chunk[0];
    short[] sideCh = numChannels == 1 ? null : chunk[1];
    int trackEnd = mainCh.length;

    float[] mainBuffer = output[0];
    float[] sideBuffer = output[1];
    int phaseMask = WavetableVoice2.phaseMask;
    int loopMode = this.loopMode;
    boolean hasLoop = loopMode != -1;
    float loopStartF = this.loopStart;
    float loopEndF = this.loopEnd;
    boolean bouncing = this.bouncing;

    // A backwards ping-pong pass resumes only if a loop exists, the start is at or past loopStart
    // and bounced is clear; otherwise both direction flags are reset.
    if (bouncing) {
       if (hasLoop && !(startPos + 0.0f < loopStartF) && !this.bounced) {
          adjustedStep = -adjustedStep;
       } else {
          this.bounced = false;
          bouncing = false;
       }
    }

    boolean stopAtEnd = this.stopAtEnd;
    float accumGain = 0.0f;
    int gainRefreshIndex = 0;

    for (int i = 0; i < length; i++) {
       boolean ready = (gainRefreshIndex & phaseMask) == 0;
       // The && binds first. The step is recomputed at a refresh point when computeGain reports
       // true, on every sample when modMix is given, and once after an update request such as
       // setPeriod. The counter indexes modMix and the modulator buffers, so they must cover
       // length samples.
       if (ready && computeGain(gainRefreshIndex, mods, sources) || mix || update) {
          adjustedStep = computeAmplitude(gainRefreshIndex, ready, mods, sources, mix, modMix, pitch, n, invPeriod);
          volScale = this.volumeScale;
          vibAmp = this.vibratoAmount + 1.0f;
          vibOverflow = vibAmp > 1.0f;
          if (bouncing) {
             adjustedStep = -adjustedStep;
          }
          update = mix;
       }

       // Stops before writing once the read position has run past the current chunk, so the count
       // reflects only the samples written.
       if (frameInChunk >= trackEnd) {
          break;
       }

       ++gainRefreshIndex;
       accumGain += adjustedStep;
       // Default output for inputs at or above 1.25; the cubic 1.1x - 0.2x^3 reaches ±0.984375
       // exactly at ±1.25, so the curve stays continuous.
       float clipped = 0.984375f;

       if (numChannels == 1) {
          float leftSample = mainCh[frameInChunk];
          // Interpolates toward the next frame, taken from the next chunk at a chunk edge, and
          // uses the data's last frame as is. For example, frames 100 and 200 with remainder 0.25
          // give 125.
          if (remainder > 0.0f) {
             short nextFrame;
             if (frameInChunk < trackEnd - 1) {
                nextFrame = mainCh[frameInChunk + 1];
                leftSample += remainder * (nextFrame - leftSample);
             } else if (chunkIndex < chunks.length - 1) {
                nextFrame = chunks[chunkIndex + 1][0][0];
                leftSample += remainder * (nextFrame - leftSample);
             }
          }

          leftSample = leftSample * 3.051851e-05f;
          if (vibOverflow) {
             float vibrated = leftSample * vibAmp;
             if (vibrated <= -1.25f) {
                clipped = -0.984375f;
             } else if (!(vibrated >= 1.25f)) {
                clipped = 1.1f * vibrated - vibrated * 0.2f * vibrated * vibrated;
             }
             leftSample = clipped * volScale;
          }

          mainBuffer[i] = leftSample * rawL;
          sideBuffer[i] = leftSample * rawR;

       } else {
          float leftRaw = mainCh[frameInChunk];
          float rightSample = sideCh[frameInChunk];
          float leftSample;
          if (remainder > 0.0f) {
             float nextA;
             short nextB;
             if (frameInChunk < trackEnd - 1) {
                int nextIndex = frameInChunk + 1;
                nextA = mainCh[nextIndex];
                nextB = sideCh[nextIndex];
                leftSample = (leftRaw + (nextA - leftRaw) * remainder) * 3.051851e-05f;
                rightSample += remainder * (nextB - rightSample);
             } else if (chunkIndex >= chunks.length - 1) {
                leftSample = leftRaw * 3.051851e-05f;
             } else {
                short[][] nextChunk = chunks[chunkIndex + 1];
                nextA = nextChunk[0][0];
                nextB = nextChunk[1][0];
                leftSample = (leftRaw + (nextA - leftRaw) * remainder) * 3.051851e-05f;
                rightSample += remainder * (nextB - rightSample);
             }
          } else {
             leftSample = leftRaw * 3.051851e-05f;
          }

          rightSample = rightSample * 3.051851e-05f;
          if (vibOverflow) {
             float vibMainL = leftSample * vibAmp;
             leftSample = (vibMainL <= -1.25f ? -0.984375f : vibMainL >= 1.25f ? 0.984375f : vibMainL * 1.1f - vibMainL * 0.2f * vibMainL * vibMainL)
                   * volScale;

             float vibMainR = rightSample * vibAmp;
             if (vibMainR <= -1.25f) {
                clipped = -0.984375f;
             } else if (!(vibMainR >= 1.25f)) {
                clipped = 1.1f * vibMainR - vibMainR * 0.2f * vibMainR * vibMainR;
             }
             rightSample = clipped * volScale;
          }

          mainBuffer[i] = leftSample * rawL;
          sideBuffer[i] = rightSample * rawR;
       }

       position += adjustedStep;
       frameInChunk = (int) position;
       remainder = position - frameInChunk;

       if (hasLoop && stopAtEnd && startPos + accumGain > loopEndF) {
          break;
       }
       if (hasLoop) {
          if (loopMode != 0) {
             if (loopMode == 1) {
                float total;
                if (!bouncing && (total = startPos + accumGain) > loopEndF) {
                   // Reflects by twice the overshoot: with loopEnd 1000 and an absolute position
                   // of 1000.6, the position becomes 999.4 and the step reverses.
                   float overshoot = total - loopEndF;
                   position = position - overshoot - overshoot;
                   accumGain = accumGain - overshoot - overshoot;
                   frameInChunk = (int) position;
                   adjustedStep = -adjustedStep;
                   remainder = position - frameInChunk;
                   bouncing = true;
                } else if (bouncing) {
                   float totalBack = startPos + accumGain;
                   if (totalBack < loopStartF) {
                      float undershoot = loopStartF - totalBack;
                      position = position + undershoot + undershoot;
                      accumGain = accumGain + undershoot + undershoot;
                      frameInChunk = (int) position;
                      adjustedStep = -adjustedStep;
                      remainder = position - frameInChunk;
                      bouncing = false;
                   }
                }
             }
          } else if (startPos + accumGain > loopEndF) {
             // Wraps by the loop length, which counts both ends: with loopStart 100 and loopEnd
             // 199, an absolute 200.5 moves to 100.5, and the chunk position is then recomputed
             // from that value.
             accumGain -= loopEndF + 1.0f - loopStartF;
             float loopPos = startPos + accumGain;
             int loopStartInt = (int) loopPos;
             remainder = loopPos - loopStartInt;
             frameInChunk = loopStartInt % chunkSize;
             position = frameInChunk + remainder;
             chunkIndex = (loopStartInt - frameInChunk) / chunkSize;
             short[][] loopChunk = chunks[chunkIndex];
             mainCh = loopChunk[0];
             if (numChannels == 2) {
                sideCh = loopChunk[1];
             }
             trackEnd = mainCh.length;
          }
       } else if (stopAtEnd && startPos + accumGain > loopEndF) {
          break;
       }

       if (frameInChunk >= trackEnd) {
          ++chunkIndex;
          position -= (float) trackEnd;
          frameInChunk = (int) position;
          if (chunkIndex >= wav.chunkCount) {
             break;
          }

          short[][] nextChunk = chunks[chunkIndex];
          mainCh = nextChunk[0];
          if (numChannels == 2) {
             sideCh = nextChunk[1];
          }
          trackEnd = mainCh.length;
       } else if (frameInChunk < 0) {
          int prevIndex = chunkIndex - 1;
          if (prevIndex < 0) {
             // Reflect off the start of the sample data.
             float undershoot = 0.0f - position;
             position = position + undershoot + undershoot;
             accumGain = accumGain + undershoot + undershoot;
             frameInChunk = (int) position;
             remainder = position - frameInChunk;
             if (adjustedStep < 0.0f) {
                adjustedStep = -adjustedStep;
             }
             bouncing = false;
          } else {
             short[][] prevChunk = chunks[prevIndex];
             mainCh = prevChunk[0];
             if (numChannels == 2) {
                sideCh = prevChunk[1];
             }
             trackEnd = mainCh.length;
             position = trackEnd + position;
             frameInChunk = (int) position;
             chunkIndex = prevIndex;
          }
       }
    }

    // Kept for the next call; after any recompute in this block, updated equals whether modMix was
    // given.
    this.updated = update;
    this.bouncing = bouncing;
    resultOut.advance = accumGain;
    resultOut.count = gainRefreshIndex;
 }
  
  
  /**
   * Example: a period of 2 gives invPeriod 0.5, so with targetGain 1 the voice reads half a frame
   * per output sample. Setting updated makes the next render recompute the step.
   */
  public void setPeriod(float period) {
     this.invPeriod = 1.0f / period;
     this.updated = true;
  }

  static {
    phaseMask = SynthVoice2.MAX_INDEX;
  }
}
