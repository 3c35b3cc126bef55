package unnamed;

/** A slot view (slotViews). */
public class SlotView {
}
