/*
 * Larger reverb with a time range of 5000, so Time setting 50 maps to 2500 ms.
 */
package com.jalvilix.audio.efx.reverb;

public class SchroederReverbLarge extends AbstractSchroederReverb
{
	public SchroederReverbLarge()
	{
		super(5000);

		displayName = "Reverb (X-Large)";
	}
}
