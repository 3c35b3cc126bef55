/*
 * Vocoder with band cutoffs from 300 to 3360, alternating steps of about 1.4 and 1.43.
 */
package com.jalvilix.audio.efx.vocoder;

public class Vocoder3 extends Vocoder
{
	public Vocoder3()
	{
		super(300.0f, 420.0f, 600.0f, 840.0f,
			1200.0f, 1680.0f, 2400.0f, 3360.0f);
		displayName = "Vocoder C (8-Band)";
	}
}
