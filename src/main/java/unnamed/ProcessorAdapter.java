/*
 * Adapts a ControlPanel2 host to ValueProvider. Each call reads or updates the host's audioTracks
 * and synthTracks sequencer arrays, and the active state follows the host's play state.
 */
package unnamed;

public class ProcessorAdapter extends ValueProvider
{
    public ControlPanel2 host;
    
    public ProcessorAdapter(final ControlPanel2 controlPanel2)
    {
        this.host = controlPanel2;
    }
    
    @Override
    public byte getValue(final int i, final TrackBase trackBase, final int port)
    {
        // The port indexes audioTracks for TrackStateBase tracks and synthTracks for
        // NoteGridEditor tracks; any other track type returns -128.
        if (trackBase instanceof TrackStateBase)
            return this.host.readUnitByte(i, trackBase, this.host.audioTracks[port]);
        else if (trackBase instanceof NoteGridEditor)
            return this.host.readUnitByte(i, trackBase, this.host.synthTracks[port]);
        return -128;
    }
    
    @Override
    public boolean isActive()
    {
        return this.host.isPlaying();
    }
    
    /**
     * Builds a fresh array on each call; every sequencer's pattern must be a ChannelSection or
     * the cast throws ClassCastException.
     */
    @Override
    public TrackStateBase[] getTracks()
    {
        final Sequencer[] sequencers = this.host.audioTracks;
        final int length = sequencers.length;
        final TrackStateBase[] array = new TrackStateBase[length];
        for (int i = 0; i < length; ++i)
            array[i] = ((ChannelSection)
                    sequencers[i].pattern).module;
        return array;
    }
    
    @Override
    public NoteGridEditor[] getGrids()
    {
        final Sequencer[] sequencers = this.host.synthTracks;
        final int length = sequencers.length;
        final NoteGridEditor[] array = new NoteGridEditor[length];
        // As in getTracks, each pattern must be a SynthVoice3, and its engine3 fills the slot.
        for (int i = 0; i < length; ++i)
            array[i] = ((SynthVoice3)
                    sequencers[i].pattern).engine3;
        return array;
    }
    
    @Override
    public void updateSecondaryProgress(final int first, final int second)
    {
        // A non-negative first wins and passes 0; second is used, with 1, only when first is
        // negative; if both are negative nothing happens.
        if (first >= 0)
            this.host.selectTrackSlot(first, 0);
        else if (second >= 0)
            this.host.selectTrackSlot(second, 1);
    }
}
