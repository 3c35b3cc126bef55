package unnamed;

/**
 * The effect view (effectView). ControlPanel2 reads no member of it in this commit.
 */
public class EffectView {
}
