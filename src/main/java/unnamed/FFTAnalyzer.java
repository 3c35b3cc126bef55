package unnamed;

public class FFTAnalyzer {
}
