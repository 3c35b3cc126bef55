/*
 * Owner of one sample slot, which SampleCollector reads through getSlot, skipping null.
 */
package unnamed;

/**
 * Holds the sample slot of a voice or view: which sample is bound to it and its parameters.
 */
public interface SampleSlotOwner {
    /** Binds a loaded sample and the entry it came from. */
    void bindSlot(SampleLoader sample, SampleEntry source);

    SampleEntry getSlot();
}
