/*
 * Tracks one envelope slot of an owning AudioSource at slotIndex. The active sample entry shapes
 * the EnvelopeSettings in state. A crossfade loads a new entry into state, keeps the previous
 * state in savedState and marks the entry pending. applyPending restores the previous sample and
 * state; takePending makes the pending entry active. commit and discard register state with the
 * owner and set flushed; detach removes it and clears flushed.
 */
package unnamed;

public class ViewStateHolder implements SampleSlotOwner {
    public AudioSource owner;
    public int slotIndex;
    public EnvelopeSettings state = new EnvelopeSettings();
    public SampleEntry activeSource;
    public SampleEntry pendingSource;
    public EnvelopeSettings savedState;
    public boolean flushed = false;

    public ViewStateHolder(AudioSource owner, int slotIndex) {
        this.owner = owner;
        this.slotIndex = slotIndex;
    }

    @Override
    public void bindSlot(SampleLoader sample, SampleEntry source) {
        EnvelopeSettings state = this.state;

        EnvelopeSettings oldState = new EnvelopeSettings();
        // A snapshot of every field is taken before applyRegion changes state, and afterwards all
        // fields are copied back from it.
        oldState.copyAllFields(state);

        VoiceSlot.applyRegion(state, sample);

        state.copyAllFields(oldState);
        this.activeSource = source;

        // A slot that was already registered with the owner is registered again with the new
        // source.
        if (this.flushed) {
            this.commit();
        }
    }

    @Override
    public SampleEntry getSlot() {
        return this.activeSource;
    }

    public void commit() {
        owner.addEnvelope(this.state, slotIndex);
        // commit also drops any pending entry; discard keeps it.
        this.pendingSource = null;
        this.flushed = true;
    }

    public void discard() {
        owner.addEnvelope(this.state, slotIndex);
        this.flushed = true;
    }

    public void applyPending() {
        // Nothing happens unless a crossfade left a pending entry.
        if (this.pendingSource == null) return;

        // With no active source to return to, the envelope is removed from the owner and the
        // samples are released.
        if (this.activeSource == null) {
            owner.removeEnvelope(this.state, slotIndex);
            this.release();
            return;
        }

        SamplePool.commitTempSamples();

        EnvelopeSettings state = this.state;
        SampleLoader oldSample;
        SampleEntry pending = this.pendingSource;
        SampleEntry active;
        // When the pending and active entries share a sampleId, the internal loader is used with
        // extra flags. Otherwise the standard loader runs.
        if (pending != null && (active = this.activeSource) != null && pending.sampleId.equals(active.sampleId)) {
            oldSample = SamplePool.loadSampleInternal(this, this.activeSource, false, false, true, null);
        } else {
            oldSample = SamplePool.loadSample(this, this.activeSource, false, null);
        }
        VoiceSlot.applyRegion(state, oldSample);

        // Restores the state captured by crossfadeTo or crossfadeReversedTo before the new region
        // was applied.
        this.state.copyAllFields(this.savedState);
        this.savedState = null;
        this.pendingSource = null;
    }

    public void takePending() {
        SampleEntry pendingSource = this.pendingSource;
        if (pendingSource == null) return;

        this.activeSource = pendingSource;
        this.pendingSource = null;

        // Temporary samples are cleared when the new sample is already loaded and committed
        // otherwise.
        if (SamplePool.isLoaded(pendingSource.sampleId)) {
            SamplePool.clearTempSamples();
        } else {
            SamplePool.commitTempSamples();
        }
    }

    public void copyFrom(ViewStateHolder viewStateHolder) {
        this.activeSource = viewStateHolder.activeSource;
        this.pendingSource = viewStateHolder.pendingSource;
        // savedState and flushed are not copied, and state gets the other holder's values, not its
        // instance.
        this.state.copyFrom(viewStateHolder.state);
    }

    public void detach() {
        AudioSource audioSource2 = this.owner;
        // The owner is null-checked, and flushed is cleared either way.
        if (audioSource2 != null) {
            audioSource2.removeEnvelope(this.state, this.slotIndex);
        }
        this.flushed = false;
    }

    public void switchTo(SampleEntry newEntry, ValueListener progressListener) {
        // The switch is immediate: no snapshot is saved, and no entry is left pending.
        SampleLoader sample = SamplePool.loadSample(this, newEntry, false, progressListener);
        VoiceSlot.applyRegion(this.state, sample);
        this.activeSource = newEntry;
    }

    public void crossfadeTo(SampleEntry newEntry, ProgressListener progressListener) {
        EnvelopeSettings state = this.state;

        EnvelopeSettings oldState = new EnvelopeSettings();
        oldState.copyAllFields(state);

        // The previous state is kept in savedState so applyPending can undo this change, or
        // takePending can keep it.
        SampleLoader sample = SamplePool.loadSample(this, newEntry, false, true, progressListener);
        VoiceSlot.applyRegion(state, sample);

        this.pendingSource = newEntry;
        this.savedState = oldState;
    }

    public void crossfadeReversedTo(SampleEntry newEntry, ProgressListener progressListener) {
        EnvelopeSettings state = this.state;

        EnvelopeSettings oldState = new EnvelopeSettings();
        oldState.copyAllFields(state);

        // Same as crossfadeTo except for the first boolean passed to loadSample, which is true
        // here.
        SampleLoader sample = SamplePool.loadSample(this, newEntry, true, true, progressListener);
        VoiceSlot.applyRegion(state, sample);

        this.pendingSource = newEntry;
        this.savedState = oldState;
    }

    public void replaceSource(SampleEntry newEntry) {
        SampleLoader sample = SamplePool.loadSample(this, newEntry, false, null);
        VoiceSlot.applyRegion(this.state, sample);
        this.activeSource = newEntry;
    }

    public void release() {
        SamplePool.releaseOwner(this);
        // The sample reference is cleared after the pool lets go of this owner.
        this.state.sampleRef = null;
    }
}
