/*
 * Fills a buffer with random noise whose value changes each time a phase running from 0 to 1024
 * wraps, optionally sliding linearly from the old value to the new one. Only every
 * SAMPLE_RATE_SHIFT-th slot is written. Phase, rate, the last two samples and the latch flags are
 * copied into locals and stored back at the end, so each fill resumes where the last one stopped.
 */
package unnamed;

import java.util.Random;

public class NoiseOscillator extends AudioSourceBase {
   public static final int SAMPLE_RATE_SHIFT = SynthVoice2.BLOCK_SIZE;
   /**
    * Shared by every instance and seeded from the clock.
    */
   public static final Random random = new Random(System.currentTimeMillis());
   public float savedSample = 0.0F;
   public float prevSample = 0.0F;
   public float currSample = 0.0F;
   public boolean interpolate;

   public NoiseOscillator(boolean interpolate) {
      this.interpolate = interpolate;
   }

   @Override
   public void fill(float[] buffer, int length) {
      SynthVoice2[] voices = this.voices;
      int[] indices = this.indices;
      boolean inverted = this.inverted;
      boolean gated = this.gated;
      boolean latched = this.latched;
      float saved = this.savedSample;
      float prev = this.prevSample;
      float current = this.currSample;
      boolean interpolate = this.interpolate;
      boolean restart = this.restart;
      float phase = this.phase;
      float rate = this.rate;
      int step = SAMPLE_RATE_SHIFT;
      int position = 0;
      float next;

      // The phase runs from 0 to 1024; each wrap draws a new random sample.
      while(true) {
         if (gated && latched) {
            next = current;
            current = saved;
         } else {
            // On a voice trigger or restart, the rate is recomputed and any pending phase replaces
            // the current one; a phase of zero also draws two fresh samples.
            if (voices != null && this.checkVoice(position, voices, indices) || restart) {
               float ratio = this.sourceRate / this.targetRate;
               float pending = this.pendingPhase;
               if (pending >= 0.0F) {
                  this.pendingPhase = -1.0F;
                  phase = pending;
                  latched = false;
               }

               // Example: a sourceRate twice targetRate gives rate 512, so with step 1 the phase
               // wraps and a new value is drawn every two slots.
               rate = 1024.0F / ratio;
               if (phase == 0.0F) {
                  Random generator = random;
                  prev = generator.nextFloat() * 2.0F - 1.0F;
                  current = generator.nextFloat() * 2.0F - 1.0F;
               }

               restart = false;
            }

            if (interpolate) {
               next = current;
               // Linear blend by phase: prev -0.5, current 0.5 and phase 512 give 0.
               current = prev + (current - prev) * phase / 1024.0F;
            } else {
               next = current;
            }
         }

         if (inverted) {
            current = -current;
         }

         buffer[position] = current;
         int nextPosition = position + step;
         if (nextPosition >= length) {
            break;
         }

         phase += (float)step * rate;
         if (phase >= 1024.0F) {
            float sample = random.nextFloat() * 2.0F - 1.0F;
            phase -= 1024.0F;
            // In gated mode the first wrap stores the held value in savedSample and latches. From
            // then on, each slot outputs that saved value.
            if (gated) {
               if (!latched) {
                  this.savedSample = next;
                  saved = next;
               }

               prev = next;
               next = sample;
               latched = true;
            } else {
               prev = next;
               next = sample;
            }
         }

         position = nextPosition;
         current = next;
      }

      // Accounts for the slots after the last written one, so the phase carried into the next call
      // matches the full buffer length.
      float endPhase = phase + (float)(length - position) * rate;
      if (endPhase >= 1024.0F) {
         float sample = random.nextFloat() * 2.0F - 1.0F;
         endPhase -= 1024.0F;
         if (gated) {
            if (!latched) {
               this.savedSample = next;
            }

            prev = next;
            latched = true;
         } else {
            prev = next;
         }

         next = sample;
      }

      this.prevSample = prev;
      this.currSample = next;
      this.phase = endPhase;
      this.rate = rate;
      this.latched = latched;
      this.restart = restart;
   }
}
