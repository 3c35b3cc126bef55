/*
 * Holds a track's Pattern objects in one public array, with no logic.
 */
package unnamed;

/**
 * The patterns of a sequencer's track.
 */
public class PatternSet {

    public Pattern[] patterns;
}
