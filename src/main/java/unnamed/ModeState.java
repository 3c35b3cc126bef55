package unnamed;

/** State of one mode button (modeStates). */
public class ModeState {
}
