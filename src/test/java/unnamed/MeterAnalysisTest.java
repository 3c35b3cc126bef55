/*
 * Feeds a 1 kHz sine sampled at 48 kHz to a VectorScope and to an FFTAnalyzer. The scope must
 * report a correlation of 1 for identical channels and -1 for inverted ones. The spectrum's
 * loudest band must hold 1 kHz. Each analyzer is used as write, then process, and the spectrum
 * also needs prepare before its bands are read.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The meter strip's analysis: the phase scope's correlation and the spectrum's bands.
 */
public class MeterAnalysisTest {

    @Test
    public void correlationAndSpectrumFollowTheSignal() {
        float[] left = new float[1024];
        float[] inverted = new float[1024];
        for (int i = 0; i < left.length; i++) {
            // 1024 samples at 48 kHz cover 1024 × 1000 / 48000 ≈ 21.3 periods of the sine.
            left[i] = (float) Math.sin(2 * Math.PI * 1000 * i / 48000.0);
            inverted[i] = -left[i];
        }

        VectorScope scope = new VectorScope();
        scope.write(new float[][] {left, left}, 1024);
        assertTrue(scope.hasData());
        scope.process();
        // Identical channels correlate fully; process also consumes the written data, so hasData
        // turns false.
        assertEquals(1f, scope.correlation, 1e-4f);
        assertFalse(scope.hasData());
        scope.write(new float[][] {left, inverted}, 1024);
        scope.process();
        // Negating one channel flips the correlation to -1.
        assertEquals(-1f, scope.correlation, 1e-4f);

        FFTAnalyzer spectrum = new FFTAnalyzer(48000);
        spectrum.write(new float[][] {left, left}, 1024);
        spectrum.process();
        spectrum.prepare(32);
        float[] bands = spectrum.getBands(0, 32);
        int peak = 0;
        for (int b = 1; b < bands.length; b++) {
            if (bands[b] > bands[peak]) peak = b;
        }
        // the loudest band is the one holding 1 kHz, near full scale
        float hz = spectrum.bins[0].getBandFrequency(peak * spectrum.bins[0].getBandCount() / 32);
        assertTrue("peak at " + hz + " Hz", hz > 700 && hz < 1400);
        assertTrue(bands[peak] > 0.8f);
    }
}
