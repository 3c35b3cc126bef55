/*
 * Window function whose weight is 1 for every sample and window size, so signals pass unchanged.
 */
package unnamed;

public class RectangularWindow
    extends WindowFunction
{
    @Override
    public float value( final int n, 
            final int windowSize )
    {
        return 1f;
    }

    @Override
    public String toString()
    {
        return "Rectangular Window";
    }
}
