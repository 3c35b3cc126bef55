/*
 * Supplies a SampleEntry slot and binds a SampleLoader to a given slot.
 */
package unnamed;

public interface SlotProvider {
    SampleEntry getSlot();
    void bindSlot(SampleLoader loader, SampleEntry slot);
}
