package unnamed;

/**
 * Per-receiver parameter state of a MidiInputReceiver. The receiver keeps its RPN/NRPN selection
 * in its own fields, so nothing is held here yet.
 */
public class MidiParamState {
}
