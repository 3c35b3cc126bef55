/*
 * Vocoder with band cutoffs from 200 to 3400, each about 1.5 times the last.
 */
package com.jalvilix.audio.efx.vocoder;

public class Vocoder2 extends Vocoder
{
	public Vocoder2()
	{
		super(200.0f, 300.0f, 450.0f, 675.0f,
			1000.0f, 1500.0f, 2200.0f, 3400.0f);
		displayName = "Vocoder B (8-Band)";
	}
}
