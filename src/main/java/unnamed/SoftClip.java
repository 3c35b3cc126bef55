/*
 * Mixes two signed samples. When both share a sign, the sum is reduced by their product, e.g. 0.5
 * and 0.5 give 0.75; opposite signs add plainly.
 */
package unnamed;

public abstract class SoftClip
{
    public static final float softMix( float x, float y )
    {
        if ( (x > 0.0f) && (y > 0.0f) )
        {
            return x + y - x * y;
        }
        else if
            ( (x < 0.0f) && (y < 0.0f) )
        {
            return x + y + x * y;
        }
        return x + y;
    }

    public static final float saturatedMix( float x, float y )
    {
        float sum;
        if ( (x > 0.0f) && (y > 0.0f) )
        {
            sum = x + y - x * y;
        }
        else if
            ( (x < 0.0f) && (y < 0.0f) )
        {
            sum = x + y + x * y;
        }
        else
        {
            sum = x + y;
        }
        // The clamp value equals the cubic at 1.25, 1.375 minus 0.390625, so the output is
        // continuous there.
        if ( sum <= -1.25f )
        {
            return -cachedDelay;
        }
        if ( sum >= 1.25f )
        {
            return cachedDelay;
        }
        return 1.1f * sum - 0.2f * sum * sum * sum;
    }

    private static final float cachedDelay = 0.984375f;
}
