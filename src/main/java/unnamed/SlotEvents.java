package unnamed;

public class SlotEvents {
}
