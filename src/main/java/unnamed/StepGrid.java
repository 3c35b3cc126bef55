package unnamed;

public class StepGrid {
}
