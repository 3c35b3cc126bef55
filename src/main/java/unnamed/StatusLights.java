package unnamed;

import android.view.View;

/**
 * The latch and sustain lights.
 */
public class StatusLights {

    public View latchLight;
    public View sustainLight;

    public void setLatched(boolean latched) {
        if (latchLight != null) {
            latchLight.setActivated(latched);
        }
    }

    public void setSustained(boolean sustained) {
        if (sustainLight != null) {
            sustainLight.setActivated(sustained);
        }
    }
}
