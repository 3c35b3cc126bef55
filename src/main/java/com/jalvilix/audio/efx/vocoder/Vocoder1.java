/*
 * Vocoder with band cutoffs from 180 to 6000, each about 1.6 to 1.7 times the last.
 */
package com.jalvilix.audio.efx.vocoder;

public class Vocoder1 extends Vocoder
{
	public Vocoder1()
	{
		super(180.0f, 300.0f, 500.0f, 800.0f,
			1300.0f, 2200.0f, 3600.0f, 6000.0f);
		displayName = "Vocoder A (8-Band)";
	}
}
