package unnamed;

/**
 * Holds two voices. A new region is set up on the idle voice, and then the voices swap roles.
 */
public class VoiceSlot
{
    public WavetableVoice2 primaryVoice;
    public WavetableVoice2 secondaryVoice;
    public VoiceRenderer renderer;
    public EnvelopeSettings activeRegion;
    
    public float[] silenceBuffer;
    public float pitch;
    
    public ObjectArrayList deviceList;
        
    /**
     * Constructs a VoiceSlot.
     */
    public VoiceSlot()
    {
        
    }
    
    /**
     * Renders with modulation support.
     * 
     * @param buffers     a {@code float[][]} for the voice buffers.
     * @param modulation  a {@code float[]} for envelope modulation.
     * @param modStart    a {@code float} for the modulation start.
     * @param modEnd      a {@code float} for the modulation end.
     * @param length      an {@code int} for the block length.
     * @return            a {@code boolean} for active state.
     */
    public boolean renderBlock(float[][] buffers, float[] modulation, float modStart, float modEnd, int length)
    {
        // When finished or without a source, writes silence and returns false. silenceBuffer must
        // hold at least length samples.
        if (renderer.isFinished() || renderer.source == null)
        {
            for (float[] b : buffers)
            {
                System.arraycopy(silenceBuffer, 0, b, 0, length);
            }
            return false;
        }
        else
        {
            return renderer.render(buffers, modulation, modStart, modEnd, length);
        }
    }
    
    /**
     * Selects and prepares an sampler entry for the specified key.
     * 
     * @param key an {@code int} for the key.
     * @return    a {@code boolean} for the state.
     */
    public boolean selectRegion(int key)
    {
        ObjectArrayList devices = deviceList;
        int count = devices.size;
        
        EnvelopeSettings[] collection = (EnvelopeSettings[]) devices.elements;
        
        // Regions are matched against the note derived from the slot's pitch. The key is checked
        // separately.
        int targetNote = (int) Defaults.quantizeIndex(pitch);
        
        EnvelopeSettings bestWide = null;
        EnvelopeSettings bestNarrow = null;

        byte bestWideRank = -1;
        byte bestNarrowRank = -1;
        byte bestHigh = -1;
        
        for (int i = 0; i < count; i++)
        {
            EnvelopeSettings entry = collection[i];
            if (entry == null)
            {
                continue;
            }
            
            byte low  = entry.pitchOffset;
            byte high = entry.maxLevel;
            
            // The note range is inclusive at both ends.
            if (targetNote < low || targetNote > high)
            {
                continue;
            }
            
            byte lowVel  = entry.minLevel;
            byte highVel = entry.levelScale;
            
            // Regions matching both note and key win over regions matching the note only.
            if (key >= lowVel && key <= highVel)
            {
                // A later match replaces the current one if either its low note or its low key
                // bound is higher. On ties the earlier entry stays.
                if (low > bestNarrowRank || lowVel > bestHigh)
                {
                    bestNarrow = entry;
                    bestNarrowRank = low;
                    bestHigh = lowVel;
                }
            }
            else
            {
                if (low > bestWideRank)
                {
                    bestWide = entry;
                    bestWideRank = low;
                }
            }
        }
        
        EnvelopeSettings chosen = bestNarrow;
        if (chosen == null)
        {
            chosen = bestWide;
        }
        
        // With no match, the region is cleared and the renderer reset, so noteOn starts nothing.
        if (chosen == null)
        {
            activeRegion = null;
            renderer.reset();
            return false;
        }
        
        // The idle voice is configured so the voice currently playing is not overwritten.
        WavetableVoice2 alt = secondaryVoice;
        
        alt.wavetable = chosen.sampleRef;
        alt.setPeriod(chosen.curveFactor);
        alt.pitchLeft = chosen.attackRatio;
        alt.pitchRight = chosen.releaseRatio;
        
        activeRegion = chosen;
        // Loop mode 3 stops at the sample end.
        alt.stopAtEnd = chosen.loopMode == 3;
        
        // loopStart doubles as the loop mode, and -1 means no loop. Start and end are copied
        // either way.
        int loopMode = chosen.loopStart;
        if (loopMode != -1)
        {
            alt.loopStart = chosen.startValue;
            alt.loopEnd = chosen.endValue;
            alt.loopMode = loopMode;
        }
        else
        {
            alt.loopMode = -1;
            alt.loopStart = chosen.startValue;
            alt.loopEnd = chosen.endValue;
        }
        
        WavetableVoice2 temp = primaryVoice;
        primaryVoice = alt;
        secondaryVoice = temp;
        
        return true;
    }
    
    /**
     * Gets the index of the primary voice.
     * 
     * @return a {@code int} for the index.
     */
    public int getCurrentIndex()
    {
        return primaryVoice.voiceIndex;
    }
    
    /**
     * Initializes this slot and its two voices.
     * 
     * @param config     an {@code ResampledAudioSource} for synth configuration.
     * @param devices    an {@code ObjectArrayList} for sampler entries.
     * @param tables     an {@code SynthVoice2[]} for shared table data.
     * @param departure  an {@code Slot[]} for oscillator buffers.
     * @param parameters a {@code Oscillator} for waveform definitions.
     */
    public void initialize(ResampledAudioSource config, ObjectArrayList devices, SynthVoice2[] tables, ProcessingMath.Slot[] departure, Oscillator parameters)
    {
        silenceBuffer = config.scratch;
        renderer = new VoiceRenderer();
        
        primaryVoice = new WavetableVoice2();
        secondaryVoice = new WavetableVoice2();
        
        // Both voices are flagged scaled before initialize.
        primaryVoice.scaled = true;
        secondaryVoice.scaled = true;
        
        primaryVoice.reset(config, tables, departure, parameters);
        secondaryVoice.reset(config, tables, departure, parameters);
        
        deviceList = devices;
    }
    
    /**
     * Checks if a looped voice is currently sustaining.
     * 
     * @return a {@code boolean} for the state.
     */
    public boolean isLooping()
    {
        if (activeRegion == null)
        {
            return false;
        }
        
        int mode = activeRegion.loopMode;
        // Modes 2 and 3 count as looping. Modes 4 and 5 count as releasable instead.
        return mode == 2 || mode == 3;
    }
    
    /**
     * Checks if the active region uses a loop mode that can be released.
     * 
     * @return a {@code boolean} for the state.
     */
    public boolean isReleasing()
    {
        if (activeRegion == null)
        {
            return false;
        }
        
        int mode = activeRegion.loopMode;
        return mode == 4 || mode == 5;
    }
    
    /**
     * Applies offset detune on both voices.
     * 
     * @param detuneB a {@code float} for the detune amount.
     * @param phaseA  a {@code float} for phase 0 start.
     */
    public void applyOffset(float detuneB, float phaseA)
    {
        primaryVoice.setBend(detuneB, phaseA);
        secondaryVoice.setBend(detuneB, phaseA);
    }
    
    /**
     * Sets the coarseTune on both voices.
     * 
     * @param state an {@code int} for the coarseTune state.
     */
    public void setCoarseTune(int state)
    {
        primaryVoice.setVoiceIndex(state);
        secondaryVoice.setVoiceIndex(state);
    }
    
    /**
     * Sets the pitch on both voices.
     * 
     * @param offset a {@code float} for the pitch offset.
     */
    public void setPitch(float offset)
    {
        pitch = offset;
        primaryVoice.setGainLevel(offset);
        secondaryVoice.setGainLevel(offset);
    }
    
    /**
     * Sets a modulation spread on both voices.
     * 
     * @param baseline a {@code float} for the baseline depth.
     */
    public void setModDepth(float baseline)
    {
        primaryVoice.setLevel(baseline);
        secondaryVoice.setLevel(baseline);
    }
    
    /**
     * Sets sustain.
     * 
     * @param state a {@code boolean} for the gate state.
     */
    public void setSustain(boolean state)
    {
        primaryVoice.setSustain(state);
        secondaryVoice.setSustain(state);
    }
    
    /**
     * Silences the slot: its renderer goes idle and no region stays active.
     */
    public void reset()
    {
        renderer.reset();
        activeRegion = null;
    }
    
    /**
     * Runs a note-on sequence.
     * 
     * @param key an {@code int} for the requested key.
     */
    public void noteOn(int key)
    {
        if (selectRegion(key))
        {
            int mode = activeRegion.loopMode;
            // Modes 1, 3 and 5 start at the loop start. Other modes use renderer.start.
            if (mode == 1 || mode == 3 || mode == 5)
            {
                renderer.startAt(primaryVoice, primaryVoice.loopStart);
            }
            else
            {
                renderer.start(primaryVoice);
            }
        }
    }
    
    /**
     * Stops the primary voice from looping when the region's loop can be released.
     */
    public void unlatch()
    {
        if (activeRegion != null)
        {
            int mode = activeRegion.loopMode;
            if (mode == 4 || mode == 5)
            {
                // Only the primary voice is unlatched, because it is the one playing.
                primaryVoice.loopMode = -1;
            }
        }
    }
    
    /**
     * Fills a sampler entry from a sample's loop and range data.
     * 
     * @param entry  an {@code EnvelopeSettings} for the sampler entry.
     * @param signer an {@code SampleLoader} for the sample.
     */
    public static void applyRegion(EnvelopeSettings entry, SampleLoader signer)
    {
        entry.sampleRef = signer;
        
        // Index of the last frame. A sample with 0 frames gives -1.
        int phaseEnd = signer.frameCount - 1;
        int phaseStart = 0;
        AudioFormat3 data = signer.getSampleInfo();
        LoopInfo loop = data.loopInfo;
        
        if (loop != null)
        {
            int decay = loop.baseNote;
            // A decay of 0 or less leaves the entry's decay and release unchanged. Both values are
            // narrowed to byte.
            if (decay > 0)
            {
                entry.setDecayAndRelease((byte) decay, (byte) loop.fineTune);
            }
            
            // Without a loop, the whole sample from frame 0 to the last frame is used.
            if (loop.hasLoop())
            {
                entry.setStartValue(loop.loopStart);
                entry.setEndValue(loop.loopEnd);
                entry.loopStart = loop.loopType;
            }
            else
            {
                entry.startValue = phaseStart;
                entry.endValue   = phaseEnd;
                entry.loopStart = -1;
            }
            
            // Note and key ranges are overwritten only when present. Otherwise the entry keeps its
            // earlier values.
            if (loop.hasNoteRange())
            {
                entry.pitchOffset = (byte) loop.lowNote;
                entry.maxLevel = (byte) loop.highNote;
            }
            
            if (loop.hasVelocityRange())
            {
                entry.minLevel = (byte) loop.lowVelocity;
                entry.levelScale = (byte) loop.highVelocity;
            }
        }
        else
        {
            entry.startValue = phaseStart;
            entry.endValue   = phaseEnd;
            entry.loopStart = -1;
        }
    }
}
