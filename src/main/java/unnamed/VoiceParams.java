package unnamed;

/**
 * One strip of a voice's parameter views on the panel (key slots, filter, meter and aux rows).
 * Every use in the panels ends before a member of it is read, so it declares none.
 */
public class VoiceParams {
}
