/*
 * Keeps child overlays in one public list shown together; remove, size, get and clear act directly
 * on that list, so callers touching the list change the group as well.
 */
package unnamed;

import java.util.ArrayList;

/**
 * Several popups shown at once.
 */
public class OverlayGroup extends Overlay {

    public final ArrayList<Overlay> overlays = new ArrayList<>();

    public void remove(Overlay overlay) {
        overlays.remove(overlay);
    }

    public int size() {
        return overlays.size();
    }

    public Overlay get(int index) {
        return overlays.get(index);
    }

    public void clear() {
        overlays.clear();
    }
}
