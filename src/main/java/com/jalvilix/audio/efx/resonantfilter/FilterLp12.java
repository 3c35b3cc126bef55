/*
 * Configures the shared stereo filter effect with SpectralFilter mode 1 under its own name.
 */
package com.jalvilix.audio.efx.resonantfilter;

public class FilterLp12 extends StereoFilterA {

    public FilterLp12() {
        super();
        displayName = "LP Filter 12dB";

        setFilterType(1);
    }
}
