/*
 * Configures the shared stereo filter effect with SpectralFilter mode 5 under its own name.
 */
package com.jalvilix.audio.efx.resonantfilter;

public class FilterLp24 extends StereoFilterA {

    public FilterLp24() {
        super();
        displayName = "LP Filter 24dB";

        setFilterType(5);
    }
}
