package unnamed;

    /**
     * Callback pair told when a MidiOutputBase is added or removed.
     */
    public interface ProcessorListener {
        void onAdded(MidiOutputBase trgProcessor);
        void onRemoved(MidiOutputBase trgProcessor);
    }
