package unnamed;

public class SynthProcessor {
}
