/*
 * Mixes one audio block from the registered instruments, sources, sample players and effect chains
 * into the output's channel buffers. attachSource must run first, since it sizes the shared
 * scratch buffer that each stage clears, fills and then adds into the output. The registration
 * methods only append to lists that render walks in a fixed order. Events set by setSource reach
 * instruments by list position, which addInstrument stamps as the module's channel. Slot 0 of the
 * master mix bytes scales the whole sum after the master processors and before any preview is
 * added.
 */
package unnamed;

import java.util.ArrayList;

import com.jalvilix.audio.composer.SequencerEvent;

/**
 * The processor graph behind the output thread. Each block the thread hands over the events the
 * sequencer produced (setSource) and asks for the block (seek): the instruments and sources
 * render into their buffers, their insert processors run, the sends and master processors follow
 * and the sum lands in the output's channel buffers.
 */
public abstract class AudioOutputCore extends SequencerParamHolder {

    // The master mix parameters the song's output track (ParameterSet) loads and refreshes
    public static final int MIX_PARAM_COUNT = 12;
    public static final int MIX_STATIC_COUNT = 0;
    public final byte[] mixParams = new byte[MIX_PARAM_COUNT];
    public final byte[] mixStatic = new byte[MIX_STATIC_COUNT];
    {
        // Full master volume until a song sets its own
        mixParams[0] = 100;
    }

    /**
     * Set by attachSource; while it is null, seek renders nothing and isRunning is false.
     */
    public ResampledAudioSource output;
    /**
     * The current block's events; dispatchEvents reads elements 0 to size-1 and does nothing when
     * this is null.
     */
    public ObjectArrayList events;
    /**
     * List position is the event channel: addInstrument stamps each module with its index and
     * dispatchEvents looks instruments up by that number, so the order of additions fixes the
     * routing.
     */
    public final ArrayList<Instrument> instruments = new ArrayList<>();
    public final ArrayList<AudioModule> sources = new ArrayList<>();
    public final ArrayList<SampleAudioSource> samplePlayers = new ArrayList<>();
    public final ArrayList<EfxProvider> processors = new ArrayList<>();
    public final ArrayList<EfxProvider> sendProcessors = new ArrayList<>();
    public final ArrayList<EfxProvider> masterProcessors = new ArrayList<>();
    // The record track taps the master output
    public AudioOutputCore recordTap;
    /**
     * One array per output channel, bufferFrames long, reused by every stage of render; frames
     * must not exceed the length set at attach time.
     */
    public float[][] scratch;
    /**
     * Song time of the current block, set by seek and passed to every instrument, source and
     * sample player.
     */
    public long blockNanos;

    public abstract boolean isPlaying();

    @Override
    public void setParameter(int parameterID, byte value) {
        // parameterID indexes the array directly, so only IDs inside the array's length are valid
        // and any other throws ArrayIndexOutOfBoundsException; render reads slot 0 as the master
        // volume.
        mixParams[parameterID] = value;
    }

    @Override
    public void setStaticParameter(int parameterID, byte value) {
        mixStatic[parameterID] = value;
    }

    @Override
    public byte getLow(int parameterID) {
        return mixParams[parameterID];
    }

    @Override
    public byte getHigh(int parameterID) {
        return mixStatic[parameterID];
    }

    public abstract boolean isPaused();

    public boolean isRunning() {
        // True only while a source is attached and its running flag is set.
        return output != null && output.running;
    }

    public void stopPlayback() {
        if (output != null) {
            // Only pauses the attached source; the lists and mix parameters are kept.
            output.pause();
        }
    }

    public void attachSource(ResampledAudioSource source) {
        this.output = source;
        // Must come before the first render: scratch is sized from this source's channel count and
        // buffer length, and a later attach replaces it.
        this.scratch = new float[source.getChannelCount()][source.getBufferFrames()];
        // The sample and file browser previews play through this output
        Audio.PlaybackEngine.engine.init(source);
    }

    public void addInstrument(Instrument instrument) {
        // The channel dispatchEvents hands the module's events to; synth parts stamp their
        // events with channelId (NoteGridEditor), drum tracks with partIndex (NoteTrack)
        instrument.module.channelId = instruments.size();
        instrument.module.setPartIndex(instruments.size());
        instruments.add(instrument);
    }

    public void addSource(AudioModule source) {
        sources.add(source);
    }

    // Holders whose queued parameter events run at the start of each block (the master track's
    // sequencer engine)
    public final ArrayList<SequencerParamHolder> paramHolders = new ArrayList<>();

    /**
     * Overloaded by argument type: a SequencerParamHolder goes to paramHolders and an AudioModule
     * to sources, so the static type at the call picks the list.
     */
    public void addSource(SequencerParamHolder holder) {
        paramHolders.add(holder);
    }

    public void register(SampleAudioSource player) {
        samplePlayers.add(player);
    }

    public void addProcessor(EfxProvider processor) {
        processors.add(processor);
    }

    public void addProcessor(AudioOutputCore tap) {
        // Keeps a single tap; a second call replaces the first instead of adding to it.
        recordTap = tap;
    }

    public void addFxProcessor(EfxProvider processor) {
        sendProcessors.add(processor);
    }

    public void addMasterProcessor(EfxProvider processor) {
        masterProcessors.add(processor);
    }

    public int getSendEffectCount() {
        return sendProcessors.size();
    }

    public EfxProvider getSendEffectProvider(int index) {
        return sendProcessors.get(index);
    }

    public int getMasterEffectCount() {
        return masterProcessors.size();
    }

    public EfxProvider getMasterEffectProvider(int index) {
        return masterProcessors.get(index);
    }

    /** The instrument that serves as template for parts of kind index. */
    public Instrument getPartTemplate(int index) {
        return instruments.get(index);
    }

    public void setSource(ObjectArrayList events) {
        this.events = events;
    }

    /** Renders frames frames, spanning nanos of song time, into the output's channel buffers. */
    public void seek(int frames, long nanos) {
        // With no attached source there is nothing to render into, so the block is skipped and
        // blockNanos is left unchanged.
        if (output == null) return;
        blockNanos = nanos;
        // Writes straight into the source's own buffers, which render zeroes first.
        render(output.getChannelBuffers(), frames);
    }

    public void render(float[][] out, int frames) {
        // Only the first frames samples of each channel are zeroed; later samples keep whatever
        // they held.
        for (float[] channel : out) {
            java.util.Arrays.fill(channel, 0, frames, 0f);
        }
        // Events reach the instruments, and the holders' queued parameter changes apply, before
        // anything renders, so a change in this block's list takes effect in this block.
        dispatchEvents();
        for (SequencerParamHolder holder : paramHolders) {
            holder.processEvents();
        }
        float[][] buf = scratch;
        // A channel whose output is a send (0 to 2) feeds that send's input instead of the sum
        for (Instrument instrument : instruments) {
            // Example: a module reporting 1 with three sends feeds send 1; a module reporting 2
            // with only two sends, or reporting -1, renders straight into the sum.
            int send = sendOf(instrument.module);
            if (send < 0 || send >= sendProcessors.size()) {
                instrument.render(out, frames, blockNanos);
                continue;
            }
            // The instrument renders alone into the cleared scratch, so only its own signal
            // reaches the send's input.
            clear(buf, frames);
            instrument.render(buf, frames, blockNanos);
            sendProcessors.get(send).processInput(buf, frames);
        }
        for (AudioModule source : sources) {
            clear(buf, frames);
            // A false return keeps this source's scratch out of the sum.
            if (source.process(buf, frames, blockNanos)) {
                mixInto(out, buf, frames);
            }
        }
        for (SampleAudioSource player : samplePlayers) {
            clear(buf, frames);
            if (player.process(buf, frames, blockNanos)) {
                mixInto(out, buf, frames);
            }
        }
        // Each send runs over its input (silence when no channel fed it, so tails ring out) and
        // its output returns to the sum; the next block's input starts afresh
        for (EfxProvider send : sendProcessors) {
            // Sends run in list order after every feeding channel has rendered, so each one sees
            // the whole block's input.
            clear(buf, frames);
            send.processAudio(buf, frames);
            send.resetBuffers();
            mixInto(out, buf, frames);
        }
        for (EfxProvider master : masterProcessors) {
            // Master processors work in place on the sum, one after another in list order, so each
            // one processes the previous one's output.
            master.processAudio(out, frames);
        }
        // The master volume (0 to 100) sets the level of the song's sum
        float volume = mixParams[0] / 100f;
        // A value of exactly 100 skips the loop and 50 scales by 0.5; the byte is signed, so 101
        // to 127 boost up to 1.27 times and negative values flip the sign.
        if (volume != 1f) {
            for (float[] channel : out) {
                for (int i = 0; i < frames; i++) {
                    channel[i] *= volume;
                }
            }
        }
        // A running preview is added after the master processors, which are the song's
        FloatStreamProcessor preview = Audio.PlaybackEngine.engine;
        // The preview is also mixed after the volume step, so the master volume does not change
        // its level; it plays only when there is a stream and the engine is prepared.
        if (preview.stream != null && preview.isPrepared()) {
            clear(buf, frames);
            preview.process(buf, frames);
            mixInto(out, buf, frames);
        }
    }

    /**
     * The send a channel's output goes to, -1 for the sum: the value (-1 to 2) the synth keeps as
     * parameter 3 and the drum player as parameter 9.
     */
    public static int sendOf(AudioModule module) {
        // Only these two module kinds can route to a send; any other module returns -1 and renders
        // into the sum.
        if (module instanceof AudioSource) return ((AudioSource) module).masterLevel;
        if (module instanceof RollAudioSource) return ((RollAudioSource) module).velocity;
        return -1;
    }

    /** Hands each event of the block to the instrument on its channel. */
    public void dispatchEvents() {
        ObjectArrayList list = events;
        if (list == null) return;
        // Reads the backing array up to size directly and casts each element; an element that is
        // not a SequencerEvent throws ClassCastException.
        for (int i = 0; i < list.size; i++) {
            SequencerEvent event = (SequencerEvent) list.elements[i];
            int channel = event.channel;
            // Events whose channel has no instrument, negative ones included, are dropped.
            if (channel >= 0 && channel < instruments.size()) {
                instruments.get(channel).onEvent(event);
            }
        }
    }

    public static void clear(float[][] buf, int frames) {
        // Like the start of render, zeroes only the first frames samples and leaves the rest of
        // each channel.
        for (float[] channel : buf) {
            java.util.Arrays.fill(channel, 0, frames, 0f);
        }
    }

    public static void mixInto(float[][] out, float[][] buf, int frames) {
        // Only channels present in both arrays are mixed: a one-channel scratch added into a
        // two-channel output reaches channel 0 only.
        for (int c = 0; c < out.length && c < buf.length; c++) {
            float[] o = out[c];
            float[] b = buf[c];
            for (int i = 0; i < frames; i++) {
                o[i] += b[i];
            }
        }
    }
}
