package com.jalvilix.audio.efx.distortion;

import unnamed.MathTables;

/**
 * <b>Bender Distortion</b>
 * <br>Available parameters:<br>
 * <br>The first parameter is the gain which boosts the input signal.
 * <br>The second parameter lowers the output signal to prevent from clipping.
 * <br>The parameters third and forth are related to a parametric equalizer,
 * <br>which should define the tone of the effect according to the distortion intensity.<br>
 */

public class BenderDistortion extends AbstractDistortion
{
	public BenderDistortion()
	{
        super(20000);
       	displayName = "Bender Distortion";
    }

	@Override
    public void process( float[][] initialBuffers, float[][] resampledBuffers, int bufferSize)
	{
		// With maxDrive 20000, drive runs from 0.001 to 20.001.
		final float lvl = outputLevel, drive = (driveAmount + 1) / 1000F;
		// below a quarter period the drive is normalized by the table value at the drive
		final float multiplier = drive * (drive < 1.5707964F ? (1F / bendTable[(int)(1303.7972F * drive + 0.5F) & 0x1fff]) : 1F);
		// 1303.7972 × 2π ≈ 8192, matching the 0x1fff mask, so the index wraps once per 2π of
		// scaled input.
		final float factor = 1303.7972F;	// table size divided by 2 pi

		float dsp, out;
		int sample;
        for (float[] bufferarray : initialBuffers)	{
        	for (int v = 0; v < bufferSize; ++v) {
				dsp = (bufferarray[v] * multiplier);
				sample = (int) (dsp * factor);
				// The mask also wraps negative indices, since a two's complement int keeps its low
				// bits.
				out = bendTable[sample & 0x1fff];

				bufferarray[v] = out * lvl;
			}
		}
	    equalizer.process( initialBuffers, resampledBuffers, bufferSize);
  	}

public final static float[] bendTable			= MathTables.sinTable;

}
