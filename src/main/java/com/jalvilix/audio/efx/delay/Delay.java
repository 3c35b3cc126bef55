/*
 * Plain stereo feedback delay with a 1000 ms buffer and the shared processing.
 */
package com.jalvilix.audio.efx.delay;

public class Delay extends AbstractDelay {

	public Delay() {
		super(1000);
		displayName = "Delay";
	}
}
