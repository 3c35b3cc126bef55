package unnamed;

public class SwitchView {
}
