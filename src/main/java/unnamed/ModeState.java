package unnamed;

/**
 * State of one mode button (modeStates). ControlPanel2 only declares it; nothing in this commit
 * reads or sets one.
 */
public class ModeState {
}
