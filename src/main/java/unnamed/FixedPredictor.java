/*
 * Rebuilds samples from residuals with fixed polynomial predictors of order 0 to 4, writing count
 * samples into out starting at offset. For order n, the n samples just before offset must already
 * hold earlier output, because each step reads back that far. Any other order leaves out
 * untouched.
 */
package unnamed;

public abstract class FixedPredictor {
  public static void applyFixedPredictor(int[] residual, int count, int order,
      int[] out, int offset) {
    int pos;
    int n = 0;
    if (order != 0) {
      if (order == 1) {
        while (n < count) {
          pos = n + offset;
          // Example: previous sample 10 and residual 2 give 12.
          out[pos] = residual[n] + out[pos - 1];
          n++;
        }
      } else if (order == 2) {
        while (n < count) {
          pos = n + offset;
          // r + 2*x[-1] - x[-2], with the doubling done as a shift.
          out[pos] = (residual[n] + (out[pos - 1] << 1)) - out[pos - 2];
          n++;
        }
      } else if (order != 3) {
        if (order == 4) {
          for (n = 0; n < count; n++) {
            pos = n + offset;
            // Builds r + 4*x[-1] + 4*x[-3] - 6*x[-2], since (b<<2)+(b<<1) is 6b; the next line
            // subtracts x[-4].
            out[pos] = (residual[n] + ((out[pos - 1] + out[pos - 3]) << 2)) - ((out[pos
                - 2]
                << 2) + (out[pos - 2] << 1));
            out[pos] = out[pos] - out[pos - 4];
          }
        }
      } else {
        while (n < count) {
          pos = n + offset;
          int delta = out[pos - 1] - out[pos - 2];
          // (delta<<1)+delta is 3*delta, giving r + 3*(x[-1] - x[-2]) + x[-3].
          out[pos] = (residual[n] + ((delta << 1) + delta)) + out[pos - 3];
          n++;
        }
      }
    } else {
      for (n = 0; n < count; n++) {
        out[n + offset] = residual[n];
      }
    }
  }
}
