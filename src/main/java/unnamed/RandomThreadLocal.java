/*
 * Gives each thread its own lazily created Random, so threads never share one.
 */
package unnamed;

import java.util.Random;

/**
 * One Random per thread.
 */
public class RandomThreadLocal extends ThreadLocal<Random> {

    @Override
    protected Random initialValue() {
        return new Random();
    }
}
