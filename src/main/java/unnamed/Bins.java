/*
 * Computes bin magnitudes for one block with an in-place radix-2 FFT. The constructor checks the
 * size and builds a bit-reversal table once. forward() then writes the windowed samples into
 * bit-reversed slots, runs the butterfly stages over the shared real and imag arrays, stores the
 * magnitudes in the inherited spectrum array and calls update(). real and imag are reused by every
 * call, so they hold only the latest block.
 */
package unnamed;

/**
 * FFT of one block of timeSize samples (a power of two): forward windows the block, transforms it
 * and keeps the magnitude of every bin, then updates the log bands.
 */
public class Bins extends Filter {

    public WindowFunction window = DEFAULT_WINDOW;
    public final float[] real;
    public final float[] imag;
    public final int[] reversed;

    public Bins(int timeSize, int sampleRate) {
        super(timeSize, sampleRate);
        // n & (n - 1) clears the lowest set bit, so it is zero only for a single set bit: 16 & 15
        // = 0 passes, 12 & 11 = 8 is rejected.
        if ((timeSize & (timeSize - 1)) != 0) {
            throw new IllegalArgumentException("FFT size must be a power of two: " + timeSize);
        }
        real = new float[timeSize];
        imag = new float[timeSize];
        reversed = new int[timeSize];
        int bits = Integer.numberOfTrailingZeros(timeSize);
        for (int i = 0; i < timeSize; i++) {
            // bits is log2 of the size; shifting the full 32-bit reversal down keeps only those
            // bits. For size 8, bits = 3 and index 1 maps to 4, index 3 to 6.
            reversed[i] = Integer.reverse(i) >>> (32 - bits);
        }
    }

    public void setWindow(WindowFunction window) {
        this.window = window;
    }

    public void forward(float[] samples) {
        int n = timeSize;
        for (int i = 0; i < n; i++) {
            // bit-reversed order for the in-place butterflies
            real[reversed[i]] = samples[i] * window.value(n, i);
            imag[reversed[i]] = 0f;
        }
        for (int size = 2; size <= n; size <<= 1) {
            int half = size / 2;
            // The twiddle for pair k in a stage is e^(-2*pi*i*k/size); cos and sin are computed
            // once per k and shared by every butterfly of that stage.
            double angle = -2 * Math.PI / size;
            for (int k = 0; k < half; k++) {
                float wr = (float) Math.cos(angle * k);
                float wi = (float) Math.sin(angle * k);
                for (int start = k; start < n; start += size) {
                    int match = start + half;
                    float tr = wr * real[match] - wi * imag[match];
                    float ti = wr * imag[match] + wi * real[match];
                    real[match] = real[start] - tr;
                    imag[match] = imag[start] - ti;
                    real[start] += tr;
                    imag[start] += ti;
                }
            }
        }
        // Each magnitude is sqrt(re^2 + im^2) of the finished transform, e.g. re 3 and im 4 give
        // 5.
        for (int i = 0; i < spectrum.length; i++) {
            spectrum[i] = (float) Math.sqrt(real[i] * real[i] + imag[i] * imag[i]);
        }
        update();
    }
}
