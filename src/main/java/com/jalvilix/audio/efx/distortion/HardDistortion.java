package com.jalvilix.audio.efx.distortion;

/**
 * <b>Raw Distortion</b>
 * <br>Available parameters:<br>
 * <br>The first parameter is the gain which boosts the input signal.
 * <br>The second parameter lowers the output signal to prevent from clipping.
 * <br>The parameters third and forth are related to a parametric equalizer,
 * <br>which should define the tone of the effect according to the distortion intensity.<br>
 */

public class HardDistortion extends AbstractDistortion
{
	public HardDistortion()
	{
        super(40);
       	displayName = "Raw Distortion";
    }

	@Override
    public void process( float[][] initialBuffers, float[][] resampledBuffers, int bufferSize)
	{
		// With maxDrive 40, drive runs from 1 to 41. At 41 an input of 0.05 becomes 2.05 and is
		// clipped to 0.99.
		final float lvl = outputLevel, drive = driveAmount + 1;

		for (float[] bufferarray : initialBuffers)	{
			float dsp, out;
			for (int v = 0; v < bufferSize; ++v) {
				dsp = (bufferarray[v] * drive);				// boost by the drive, then hard clip
				// The clip level stays just below full scale before outputLevel is applied.
				if (dsp < -0.99F) {
					out = -0.99F;
				}
				else if (dsp > 0.99F) {
					out = 0.99F;
				}
				else {
					out = dsp;
				}
				bufferarray[v] = out * lvl;
			}
		}

		equalizer.process( initialBuffers, resampledBuffers, bufferSize);
  	}
}
