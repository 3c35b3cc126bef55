package unnamed;

public class EffectView {
}
