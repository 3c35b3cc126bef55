/*
 * Voice renderer that delegates to a PatchController, which it also installs as the base class's
 * engine. applyGain, loadSample, configure and clearAll forward their work to that controller,
 * while setLooping adds an all-notes-off on the host's channel after the base handling.
 */
package unnamed;

public class SynthVoice3 extends AbstractRenderer
{
    public PatchController engine3;
    // The voice's parameters as the panel lists them (ControlPanel2.getParameters), like
    // ChannelGroupRenderer's and FxPattern's
    public Parameter[] parameters;
    
    public SynthVoice3(int midiKey, int midiVelocity, AudioSource audioSource, SampleBuffers buffers, SampleBuffers[] samples, Sequencer sequencer, SequencerBase sequencerBase)
    {
        super(sequencer, sequencerBase);
        engine3 = new PatchController(midiKey, midiVelocity, audioSource, samples, sequencer, sequencerBase);
        // TileGrid's record buffer, which NoteGridEditor's event buffers hide
        ((TileGrid) engine3).buffers = buffers;
        // The base class reaches the same controller through engine.
        engine = engine3;
        lastValue2 = 12;
        lastKey = 112;
    }
    
    @Override
    public void applyGain(float vol, int midiKey, int velocity, boolean mapIndex)
    {
        // The volume goes to the controller's settings and to the gain of every track's host
        // before update() runs; parameters are refreshed only when mapIndex is set.
        engine3.settings.setTempo(vol);
        ParamEffect[] list = engine3.tracks;
        for (int i = 0, len = list.length; i < len; i++)
        {
            list[i].host.gain = vol;
        }
        engine3.update();
        if (mapIndex)
        {
            engine3.refreshParameters(midiKey, velocity);
        }
    }
    
    @Override
    public void clearAll()
    {
        engine3.stopAll();
    }
    
    @Override
    public void loadSample(StreamCursor streamCursor, int midiKey, int velocity, boolean mapIndex, boolean volumeEnvelope, int portamento, int envelopeScale)
    {
        // See if the provided velocity is within this voice bounds, if not, ignore.
        if (velocity < this.lastValue)
        {
            // Cancel if the modes don't match.
            if (volumeEnvelope == engine3.envelopeEnabled)
            {
                // The host's audibility decides the fourth flag passed on; every other argument is
                // forwarded unchanged.
                if (this.config.isAudible(this.host))
                {
                    engine3.processEvents(streamCursor, midiKey, velocity, true, true, portamento, volumeEnvelope);
                }
                else
                {
                    engine3.processEvents(streamCursor, midiKey, velocity, false, true, portamento, volumeEnvelope);
                }
            }
        }
    }
    
    @Override
    public void configure(int midiChannel, int midiKey)
    {
        // The voice's step and lastValue become the velocity and fourth argument.
        int velocity = this.step;
        int a = this.lastValue;
        engine3.applyVoiceParams(midiChannel, midiKey, velocity, a);
    }
    
    @Override
    public void setLooping(boolean mapIndex)
    {
        super.setLooping(mapIndex);
        Sequencer host = this.host;
        // Every note sounding on the host's channel is stopped.
        host.sendAllNotesOff(host.channel);
    }
}
