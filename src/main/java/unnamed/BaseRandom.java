package unnamed;

/**
 * A source of random numbers.
 */
public abstract class BaseRandom {

    /** A random int from 0 to bound - 1. */
    public abstract int nextInt2(int bound);
}
