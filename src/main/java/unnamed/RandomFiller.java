/*
 * Fills the first length entries of a buffer with uniform noise in [-1, 1); onUpdate does nothing.
 */
package unnamed;

import java.util.Random;

public class RandomFiller {
	public static final Random random = new Random(System.currentTimeMillis());

	public void fillRandom(float[] buffer, int length) {
		for (int i = 0; i < length; i++) {
			buffer[i] = random.nextFloat() * 2 - 1;
		}
	}

	public void onUpdate(ResampledAudioSource engine) {
	}
}
