package unnamed;

public class SlotView {
}
