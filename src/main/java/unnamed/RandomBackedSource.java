/*
 * Implements BaseRandom.nextInt2 by delegating to the Random a subclass supplies.
 */
package unnamed;

import java.util.Random;

public abstract class RandomBackedSource extends BaseRandom {
    public abstract Random getRandom();

    @Override
    public int nextInt2(int bound) {
        // Random.nextInt throws IllegalArgumentException when bound is not positive.
        return getRandom().nextInt(bound);
    }
}
