/*
 * Configures the parent vocoder with eight frequencies, from 246 up to 5248, and a display name.
 */
package com.jalvilix.audio.efx.vocoder;

public class Vocoder4 extends Vocoder {

	public Vocoder4() {

		super(
				246.0f,
				492.0f,
				984.0f,
				1312.0f,
				1968.0f,
				2624.0f,
				3963.0f,
				5248.0f
		);

		displayName = "Vocoder D (8-Band)";

	}
}
