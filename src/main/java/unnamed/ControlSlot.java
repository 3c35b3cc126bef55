package unnamed;

public class ControlSlot {
}
