package unnamed;

public class ControlSet {
}
