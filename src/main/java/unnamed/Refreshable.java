/*
 * Views the screens reset on handover; applySkin is optional and does nothing unless overridden.
 */
package unnamed;

/**
 * A view that the screens refresh when they take it over or let it go (BaseScreen.notifyView):
 * it drops the popup or tooltip it showed on the previous screen.
 */
public interface Refreshable {

    void refresh();

    /**
     * Applies the skin sizes again; views without a skin helper have nothing to do.
     */
    default void applySkin() {
    }
}
