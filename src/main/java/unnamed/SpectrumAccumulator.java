/*
 * Mixes several multichannel sample blocks into one buffer with one row per channel, or gives a
 * fallback when nothing has been mixed since a reset. markReset sets the reset flag, and the next
 * accumulate, accumulateScaled or accumulateRamp then overwrites the buffer instead of mixing and
 * clears the flag; later calls mix in. While the flag is set, getBuffer returns null and copyTo
 * fills its output from the source's scratch array. The flag starts false, so the first mix into
 * the zero-filled buffer gives the plain input.
 */
package unnamed;

public class SpectrumAccumulator
{
    /**
     * Each row is as long as the source's buffer frame count, and count arguments must not exceed
     * that length.
     */
    public float buffer[][];
    /**
     * Holds the same array as the source's scratch field, so it shows whatever the source last
     * wrote there.
     */
    public float sourceBuffer[];
    public int channelCount;
    /**
     * True means the buffer holds nothing current; markReset sets it and the first write after
     * that clears it.
     */
    public boolean reset;

    public SpectrumAccumulator(ResampledAudioSource resampledaudiosource)
    {
        channelCount = resampledaudiosource.getChannelCount();
        int frames = resampledaudiosource.getBufferFrames();
        buffer = new float[channelCount][frames];
        sourceBuffer = resampledaudiosource.scratch;
    }

    public void copyTo(float out[][], int count)
    {
        // In the reset state, each of out.length rows, not channelCount rows, gets the same first
        // count values of sourceBuffer.
        if(reset)
        {
            float targets[][] = out;
            int j = 0;
            for(int l = out.length; j < l; j++)
            {
                float target[] = targets[j];
                System.arraycopy(sourceBuffer, 0, target, 0, count);
            }

        } else
        {
            // Otherwise channelCount rows are copied, so out needs at least that many rows, each
            // of length count or more.
            for(int k = 0; k < channelCount; k++)
            {
                float channel[] = buffer[k];
                System.arraycopy(channel, 0, out[k], 0, count);
            }

        }
    }


    public float[][] getBuffer()
    {
        // Null tells the caller that nothing has been accumulated since markReset.
        if(reset)
        {
            return null;
        } else
        {
            return buffer;
        }
    }

    public void markReset()
    {
        reset = true;
    }

    public void accumulate(float in[][], int count)
    {
        // The first block after a reset replaces the first count samples of each channel; samples
        // past count keep their older values.
        if(reset)
        {
            for(int ch = 0; ch < channelCount; ch++)
            {
                System.arraycopy(in[ch], 0, buffer[ch], 0, count);
            }

            reset = false;
        } else
        {
            for(int ch = 0; ch < channelCount; ch++)
            {
                float target[] = buffer[ch];
                float source[] = in[ch];
                for(int n = 0; n < count; n++)
                {
                    float current = target[n];
                    float added = source[n];
                    // Same-sign samples are combined as a+b-ab, or a+b+ab for negatives, which
                    // keeps inputs in [-1, 1] inside that range: 0.5 and 0.5 give 0.75, -0.5 and
                    // -0.5 give -0.75, and 1 and 0.3 give 1. Opposite signs or a zero are just
                    // added.
                    if(current > 0.0F && added > 0.0F)
                    {
                        target[n] = (current + added) - current * added;
                    } else
                    if(current < 0.0F && added < 0.0F)
                    {
                        target[n] = (current + added) + current * added;
                    } else
                    {
                        target[n] = current + added;
                    }
                }

            }

        }
    }

    public void accumulateScaled(float in[][], int count, float gain)
    {
        if(reset)
        {
            for(int ch = 0; ch < channelCount; ch++)
            {
                // Unit gain takes the plain copy; any other gain writes gain times each sample.
                if(gain == 1.0F)
                {
                    System.arraycopy(in[ch], 0, buffer[ch], 0, count);
                } else
                {
                    float target[] = buffer[ch];
                    float source[] = in[ch];
                    for(int n = 0; n < count; n++)
                    {
                        target[n] = gain * source[n];
                    }

                }
            }

            reset = false;
        } else
        {
            for(int ch = 0; ch < channelCount; ch++)
            {
                float target[] = buffer[ch];
                float source[] = in[ch];
                for(int n = 0; n < count; n++)
                {
                    float current = target[n];
                    // Gain is applied before the same-sign blend, so the blend sees the scaled
                    // sample; for example, gain 0.5 on 0.8 blends in 0.4.
                    float added = gain * source[n];
                    if(current > 0.0F && added > 0.0F)
                    {
                        target[n] = (current + added) - current * added;
                    } else
                    if(current < 0.0F && added < 0.0F)
                    {
                        target[n] = (current + added) + current * added;
                    } else
                    {
                        target[n] = current + added;
                    }
                }

            }

        }
    }

    public void accumulateRamp(float in[][], int count, float startGainLeft, float endGainLeft, float startGainRight, float endGainRight)
    {
        // Only rows 0 and 1 are used, so buffer and in need at least two channels, and any further
        // channels are left untouched.
        float outLeft[] = buffer[0];
        float inLeft[] = in[0];
        float outRight[] = buffer[1];
        float inRight[] = in[1];
        // Sample n gets gain start + step*n, so the last sample falls one step short of the end
        // gain: count 4 going from 0 to 1 gives 0, 0.25, 0.5, 0.75.
        float stepLeft = (endGainLeft - startGainLeft) / (float)count;
        float stepRight = (endGainRight - startGainRight) / (float)count;
        if(reset)
        {
            for(int n = 0; n < count; n++)
            {
                outLeft[n] = inLeft[n] * (startGainLeft + stepLeft * (float)n);
                outRight[n] = inRight[n] * (startGainRight + stepRight * (float)n);
            }

            reset = false;
        } else
        {
            for(int n = 0; n < count; n++)
            {
                float currentLeft = outLeft[n];
                float addedLeft = inLeft[n] * (startGainLeft + stepLeft * (float)n);
                if(currentLeft > 0.0F && addedLeft > 0.0F)
                {
                    outLeft[n] = (currentLeft + addedLeft) - currentLeft * addedLeft;
                } else
                if(currentLeft < 0.0F && addedLeft < 0.0F)
                {
                    outLeft[n] = (currentLeft + addedLeft) + currentLeft * addedLeft;
                } else
                {
                    outLeft[n] = currentLeft + addedLeft;
                }
                float currentRight = outRight[n];
                float addedRight = inRight[n] * (startGainRight + stepRight * (float)n);
                if(currentRight > 0.0F && addedRight > 0.0F)
                {
                    outRight[n] = (currentRight + addedRight) - currentRight * addedRight;
                } else
                if(currentRight < 0.0F && addedRight < 0.0F)
                {
                    outRight[n] = (currentRight + addedRight) + currentRight * addedRight;
                } else
                {
                    outRight[n] = currentRight + addedRight;
                }
            }

        }
    }
}
