/*
 * Configures the shared stereo filter effect with SpectralFilter mode 8 under its own name.
 */
package com.jalvilix.audio.efx.resonantfilter;

public class MoogFilterHp24A extends StereoFilterA {

    public MoogFilterHp24A() {
        super();
        displayName = "Moog HP Filter 24dB";

        setFilterType(8);
    }
}
