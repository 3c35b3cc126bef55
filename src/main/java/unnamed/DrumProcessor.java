package unnamed;

public class DrumProcessor {
}
