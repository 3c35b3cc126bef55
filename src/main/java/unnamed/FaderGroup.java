package unnamed;

/** A group of faders (mainFaders, auxFaders). */
public class FaderGroup {
}
