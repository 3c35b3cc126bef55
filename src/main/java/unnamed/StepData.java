package unnamed;

public class StepData {
}
