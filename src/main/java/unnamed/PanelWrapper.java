package unnamed;

public class PanelWrapper {
}
