/*
 * Configures the shared stereo filter effect with SpectralFilter mode 2 under its own name.
 */
package com.jalvilix.audio.efx.resonantfilter;

public class FilterHp12 extends StereoFilterA {

    public FilterHp12() {
        super();
        displayName = "HP Filter 12dB";

        setFilterType(2);
    }
}
