/*
 * Configures the shared stereo filter effect with SpectralFilter mode 3 and a Bandw label on the
 * second knob.
 */
package com.jalvilix.audio.efx.resonantfilter;

public class FilterBp12 extends StereoFilterA {

    public FilterBp12() {
        super();
        displayName = "BP Filter 12dB";

        secondLabel = "Bandw";
        secondShortLabel = "Bandw";

        setFilterType(3);
    }
}
