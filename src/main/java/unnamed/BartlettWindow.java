/*
 * Gives triangular window weights for an i-point window; for example, i=5 gives 0, 0.5, 1, 0.5, 0
 * for j=0..4.
 */
package unnamed;

public class BartlettWindow extends WindowFunction
{

    @Override
    public float value(int i, int j)
    {
        float f = i - 1;
        float f1 = f / 2.0F;
        return 2.0F / f * (f1 - Math.abs((float)j - f1));
    }

    @Override
    public String toString()
    {
        return "Bartlett Window";
    }
}
