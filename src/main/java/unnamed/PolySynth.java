package unnamed;

public class PolySynth
{
    /**
     * Codes pair with FILTER_LABELS by index, so both arrays must keep the same order and length.
     */
    public static final int[] FILTER_CODES = new int[] { 1, 3, 2 };
    public static final String[] FILTER_LABELS = new String[] { "LP", "BP", "HP" };
    /**
     * Width of one filter band over a 126-step cutoff range: 3 / 126f, about 0.0238 per step.
     */
    public static final float FILTER_STEP = FILTER_CODES.length / 126f;
    public static final int FILTER_COUNT = FILTER_CODES.length;
    
    /**
     * Filled by initialize with one entry per table, so it is null until then.
     */
    public ProcessingMath.Slot[] slots;
    
    // Current engine
    public int engineIndex = 0;
    
    public boolean grouped = false;
    public boolean unisonEnabled = false;
    public float unisonDetune = 0f;
    /**
     * updateVoiceLayout has cases only for these counts. Any other count, such as 4, leaves the
     * previous offsets in place.
     */
    public int unisonVoices = 1; // 1 - 2 - 3 - 5
    
    public PitchScale pitchScale = new PitchScale();
    public float scaledPitch = 440f;
    public float pitch = 440f;
    public float spread = 0f;
    public boolean hardSync = false;
    public boolean gate = false;
    public float volume = 0f;
    public int filterMode;
    public boolean extended;
    
    public int pan;
    public int glide;
    public int cutoff;
    public int filterIndex;
    
    public final int maxVoices;
    /**
     * Row index is the engine index, and the casts elsewhere depend on it: row 4 holds only
     * NoiseEffect and row 5 only DualStageProcessor.
     */
    public final WavetableVoice3[][] engines;
    
    public WavetableVoice3[] currentVoices;
    public VoiceSlot[] voiceSlots;
    
    /**
     * Constructs a PolySynth.
     * 
     * @param extended  a {@code boolean} for the engine's range.
     * @param maxVoices an {@code int} for unison voices.
     */
    public PolySynth(boolean extended, int maxVoices)
    {
        // Unison limit check
        if (maxVoices != 1 && maxVoices != 2 && maxVoices != 3 && maxVoices != 5)
        {
            ErrorUtil.fail("ERROR: maxUnisonVoices must be one of the following: 1, 2, 3, 5");
        }

        // updateVoiceLayout addresses slots up to index 4, so more than 5 voices per engine is
        // rejected.
        if (maxVoices > 5)
        {
            ErrorUtil.fail("ERROR: maxUnisonVoices cannot be higher than 5");
        }

        this.maxVoices = maxVoices;
        this.extended = extended;

        // Row order must stay in step with nextEngine's wrap at 5 and with every engineIndex == 4
        // or 5 cast.
        WavetableVoice3[][] allEngines =
        {
            new WavetableVoice3[maxVoices],
            new WavetableVoice3[maxVoices],
            new WavetableVoice3[maxVoices],
            new WavetableVoice3[maxVoices],
            new WavetableVoice3[maxVoices],
            new WavetableVoice3[maxVoices]
        };

        VoiceSlot[] slots = new VoiceSlot[maxVoices];

        for (int i = 0; i < maxVoices; i++)
        {
            allEngines[0][i] = new WavetableRenderer();
            allEngines[1][i] = new BasicVoice();
            allEngines[2][i] = new SplitPhaseRenderer();
            allEngines[3][i] = new Oscillator2();
            allEngines[4][i] = new NoiseEffect(extended);
            allEngines[5][i] = new DualStageProcessor(extended);
            slots[i] = new VoiceSlot();
        }

        engines = allEngines;
        // currentVoices only references a row of engines, so switching engines swaps a reference
        // and copies no voices.
        currentVoices = engines[engineIndex];
        voiceSlots = slots;
    }
    
    /**
     * Sets the pitch detune for unison.
     * 
     * @param value a {@code float} for detune amount.
     */
    public void setUnisonDetune(float value)
    {
        unisonDetune = value;
        // The detune reaches voices only through the layout offsets, and then the pitch is sent
        // again.
        updateVoiceLayout(true);
    }
    
    /**
     * Sets the unison voice count.
     * 
     * @param count an {@code int} for voice count.
     */
    public void setUnisonVoices(int count)
    {
        // Only the upper bound is clamped. The render loops read currentVoices[i] up to
        // unisonVoices - 1, and each row has just maxVoices entries.
        if (count > maxVoices)
        {
            count = maxVoices;
        }

        int oldCount = unisonVoices;
        unisonVoices = count;

        if (count != oldCount)
        {
            updateVoiceLayout(true);
            // Only ungrouped engine voices with unison on are marked dirty. Grouped slots are left
            // alone.
            if (unisonEnabled && !grouped)
            {
                for (WavetableVoice3 v : currentVoices)
                {
                    v.markDirty();
                }
            }
        }
    }
    
    /**
     * Opens or closes the current voice gate.
     * 
     * @param state a {@code boolean} for gate state.
     */
    public void setGate(boolean state)
    {
        gate = state;
        // In grouped mode the gate is sent to the sample slots as sustain rather than as a gate.
        if (grouped)
        {
            for (VoiceSlot v : voiceSlots)
                v.setSustain(state);
        }
        else
        {
            for (WavetableVoice3 v : currentVoices)
                v.setGate(state);
        }
    }
    
    /**
     * Switches the active engine.
     * 
     * @param index an {@code int} for engine position.
     */
    public void setEngineIndex(int index)
    {
        // index must be 0 to 5, because it is used directly as a row of engines.
        engineIndex = index;
        currentVoices = engines[index];

        // setGlide forwards sustain to engine 5 only while engine 5 is current, so the stored
        // glide is pushed in here on every switch.
        if (index == 5 && !grouped)
        {
            for (WavetableVoice3 v : currentVoices)
            {
                ((DualStageProcessor) v).applySustain(glide);
            }
        }

        // The newly selected voices still hold whatever they were last given, so states and layout
        // are refreshed and every stored parameter is sent again. setVolume comes last and,
        // outside engine 5, sends the pitch once more with the fine offset.
        refreshVoices();
        updateVoiceLayout(false);
        
        // Apply settings to current voices
        setPitch(pitch);
        setSpread(spread);
        setHardSync(hardSync);
        setGate(gate);
        setFilterMode(filterMode);
        
        if (extended)
        {
            setPan(pan);
            setCutoff(cutoff);
        }
        
        setVolume(volume);
    }
    
    /**
     * Releases all sustaining looped voices.
     */
    public void restartVoices()
    {
        // Acts only when grouped and when slot 0's region has loop mode 4 or 5. Each unison slot
        // then checks its own region in unlatch.
        if (grouped && voiceSlots[0].isReleasing())
        {
            voiceSlots[0].unlatch();
            if (unisonEnabled)
            {
                for (int i = 1; i < unisonVoices; i++)
                {
                    voiceSlots[i].unlatch();
                }
            }
        }
    }
    
    /**
     * Resets a voice slot to idle state.
     * 
     * @param index an {@code int} for the slot position.
     */
    public void resetVoiceState(int index)
    {
        // A key of -1 marks the slot idle. refreshVoices then lets engines 4 and 5 update their
        // states.
        slots[index].index = -1;
        refreshVoices();
    }

    /**
     * Marks a voice slot as released.
     * 
     * @param index an {@code int} for the slot position.
     */
    public void releaseVoice(int index)
    {
        slots[index].flagB = false;
        refreshVoices();
    }
    
    /**
     * Binds a voice slot to a MIDI key.
     * 
     * @param index a {@code int} for the slot position.
     * @param key   a {@code int} for the MIDI key.
     */
    public void setVoiceKey(int index, int key)
    {
        slots[index].index = key;
        refreshVoices();
    }

    /**
     * Marks a voice slot as held.
     * 
     * @param index an {@code int} for the slot position.
     */
    public void holdVoice(int index)
    {
        slots[index].flagB = true;
        refreshVoices();
    }
    
    /**
     * Refreshes active voices for the current mode.
     */
    public void refreshVoices()
    {
        // Grouped mode has no per-engine state to refresh, and among the engines only 4 and 5
        // update states.
        if (grouped)
        {
            return;
        }
        
        if (engineIndex == 5)
        {
            for (WavetableVoice3 v : currentVoices)
            {
                ((DualStageProcessor) v).updateStates();
            }
        }
        else if (engineIndex == 4)
        {
            for (WavetableVoice3 v : currentVoices)
            {
                ((NoiseEffect) v).updateStates();
            }
        }
    }
    
    /**
     * Renders the active dsp under normal conditions.
     * 
     * @param buffers a {@code float[][]} for the render buffers.
     * @param length  an {@code int} for the number of samples to render.
     */
    public void renderVoices(float[][] buffers, int length)
    {
        // Voice 0 always renders. buffers needs at least unisonVoices entries when unison is on.
        currentVoices[0].renderBlock(buffers[0], null, 0f, 1f, null, 0f, 1f, length);
        
        if (unisonEnabled)
        {
            for (int i = 1; i < unisonVoices; i++)
            {
                currentVoices[i].renderBlock(buffers[i], null, 0f, 1f, null, 0f, 1f, length);
            }
        }
    }
    
    /**
     * Renders the active dsp with optional pitch and channel modulation.
     * 
     * @param buffers  a {@code float[][]} for the voice buffers.
     * @param pitchMod a {@code float[]} for pitch modulation data.
     * @param pStart   a {@code float} for pitch modulation start.
     * @param pEnd     a {@code float} for pitch modulation end.
     * @param volMod   a {@code float[]} for volume modulation data.
     * @param vStart   a {@code float} for volume modulation start.
     * @param vEnd     a {@code float} for volume modulation end.
     * @param length   an {@code int} for the number of samples to render.
     * @return         a {@code boolean} for render completion.
     */
    public boolean renderModulated(float[][][] buffers,
                                   float[][][] pitchMod, float pStart, float pEnd,
                                   float[][][] volMod, float vStart, float vEnd,
                                   int length)
    {
        // Grouped mode ignores pitchMod, passes each slot all of its channel buffers, and returns
        // true only if every rendered slot is still active.
        if (grouped)
        {
            boolean[] results = new boolean[1];
            results[0] = voiceSlots[0].renderBlock(buffers[0],
                                                   volMod != null ? volMod[0][0] : null, vStart, vEnd, length);
            
            if (unisonEnabled)
            {
                for (int i = 1; i < unisonVoices; i++)
                {
                    boolean active = voiceSlots[i].renderBlock(buffers[i],
                                                               volMod != null ? volMod[i][0] : null, vStart, vEnd, length);
                    results[0] &= active;
                }
            }
            
            return results[0];
        }
        else
        {
            // Ungrouped voices render into channel 0 only, and this branch always returns true.
            currentVoices[0].renderBlock(buffers[0][0],
                                         pitchMod != null ? pitchMod[0][0] : null, pStart, pEnd,
                                         volMod != null   ? volMod[0][0]   : null, vStart, vEnd,
                                         length);
            
            if (unisonEnabled)
            {
                for (int i = 1; i < unisonVoices; i++)
                {
                    currentVoices[i].renderBlock(buffers[i][0],
                                                 pitchMod != null ? pitchMod[i][0] : null, pStart, pEnd,
                                                 volMod != null   ? volMod[i][0]   : null, vStart, vEnd,
                                                 length);
                }
            }
            return true;
        }
    }
    
    /**
     * Gets the amplitude level of the active voice.
     * 
     * @return a {@code float} for current level.
     */
    public float getLevel()
    {
        if (grouped)
        {
            // selectRegion swaps voices after each match, so this reads the voice of the most
            // recently selected region.
            return voiceSlots[0].primaryVoice.level;
        }
        else
        {
            return currentVoices[0].level;
        }
    }
    
    /**
     * Gets the oscillator index of the current voice.
     * 
     * @return an {@code int} for oscillator index.
     */
    public int getStage()
    {
        if (grouped)
        {
            return voiceSlots[0].getCurrentIndex();
        }
        else
        {
            return currentVoices[0].getStage();
        }
    }
    
    /**
     * Returns the tuning mode reported by the pitch scale.
     * 
     * @return an {@code int} for temperament.
     */
    public int getTuningMode()
    {
        return pitchScale.nextMode();
    }
    
    /**
     * Returns the index of the next engine, wrapping back to the first.
     * 
     * @return an {@code int} for engine.
     */
    public int nextEngine()
    {
        // Only computes the next engine and leaves engineIndex unchanged. It wraps from 5 to 0,
        // matching the six rows.
        int next = engineIndex + 1;
        if (next > 5)
        {
            next = 0;
        }
        return next;
    }
    
    /**
     * Gets the primary parameter display label (cutoff/interpolation/etc).
     * 
     * @return a {@code String} for the label.
     */
    public String getPrimaryLabel()
    {
        if (grouped)
        {
            return pitchScale.formatValue();
        }
        
        // Engine 5 takes its labels from its two curves. Engine 4, when extended and without hard
        // sync, shows a frequency only when pitchScale.mode is 2.
        if (engineIndex == 5)
        {
            return ((DualStageProcessor) currentVoices[0]).curveA.formatValue(); 
        }
        else if (engineIndex == 4 && extended && !hardSync)
        {
            int mode = pitchScale.mode;
            if (mode == 2)
            {
                return ((NoiseEffect) currentVoices[0]).generator.formatFrequency(scaledPitch);
            }
        }
        
        return pitchScale.formatValue();
    }
    
    /**
     * Gets the secondary parameter display label (filter/sync/etc).
     * 
     * @return a {@code String} for the label.
     */
    public String getSecondaryLabel()
    {
        if (grouped)
        {
           return pitchScale.formatCents();
        }
        
        if (engineIndex == 5)
        {
            return ((DualStageProcessor) currentVoices[0]).curveB.formatValue();
        }
        else if (engineIndex == 4 && extended && !hardSync)
        {
            // filterIndex is set in setCutoff and is always between 0 and FILTER_COUNT - 1.
            return FILTER_LABELS[filterIndex];
        }
        
        return pitchScale.formatCents();
    }
    
    /**
     * Initializes the PolySynth with the required shared signal sources and engine state.
     * 
     * @param config     a {@code ResampledAudioSource} for synth-level configuration values.
     * @param devices    a {@code ObjectArrayList} for the voice range sample storage.
     * @param tables     an {@code SynthVoice2[]} for shared table data.
     * @param parameters a {@code Oscillator} for oscillator waveform definitions.
     */
    public void initialize(ResampledAudioSource config, ObjectArrayList devices, SynthVoice2[] tables, Oscillator parameters)
    {
        // One slot per table entry. The same array is handed to every engine voice and to both
        // voices of every sample slot.
        ProcessingMath.Slot[] buffers = new ProcessingMath.Slot[tables.length];
        for (int i = 0; i < buffers.length; i++)
        {
            buffers[i] = new ProcessingMath.Slot();
        }
        slots = buffers;
        
        // Every engine is reset, not just the current one, so a later setEngineIndex needs no
        // further setup.
        for (WavetableVoice3[] engineVoices : engines)
        {
            for (WavetableVoice3 v : engineVoices)
            {
                v.reset(config, tables, buffers, parameters);
            }
        }
        
        for (VoiceSlot v : voiceSlots)
            v.initialize(config, devices, tables, buffers, parameters);
        
        // Apply default settings
        setGlide(0);
        setPan(0);
        setCutoff(0);
        setVolume(0f);
    }
    
    /**
     * Checks if a sustaining voice is currently looping.
     * 
     * @return a {@code boolean} for sustain state.
     */
    public boolean isSustaining()
    {
        // Only grouped sample slots can loop-sustain. Engine voices always report false.
        if (grouped)
            return voiceSlots[0].isLooping();
        return false;
    }
    
    /**
     * Frequency in Hz the voices play: the pitch after the pitch scale.
     * 
     * @return a {@code float} for the frequency.
     */
    public float getFrequency()
    {
        return scaledPitch;
    }

    /**
     * Checks whether this layer still sounds: engine voices always do, grouped sample slots until
     * the first slot's sample has finished.
     * 
     * @return a {@code boolean} for the state.
     */
    public boolean isPlaying()
    {
        if (grouped)
            return !voiceSlots[0].renderer.isFinished();
        return true;
    }
    
    /**
     * Indicates whether the current engine is engine 3 or engine 5.
     * 
     * @return a {@code boolean} for the state.
     */
    public boolean isSpecialEngine()
    {
        return engineIndex == 3 || engineIndex == 5;
    }

    /**
     * Applies voice-specific pitch offsets based on grouped and unison state.
     * 
     * @param updatePitch a {@code boolean} for pitch refresh.
     */
    public void updateVoiceLayout(boolean updatePitch)
    {
        // Detune is spread symmetrically around voice 0. With unisonDetune 10 and 5 voices the
        // offsets are 0, +5, -10, -5 and +10.
        if (unisonEnabled)
        {
            if (grouped)
            {
                switch (unisonVoices)
                {
                    case 1:
                        voiceSlots[0].applyOffset(0f, 0f);
                        break;

                    case 2:
                        voiceSlots[0].applyOffset(-unisonDetune * 0.6f, 0f);
                        voiceSlots[1].applyOffset( unisonDetune * 0.6f, 0.5f);
                        break;

                    case 3:
                        voiceSlots[0].applyOffset( 0f, 0f);
                        voiceSlots[1].applyOffset(-unisonDetune * 0.8f, 0.3333f);
                        voiceSlots[2].applyOffset( unisonDetune * 0.8f, 0.6667f);
                        break;

                    case 5:
                        voiceSlots[0].applyOffset( 0f, 0f);
                        voiceSlots[1].applyOffset( unisonDetune * 0.5f, 0.5f);
                        voiceSlots[2].applyOffset(-unisonDetune, 0.3333f);
                        voiceSlots[3].applyOffset(-unisonDetune * 0.5f, 0.1667f);
                        voiceSlots[4].applyOffset( unisonDetune, 0.6667f);
                        break;
                }
            }
            else
            {
                switch (unisonVoices)
                {
                    case 1:
                        currentVoices[0].setBend(0f, 0f);
                        break;

                    case 2:
                        currentVoices[0].setBend(-unisonDetune * 0.6f, 0f);
                        currentVoices[1].setBend( unisonDetune * 0.6f, 0.5f);
                        break;

                    case 3:
                        // Engines 2, 3 and 5 get second values of 0.5 for both outer voices, while
                        // the other engines get thirds.
                        if (engineIndex == 2 || engineIndex == 3 || engineIndex == 5)
                        {
                            currentVoices[0].setBend( 0f, 0f);
                            currentVoices[1].setBend(-unisonDetune * 0.8f, 0.5f);
                            currentVoices[2].setBend( unisonDetune * 0.8f, 0.5f);
                        }
                        else
                        {
                            currentVoices[0].setBend( 0f, 0f);
                            currentVoices[1].setBend(-unisonDetune * 0.8f, 0.3333f);
                            currentVoices[2].setBend( unisonDetune * 0.8f, 0.6667f);
                        }
                        
                        break;

                    case 5:
                        // Engines 2, 3 and 5 use quarters for the second value. The other engines
                        // use thirds and sixths, as in grouped mode.
                        if (engineIndex == 2 || engineIndex == 3 || engineIndex == 5)
                        {
                            currentVoices[0].setBend( 0f, 0f);
                            currentVoices[1].setBend( unisonDetune * 0.5f, 0.25f);
                            currentVoices[2].setBend(-unisonDetune, 0.75f);
                            currentVoices[3].setBend(-unisonDetune * 0.5f, 0.25f);
                            currentVoices[4].setBend( unisonDetune, 0.75f);
                        }
                        else
                        {
                            currentVoices[0].setBend( 0f, 0f);
                            currentVoices[1].setBend( unisonDetune * 0.5f, 0.5f);
                            currentVoices[2].setBend(-unisonDetune, 0.3333f);
                            currentVoices[3].setBend(-unisonDetune * 0.5f, 0.1667f);
                            currentVoices[4].setBend( unisonDetune, 0.6667f);
                        }

                        break;
                }
            }
        }
        else
        {
            // With unison off, every voice or slot is zeroed, including those beyond unisonVoices.
            if (grouped)
            {
                for (VoiceSlot v : voiceSlots)
                {
                    v.applyOffset(0f, 0f);
                }
            }
            else
            {
                for (WavetableVoice3 v : currentVoices)
                {
                    v.setBend(0f, 0f);
                }
            }
        }

        // Callers that send the pitch again themselves pass false to avoid sending it twice.
        if (updatePitch)
            setPitch(pitch);
    }
    
    /**
     * Triggers a note-on on the grouped slots, or marks the engine voices dirty.
     * 
     * @param key an {@code int} for MIDI index.
     */
    public final void resetVoices(int key)
    {
        // Each grouped slot selects its own region for the key. Engine voices are only marked
        // dirty.
        if (grouped)
        {
            for (VoiceSlot v : voiceSlots)
                v.noteOn(key);
        }
        else
        {
            for (WavetableVoice3 v : currentVoices)
                v.markDirty();
        }
    }

    /**
     * Applies the filter mode.
     * 
     * @param mode a {@code int} for the value.
     */
    public void setFilterMode(int mode)
    {
        filterMode = mode;

        // In grouped mode the filter mode is sent to the slots as coarse tune.
        if (grouped)
        {
            for (VoiceSlot v : voiceSlots)
                v.setCoarseTune(mode);
        }
        else
        {
            for (WavetableVoice3 v : currentVoices)
                v.setVoiceIndex(mode);
        }
    }

    /**
     * Applies the grouped state.
     * 
     * @param state a {@code boolean} for the value.
     */
    public void setGrouped(boolean state)
    {
        // Same replay as setEngineIndex, because switching modes changes which objects receive the
        // stored settings.
        grouped = state;

        if (engineIndex == 5 && !grouped)
        {
            for (WavetableVoice3 v : currentVoices)
            {
                ((DualStageProcessor) v).applySustain(glide);
            }
        }

        refreshVoices();
        updateVoiceLayout(false);
        
        // Apply settings to current voices
        setPitch(pitch);
        setSpread(spread);
        setHardSync(hardSync);
        setGate(gate);
        setFilterMode(filterMode);
        
        if (extended)
        {
            setPan(pan);
            setCutoff(cutoff);
        }
        
        setVolume(volume);
    }

    /**
     * Applies output volume.
     * 
     * @param value a {@code float} for the value.
     */
    public void setVolume(float value)
    {
        volume = value;
        
        // Engine 5 ungrouped takes volume as its rate. Everywhere else it becomes the pitch
        // scale's fine offset, so the pitch is sent again.
        if (engineIndex == 5 && !grouped)
        {
            for (WavetableVoice3 voice : currentVoices)
            {
                ((DualStageProcessor) voice).applyRate(value);
            }
        }
        else
        {
            pitchScale.setFineOffset(value);
            setPitch(pitch);
        }
    }

    /**
     * Applies synth pitch offset.
     * 
     * @param value a {@code float} for the value.
     */
    public void setPitch(float value)
    {
        pitch = value;
        // Engine 5 ungrouped receives the unscaled value. All other targets get scaledPitch.
        scaledPitch = pitchScale.scaleValue(value);

        if (grouped)
        {
            for (VoiceSlot v : voiceSlots)
                v.setPitch(scaledPitch);
        }
        else if (engineIndex == 5)
        {
            for (WavetableVoice3 voice : currentVoices)
                ((DualStageProcessor) voice).setPitch(value);
        }
        else
        {
            for (WavetableVoice3 voice : currentVoices)
                voice.setPitch(scaledPitch);
        }
    }

    /**
     * Applies modulation spread.
     * 
     * @param value a {@code float} for the value.
     */
    public void setSpread(float value)
    {
        spread = value;
        
        if (grouped)
        {
            for (VoiceSlot v : voiceSlots)
                v.setModDepth(value);
        }
        else
        {
            for (WavetableVoice3 v : currentVoices)
                v.setLevel(value);
        }
    }

    /**
     * Applies the hard sync state.
     * 
     * @param state a {@code boolean} for the value.
     */
    public void setHardSync(boolean state)
    {
        hardSync = state;
        
        // Not forwarded while grouped. The stored state is applied when setGrouped runs.
        if (!grouped)
        {
            for (WavetableVoice3 voice : currentVoices)
                voice.setFeedbackEnabled(state);
            
            // For engine 4, hard sync decides whether cutoff selects a filter, so pan and cutoff
            // are sent again.
            if (engineIndex == 4 && extended)
            {
                setPan(pan);
                setCutoff(cutoff);
            }
        }
    }

    /**
     * Applies stereo pan.
     * 
     * @param value an {@code int} for the value.
     */
    public void setPan(int value)
    {
        pan = value;
        
        // Engine 5 ungrouped takes pan as attack. Otherwise it sets the pitch scale's semitones.
        if (engineIndex == 5 && !grouped)
        {
            for (WavetableVoice3 voice : currentVoices)
                ((DualStageProcessor) voice).applyAttack(value);
        }
        else
        {
            pitchScale.setSemitones(value);
            setPitch(pitch);
        }
    }

    /**
     * Applies cutoff level.
     * 
     * @param value an {@code int} for the value.
     */
    public void setCutoff(int value)
    {
        cutoff = value;
        
        if (grouped)
        {
            // The factor is about 1/126, so a value of 63 gives 0.5 and -63 gives -0.5.
            float fine = value * 0.007936508f;
            pitchScale.setCents(fine);
            setPitch(pitch);
        }
        else if (engineIndex == 5)
        {
            for (WavetableVoice3 voice : currentVoices)
                ((DualStageProcessor) voice).applyRelease(value);
        }
        else if (engineIndex == 4 && extended && !hardSync)
        {
            // Maps -63..63 onto bands. For example -63 gives 0 (LP), 0 gives 63 × 0.0238 = 1.5,
            // which becomes 1 (BP), and 63 gives about 3. Float rounding can reach FILTER_COUNT,
            // which is clamped below.
            int index = (int) ((value + 63) * FILTER_STEP);
            if (index >= FILTER_COUNT)
            {
                index = FILTER_COUNT - 1;
            }
            filterIndex = index;
            for (WavetableVoice3 voice : currentVoices)
            {
                ((NoiseEffect) voice).generator.setMode(FILTER_CODES[index]);
            }
        }
        else
        {
            float fine = value * 0.007936508f;
            pitchScale.setCents(fine);
            setPitch(pitch);
        }
    }

    /**
     * Applies amount.
     * 
     * @param value an {@code int} for the value.
     */
    public void setGlide(int value)
    {
        glide = value;
        // The pitch scale mode is set even when engine 5 consumes the value as sustain.
        pitchScale.setMode(value);

        if (engineIndex == 5 && !grouped)
        {
            for (WavetableVoice3 v : currentVoices)
                ((DualStageProcessor) v).applySustain(value);
        }
        
        setPitch(pitch);
    }

    /**
     * Applies the unison enable setting.
     * 
     * @param state a {@code boolean} for the setting.
     */
    public void setUnisonEnabled(boolean state)
    {
        boolean old = unisonEnabled;
        unisonEnabled = state;

        // Repeating the current state does nothing, so voices are not marked dirty needlessly.
        if (state == old)
        {
            return;
        }

        updateVoiceLayout(true);

        if (!grouped)
        {
            for (WavetableVoice3 voice : currentVoices)
                voice.markDirty();
        }
    }

    /**
     * Lets the vibrato oscillator given to initialize bend the pitch of every engine voice and
     * sample slot voice.
     * 
     * @param state a {@code boolean} for the setting.
     */
    public void setVibratoEnabled(boolean state)
    {
        for (WavetableVoice3[] engineVoices : engines)
        {
            for (WavetableVoice3 v : engineVoices)
                v.setUsesOwnModulator(state);
        }

        for (VoiceSlot v : voiceSlots)
        {
            v.primaryVoice.setUsesOwnModulator(state);
            v.secondaryVoice.setUsesOwnModulator(state);
        }
    }
}
