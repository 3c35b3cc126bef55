package com.jalvilix.audio.efx.distortion;

/**
 * <b>Harmonic Distortion</b>
 * <br>Available parameters:<br>
 * <br>The first parameter is the gain which boosts the input signal.
 * <br>The second parameter lowers the output signal to prevent from clipping.
 * <br>The parameters third and forth are related to a parametric equalizer,
 * <br>which should define the tone of the effect according to the distortion intensity.
 * <br>This class applies the algebraic function
 * <br>y = 1.1*x - 0.2*x^3
 * <br>to the input after being driven, clipped at |x| = 1.25.<br>
 */

public class HarmonicDistortion extends AbstractDistortion
{
	public HarmonicDistortion()
	{
        super(40);
       	displayName = "Distortion";
    }

	@Override
    public void process( float[][] initialBuffers, float[][] resampledBuffers, int bufferSize)
	{
		// With maxDrive 40, drive runs from 1 to 41.
		final float lvl = outputLevel, drive = driveAmount + 1;

		for (float[] bufferarray : initialBuffers)	{
			float dsp, out;
			for (int v = 0; v < bufferSize; ++v) {
				dsp = (bufferarray[v] * drive);				// boost by the drive
				// The polynomial still rises at 1.25, since its peak is near 1.354, so holding the
				// edge value keeps the curve continuous and monotonic. E.g. 0.5 maps to 0.525.
				if (dsp <= -1.25F) {
					out = -0.984375F;						// value of the polynomial at -1.25
				}
				else if (dsp >= 1.25F) {
					out = 0.984375F;						// value of the polynomial at 1.25
				}
				else {
					out = (1.1F * dsp - 0.2F * dsp * dsp * dsp);
				}

				bufferarray[v] = out * lvl;
			}
		}

		equalizer.process( initialBuffers, resampledBuffers, bufferSize);
  	}
}
