package unnamed;

import android.view.animation.Interpolator;

/**
 * Base class for discrete piecewise-linear interpolator implementations.
 *
 * This implementation divides the domain into equal-width segments, and applies
 * linear interpolation within each segment using provided sample values.
 *
 * Args:
 *   samples: The sampled y-values representing the piecewise curve.
 */
public abstract class PiecewiseInterpolator implements Interpolator {

    /** The sampled y-values representing the piecewise curve. */
    public final float[] samples;

    /** The width of individual domain segments. */
    public final float segmentWidth;

    /**
     * Constructs a new PiecewiseInterpolator with the provided samples.
     */
    public PiecewiseInterpolator(float[] samples) {
        this.samples = samples;
        // Needs at least two samples. Five samples give segments 0.25 wide.
        this.segmentWidth = 1.0f / (samples.length - 1);
    }

    @Override
    public float getInterpolation(float value) {
        // Inputs at or beyond either end return exactly 0 or 1, whatever the first and last
        // samples are.
        if (value >= 1.0f) {
            return 1.0f;
        }

        if (value <= 0.0f) {
            return 0.0f;
        }

        float[] samplesArr = this.samples;
        int maxIndex = samplesArr.length - 2;
        // The min keeps segmentIndex + 1 in bounds. With five samples, 0.6 gives segment 2,
        // fraction 0.4, and a result 40% of the way from sample 2 to sample 3.
        int segmentIndex = Math.min((int)(value * (samplesArr.length - 1)), maxIndex);

        float lowerBound = segmentIndex * this.segmentWidth;
        float delta = value - lowerBound;
        float internalValue = delta / this.segmentWidth;
        float segmentStart = samplesArr[segmentIndex];
        float segmentEnd = samplesArr[segmentIndex + 1];

        return segmentStart + internalValue * (segmentEnd - segmentStart);
    }
}
