/*
 * Configures the shared stereo filter effect with SpectralFilter mode 4 and a Bandw label on the
 * second knob.
 */
package com.jalvilix.audio.efx.resonantfilter;

public class FilterNp12 extends StereoFilterA {

    public FilterNp12() {
        super();
        displayName = "Notch Filter 12dB";

        secondLabel = "Bandw";
        secondShortLabel = "Bandw";

        setFilterType(4);
    }
}
