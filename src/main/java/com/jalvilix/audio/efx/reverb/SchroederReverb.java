/*
 * Reverb with a time range of 2000, so Time setting 50 maps to 1000 ms.
 */
package com.jalvilix.audio.efx.reverb;

public class SchroederReverb extends AbstractSchroederReverb
{
	public SchroederReverb()
	{
		super(2000);

		displayName = "Reverb";
	}
}
