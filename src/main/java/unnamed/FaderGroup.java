package unnamed;

/**
 * A group of faders (mainFaders, auxFaders). ControlPanel2 only declares it; nothing in this commit
 * reads or sets one.
 */
public class FaderGroup {
}
