/*
 * Drives three optional indicator views through their activated state. Any light may be left null,
 * and its setter then does nothing.
 */
package unnamed;

import android.view.View;

/**
 * The latch, sustain and parameter lights.
 */
public class StatusLights {

    public View latchLight;
    public View sustainLight;
    public View paramLight;

    public void setLatched(boolean latched) {
        // The null check lets callers report a state whether or not this light was ever assigned.
        if (latchLight != null) {
            latchLight.setActivated(latched);
        }
    }

    public void setParamActive(boolean active) {
        if (paramLight != null) {
            paramLight.setActivated(active);
        }
    }

    public void setSustained(boolean sustained) {
        if (sustainLight != null) {
            sustainLight.setActivated(sustained);
        }
    }
}
