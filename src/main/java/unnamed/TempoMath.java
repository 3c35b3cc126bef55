package unnamed;

public class TempoMath {
}
