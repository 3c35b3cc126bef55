/*
 * Configures the shared stereo filter effect with SpectralFilter mode 6 under its own name.
 */
package com.jalvilix.audio.efx.resonantfilter;

public class FilterHp24 extends StereoFilterA {

    public FilterHp24() {
        super();
        displayName = "HP Filter 24dB";

        setFilterType(6);
    }
}
