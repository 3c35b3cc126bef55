/*
 * Computes a Gaussian window, exp(-0.5 * ((i - (N-1)/2) / (sigma*(N-1)/2))^2), which peaks at 1 at
 * the centre sample; the default sigma is 0.25.
 */
package unnamed;

public class GaussWindow extends WindowFunction{
    public double  m_sigma;

    public GaussWindow (double sigma) {
        // values outside [0, 0.5] leave sigma unset
        if (!(sigma < 0.0) && !(sigma > 0.5)) {
            m_sigma = sigma;
        }
    }

    public GaussWindow () {
        this(0.25);
    }

    @Override
    public float value (int n_samples, int i) {
        // For example, with N=5 and sigma 0.25 the centre is 2 and the scale is 0.5: i=2 gives 1,
        // and i=3 gives exp(-2), about 0.135. An n_samples of 1 makes this 0/0, which is NaN.
        return (float) WindowFunction.pow (Math.E, -0.5 * WindowFunction.pow ((i - (n_samples - 1) / (double) 2) /
                (m_sigma * (n_samples - 1) / (double) 2), 2));
    }

    @Override
    public String toString () {
        return "Gauss Window";
    }
}
