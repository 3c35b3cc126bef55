/*
 * Both fields refer to the one ParamIdTable.insFxTypeIds array, so drum and synth channels share
 * the slot ids and a change through one is seen through the other.
 */
package unnamed;

/**
 * The parameter ids under which the mixer page writes the effect type of a channel's insert slot
 * (slot 0, 1, 2): the "INS FX - Type" ids, the same on drum (sample) and synth channels.
 */
public class EffectTargets {
    public static final int[] drumTargets = ParamIdTable.insFxTypeIds;
    public static final int[] synthTargets = ParamIdTable.insFxTypeIds;
}
