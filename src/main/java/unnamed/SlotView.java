package unnamed;

/**
 * A slot view (slotViews). ControlPanel2 reads no member of it in this commit.
 */
public class SlotView {
}
