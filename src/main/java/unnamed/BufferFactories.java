/*
 * Static factories that each return a WaveTable from a FastMath builder called with 256. The
 * linear, cubic and sinc ones also pass 0.5f, while the plain and Hermite ones pass only the 256.
 */
package unnamed;

public abstract class BufferFactories {
    public static WaveTable createLinearBuffer() {
        return FastMath.createSplitFilter(256, 0.5f);
    }

    public static WaveTable createPlainBuffer() {
        return FastMath.createImpulse(256);
    }

    public static WaveTable createCubicBuffer() {
        return FastMath.createBandSplit(256, 0.5f);
    }

    public static WaveTable createSincBuffer() {
        return FastMath.createQuadFilter(256, 0.5f);
    }

    public static WaveTable createHermiteBuffer() {
        return FastMath.createCombFilter(256);
    }
}
