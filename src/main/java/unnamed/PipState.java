/*
 * Captures two picture-in-picture flags, reading each one from the platform state only on Android
 * versions that offer it.
 */
package unnamed;

import android.app.PictureInPictureUiState;
import android.os.Build;
import kotlin.jvm.internal.DefaultConstructorMarker;

public final class PipState {
    public final boolean isStashed;
    public final boolean isTransitioningToPip;

    public PipState(boolean flag1, boolean flag2) {
        this.isStashed = flag1;
        this.isTransitioningToPip = flag2;
    }

    /**
     * A single shared Companion instance exposes fromUiState.
     */
    public static final Companion companion = new Companion((DefaultConstructorMarker) null);
    public static final class Companion {
        public Companion() {
        }

        public Companion(DefaultConstructorMarker constructorMarker) {
            this();
        }

        public final PipState fromUiState(PictureInPictureUiState state) {
            PipState pipState;
            // From API 35 both flags are read. From API 31 only the stashed flag is read, and
            // transitioning is false. Below 31 the state is not read and both flags are false.
            if (Build.VERSION.SDK_INT >= 35) {
                pipState = new PipState(state.isStashed(), state.isTransitioningToPip());
            } else if (Build.VERSION.SDK_INT >= 31) {
                pipState = new PipState(state.isStashed(), false);
            } else {
                pipState = new PipState(false, false);
            }

            return pipState;
        }
    }
}
