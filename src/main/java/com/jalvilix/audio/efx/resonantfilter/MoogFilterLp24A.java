/*
 * Configures the shared stereo filter effect with SpectralFilter mode 7 under its own name.
 */
package com.jalvilix.audio.efx.resonantfilter;

public class MoogFilterLp24A extends StereoFilterA {

    public MoogFilterLp24A() {
        super();
        displayName = "Moog LP Filter 24dB";

        setFilterType(7);
    }
}
