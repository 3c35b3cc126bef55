package unnamed;

public class TimedBinding {
}
