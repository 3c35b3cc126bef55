/*
 * Copies state from one pattern, track or song object into another of matching shape. Callers pass
 * a CompositeToggleState whose flags pick which groups are copied, an int mode made by
 * chooseDirection from two flags, and an optional trackMap that fills destination row i from
 * source row trackMap[i]. Almost every path ends in copyDataArrays, which clones the byte arrays
 * and copies the slot matrix cell by cell. After a group is copied, if a mode was chosen and the
 * source step or position is below the destination's, the destination is told through setValue,
 * transition or one of the Mixer seek calls. duplicatePattern and duplicateSong first obtain or
 * build a destination and then copy with a mask built from true.
 */
package unnamed;

// Utilities for copying, duplicating, and cloning sequences/patterns.
public abstract class SequenceCopier {

    /**
     * Maps two flags to a mode: both give 0, only bwd gives 2, only fwd gives 1, neither gives -1.
     * With -1, copyDataArrays skips the slot matrix. Modes 0 and 1 also copy step fields in
     * copyPattern and copyChannelState, while copyEnvelope copies markers only for 0 and 2.
     */
    public static int chooseDirection(boolean fwd, boolean bwd) {
        if (bwd && fwd) return 0;
        if (bwd && !fwd) return 2;
        if (!bwd && fwd) return 1;
        return -1;
    }

    /**
     * Step fields move only for modes 0 and 1. The snapshot, output, pending and label fields are
     * each gated by their own boolean. The byte arrays and slot matrix then go through
     * copyDataArrays with copyOutput as includeTiles, and each element of tracks is copied with
     * the same settings.
     */
    public static void copyPattern(TrackStateBase src, TrackStateBase dst, int direction, boolean copySnapshot, boolean copyOutput, boolean copyPrimaryFlag, boolean copySecondaryFlag, int[] trackMap) {
        if (direction == 0 || direction == 1) {
            dst.needsRefresh = src.needsRefresh;
            dst.stepIndex = src.stepIndex;
            dst.lastIndex = src.lastIndex;
            dst.dirty = src.dirty;
        }

        if (copyOutput) {
            dst.lastOutput = src.lastOutput;
        }

        if (copySnapshot) {
            // A fresh SampleEntry is filled from the source, so the destination does not hold the
            // source's snapshot object, and it is then loaded into dst.
            SampleEntry snapshot = new SampleEntry();
            snapshot.copyFrom(src.currentSnapshot);
            dst.currentSnapshot = snapshot;
            dst.loadSnapshot(snapshot);
        }

        if (copyPrimaryFlag) {
            dst.pending = src.pending;
        }

        if (copySecondaryFlag) {
            dst.customLabel = src.customLabel;
        }

        copyDataArrays(src, dst, direction, copyOutput, -1, trackMap);

        // The loop is bounded by src.tracks.length, so dst.tracks must be at least as long.
        int len = src.tracks.length;
        for (int i = 0; i < len; i++) {
            ParamEffect srcCard = src.tracks[i];
            ParamEffect dstCard = dst.tracks[i];
            copyChannelData(srcCard, dstCard, direction, copyOutput, trackMap);
        }

    }

    public static void copyTrack(TrackStateBase src, NoteGridEditor dst, int direction, int maxVal, byte firstValue, short velocity) {
        copyTrackMasked(src, dst, direction, maxVal, firstValue, velocity, null);
    }

    /**
     * Despite its name, direction is the number of pages walked and maxVal is the number of slots
     * per page; copyPatternDetails passes src.step and src.lastValue. Each destination slot is
     * reset from its source slot, seeded by the value findPreviousByte finds for field 14.
     */
    public static void copyTrackMasked(TrackStateBase src, NoteGridEditor dst, int direction, int maxVal, byte firstValue, short velocity, int[] trackMap) {
        dst.needsRefresh = src.needsRefresh;
        dst.stepIndex = src.stepIndex;

        if (trackMap == null) {
            for (int i = 0; i < direction; i++) {
                NoteSlot[] srcPage = src.cells[i];
                NoteSlot[] dstPage = dst.cells[i];
                if (srcPage == null || dstPage == null) continue;

                for (int j = 0; j < maxVal; j++) {
                    // A result of -128 means no earlier byte was found. In that case the caller's
                    // firstValue is used and the final flag is false. Otherwise the found byte is
                    // used, and the flag tells whether this slot's own marker 14 is set, meaning
                    // not -128.
                    byte lastByte = src.findPreviousByte(14, i, j, direction, maxVal);
                    if (lastByte == -128) {
                        dstPage[j].resetAndAdd(srcPage[j], firstValue, velocity, false);
                    } else {
                        dstPage[j].resetAndAdd(srcPage[j], lastByte, velocity, srcPage[j].markers[14] != -128);
                    }
                }
            }
        } else {
            // With a map, destination page i is filled from source page trackMap[i], and the
            // lookup also uses the mapped source index.
            int mapLen = trackMap.length;
            for (int i = 0; i < mapLen; i++) {
                NoteSlot[] srcPage = src.cells[trackMap[i]];
                NoteSlot[] dstPage = dst.cells[i];
                if (srcPage == null || dstPage == null) continue;

                for (int j = 0; j < maxVal; j++) {
                    byte lastByte = src.findPreviousByte(14, trackMap[i], j, direction, maxVal);
                    if (lastByte == -128) {
                        dstPage[j].resetAndAdd(srcPage[j], firstValue, velocity, false);
                    } else {
                        dstPage[j].resetAndAdd(srcPage[j], lastByte, velocity, srcPage[j].markers[14] != -128);
                    }
                }
            }
        }

    }

    public static void copyChannel(ParamEffect src, ParamEffect dst, int mode) {
        copyChannelData(src, dst, mode, true, null);
    }

    /**
     * The index field moves only when includeOutput is true; the arrays follow the same switch.
     */
    public static void copyChannelData(ParamEffect src, ParamEffect dst, int mode, boolean includeOutput, int[] trackMap) {
        if (includeOutput) {
            dst.index = src.index;
        }
        copyDataArrays(src, dst, mode, includeOutput, -1, trackMap);
    }

    /**
     * Clones the byte arrays when includeTiles is set, then copies each slot with copyFromExcept
     * unless mode is -1. A source array that is null leaves the destination's array as it was. A
     * non-negative lockField must be a valid index in both baseBytes arrays.
     */
    public static void copyDataArrays(TileGrid src, TileGrid dst, int mode, boolean includeTiles, int lockField, int[] trackMap) {
        // Byte data arrays; at lockField the destination keeps its own value
        if (includeTiles) {
            if (src.baseBytes != null) {
                byte[] baseCopy = new byte[src.baseBytes.length];
                // The destination's value is read before baseBytes is replaced. If dst has no
                // array, 0 is written at lockField. For example, copyMixerData passes 0, so
                // dst.baseBytes[0] survives the copy.
                byte lockValue = (lockField != -1 && dst.baseBytes != null) ? dst.baseBytes[lockField] : 0;
                System.arraycopy(src.baseBytes, 0, baseCopy, 0, src.baseBytes.length);
                if (lockField != -1) {
                    baseCopy[lockField] = lockValue;
                }
                dst.baseBytes = baseCopy;
            }
            if (src.altBytes != null) {
                byte[] altCopy = new byte[src.altBytes.length];
                System.arraycopy(src.altBytes, 0, altCopy, 0, src.altBytes.length);
                dst.altBytes = altCopy;
            }
        }

        // Slot matrix
        if (mode != -1) {
            // Field 14 is excluded for TrackStateBase sources, the field copyTrackMasked fills
            // through findPreviousByte.
            int excludeField = (src instanceof TrackStateBase) ? 14 : -1;
            // Without a map, rows are paired by index over src.cells.length, so dst.cells needs at
            // least that many rows. Null rows on either side are skipped, and the slot count comes
            // from the source row.
            if (trackMap == null) {
                for (int i = 0; i < src.cells.length; i++) {
                    NoteSlot[] srcPage = src.cells[i];
                    NoteSlot[] dstPage = dst.cells[i];
                    if (srcPage == null || dstPage == null) continue;
                    for (int j = 0; j < srcPage.length; j++) {
                        dstPage[j].copyFromExcept(srcPage[j], mode, excludeField, lockField);
                    }
                }
            } else {
                // For example, trackMap {3, 0} fills destination row 0 from source row 3 and
                // destination row 1 from source row 0.
                for (int i = 0; i < trackMap.length; i++) {
                    NoteSlot[] srcPage = src.cells[trackMap[i]];
                    NoteSlot[] dstPage = dst.cells[i];
                    if (srcPage == null || dstPage == null) continue;
                    for (int j = 0; j < srcPage.length; j++) {
                        dstPage[j].copyFromExcept(srcPage[j], mode, excludeField, lockField);
                    }
                }
            }
        }
    }

    public static void copyBaseData(PatternTrack src, PatternTrack dst, int mode, boolean includeTiles, int[] trackMap) {
        copyDataArrays(src, dst, mode, includeTiles, -1, trackMap);
    }

    public static ModulationController duplicatePattern(ModulationController src) {
        return duplicatePatternAt(src, null);
    }

    /**
     * Gets a destination from the shared sequencer according to the source's type; the first
     * matching instanceof branch wins. A null sequencer, an unknown type, or a channelId of -1 for
     * ChannelSection or SynthVoice3 makes it report and return null, with nothing copied.
     */
    public static ModulationController createPatternCopy(ModulationController src, int channelId, int[] trackMap) {
        SequencerBase seq = ServiceHolder2.engine2;
        if (seq == null) {
            ErrorUtil.fail("ERROR: Operation not supported in this application!");
            return null;
        }

        ModulationController dst;
        if (src instanceof EngineAdapter) {
            dst = seq.getSoloTrack(true);
        } else if (src instanceof ChannelSection) {
            if (channelId == -1) {
                ErrorLog.logError("ERROR: Invalid destination drum seq: ", channelId);
                return null;
            }
            dst = seq.getOutputTrack(channelId, true);
        } else if (src instanceof SynthVoice3) {
            if (channelId == -1) {
                ErrorLog.logError("ERROR: Invalid destination synth seq: ", channelId);
                return null;
            }
            dst = seq.getPatternTrack(channelId, true);
        } else if (src instanceof FxPattern) {
            dst = seq.getQueueTrack(true);
        } else if (src instanceof ChannelGroupRenderer) {
            dst = seq.getGroupRenderer(true);
        } else {
            ErrorUtil.fail("ERROR: Unknown Pattern type");
            return null;
        }

        copyPatternInto(src, dst, new CompositeToggleState(true), trackMap);
        return dst;
    }

    public static ModulationController duplicatePatternAt(ModulationController src, int[] trackMap) {
        // Only AbstractRenderer sources supply a channel. Any other source gets -1, which
        // createPatternCopy rejects for the two channel-based types.
        int channelId = (src instanceof AbstractRenderer) ? ((AbstractRenderer)src).host.channel : -1;
        return createPatternCopy(src, channelId, trackMap);
    }

    public static void copyPatternInto(ModulationController src, ModulationController dst, CompositeToggleState toggleMask, int[] trackMap) {
        // Passing -1 for firstValue and velocity turns off the ChannelSection to SynthVoice3
        // branch of copyPatternDetails.
        copyPatternDetails(src, dst, toggleMask, trackMap, (byte) -1, (short) -1);
    }

    /**
     * A null mask is replaced by one built from true. Each type pair below runs only when both
     * objects are of that type, and its mode comes from its own pair of mask flags. Several pairs
     * use chooseDirection(false, flag), which yields 2 or -1, so the slot matrix is copied only
     * when that flag is set.
     */
    public static void copyPatternDetails(ModulationController src, ModulationController dst, CompositeToggleState toggleMask, int[] trackMap, byte firstValue, short velocity) {
        if (toggleMask == null) {
            toggleMask = new CompositeToggleState(true);
        }

        if (toggleMask.stateFlag9) {
            dst.lastValue = src.lastValue;
            dst.setValue(dst.step, src.step);
            dst.position = src.position;

            if (src instanceof AbstractRenderer && dst instanceof AbstractRenderer) {
                AbstractRenderer srcEx = (AbstractRenderer)src;
                AbstractRenderer dstEx = (AbstractRenderer)dst;
                dstEx.index = srcEx.index;

                for (int i = 0; i < srcEx.channelEnabled.length; i++) {
                    dstEx.channelEnabled[i] = srcEx.channelEnabled[i];
                }
            }
        }

        // dir is read after the stateFlag9 block has already called setValue. changed is true only
        // when a mode was chosen and the source step is below the destination's.
        int dir = 0;
        if (src.step < dst.step) {
            dir = 1;
        }

        if (toggleMask.stateFlag5 || toggleMask.stateFlag6) {
            if (src instanceof EngineAdapter && dst instanceof EngineAdapter) {
                EngineAdapter s = (EngineAdapter)src;
                EngineAdapter d = (EngineAdapter)dst;
                // stateFlag5 controls the byte arrays and stateFlag6 controls the slot matrix of
                // the engine.
                int chosen = chooseDirection(false, toggleMask.stateFlag6);
                boolean changed = chosen != -1 && dir != 0;
                copyFieldsWithOffset(s.engine, d.engine, chosen, toggleMask.stateFlag5, trackMap);
                if (changed) {
                    dst.setValue(src.step, dst.step);
                }
            }
        }

        if (src instanceof ChannelSection && dst instanceof ChannelSection) {
            ChannelSection s = (ChannelSection)src;
            ChannelSection d = (ChannelSection)dst;
            if (toggleMask.includeTrackMixer) {
                d.stateA = s.stateA;
                d.stateB = s.stateB;
                d.stateC = s.stateC;
                d.stateD = s.stateD;
            }
            int chosen = chooseDirection(toggleMask.stateFlag1, toggleMask.stateFlag2);
            boolean changed = chosen != -1 && dir != 0;
            copyPattern(s.module, d.module, chosen, toggleMask.includeTracks, toggleMask.includeTrackEffects, toggleMask.includeTrackStates, toggleMask.includeTrackNames, trackMap);
            if (changed) {
                dst.transition(src.step, dst.step, chosen);
            }
        }

        if (src instanceof SynthVoice3 && dst instanceof SynthVoice3) {
            SynthVoice3 s = (SynthVoice3)src;
            SynthVoice3 d = (SynthVoice3)dst;
            int chosen = chooseDirection(toggleMask.stateFlag3, toggleMask.stateFlag4);
            boolean changed = chosen != -1 && dir != 0;
            PatchController srcPage = s.engine3;
            PatchController dstPage = d.engine3;
            // One flag feeds both includeNodes and includeTiles, so copyChannelState takes only
            // its both or neither branch here.
            boolean copyGains = toggleMask.includeParts;
            copyChannelState(srcPage, dstPage, chosen, copyGains, copyGains, toggleMask.includePartStates, toggleMask.includePartNames, trackMap);
            if (changed) {
                dst.transition(src.step, dst.step, chosen);
            }
        }

        // This converts a ChannelSection track into a SynthVoice3 note grid, and only when
        // explicit first value and velocity were given. The mode is 1 or -1 and is used only for
        // the transition notice.
        if (src instanceof ChannelSection && dst instanceof SynthVoice3 && firstValue != -1 && velocity != -1) {
            ChannelSection s = (ChannelSection)src;
            SynthVoice3 d = (SynthVoice3)dst;
            int chosen = chooseDirection(toggleMask.stateFlag1, false);
            boolean changed = chosen != -1 && dir != 0;
            copyTrack(s.module, d.engine3, src.step, src.lastValue, firstValue, velocity);
            if (changed) {
                dst.transition(src.step, dst.step, chosen);
            }
        }

        if ((toggleMask.includeSendEffects || toggleMask.stateFlag7) && src instanceof FxPattern && dst instanceof FxPattern) {
            FxPattern s = (FxPattern)src;
            FxPattern d = (FxPattern)dst;
            int chosen = chooseDirection(false, toggleMask.stateFlag7);
            boolean changed = chosen != -1 && dir != 0;
            // includeSendEffects controls the byte arrays and stateFlag7 controls the slot matrix,
            // for the pattern track and for every FX track.
            copyBaseData(s.patternTrack, d.patternTrack, chosen, toggleMask.includeSendEffects, trackMap);
            for (int i = 0; i < s.fxTracks.length; i++) {
                ParamEffect ss = s.fxTracks[i];
                ParamEffect dd = d.fxTracks[i];
                copyChannelData(ss, dd, chosen, toggleMask.includeSendEffects, trackMap);
            }
            if (changed) {
                dst.setValue(src.step, dst.step);
            }
        }

        if ((toggleMask.includeMasterEffects || toggleMask.stateFlag8) && src instanceof ChannelGroupRenderer && dst instanceof ChannelGroupRenderer) {
            ChannelGroupRenderer s = (ChannelGroupRenderer)src;
            ChannelGroupRenderer d = (ChannelGroupRenderer)dst;
            int chosen = chooseDirection(false, toggleMask.stateFlag8);
            boolean changed = chosen != -1 && dir != 0;
            copyPlainFields(s.player, d.player, chosen, toggleMask.includeMasterEffects, trackMap);
            for (int i = 0; i < s.tracks.length; i++) {
                copyChannelData(s.tracks[i], d.tracks[i], chosen, toggleMask.includeMasterEffects, trackMap);
            }
            if (changed) {
                dst.setValue(src.step, dst.step);
            }
        }

        // With a map, the destination's value is finally set to the number of mapped rows.
        if (trackMap != null) {
            dst.setValue(dst.step, trackMap.length);
        }
    }

    public static void copyFieldsWithOffset(MidiEngine src, MidiEngine dst, int mode, boolean includeTiles, int[] trackMap) {
        copyDataArrays(src, dst, mode, includeTiles, -1, trackMap);
    }

    public static void copyStructure(TileGrid src, TileGrid dst, int mode) {
        copyEnvelope(src, dst, mode, true, null);
    }

    /**
     * Copies only baseBytes[0], creating the destination's base data first if needed. It also
     * copies marker 0 of every slot, but only in modes 0 and 2; modes 1 and -1 skip the cells.
     */
    public static void copyEnvelope(TileGrid src, TileGrid dst, int mode, boolean includeTiles, int[] trackMap) {
        if (includeTiles && src.baseBytes != null) {
            if (dst.baseBytes == null) {
                dst.initBaseData();
            }
            dst.baseBytes[0] = src.baseBytes[0];
        }

        if (mode == 0 || mode == 2) {
            if (trackMap == null) {
                for (int i = 0; i < src.cells.length; i++) {
                    NoteSlot[] srcPage = src.cells[i];
                    NoteSlot[] dstPage = dst.cells[i];
                    if (srcPage == null || dstPage == null) continue;
                    for (int j = 0; j < srcPage.length; j++) {
                        dstPage[j].copyMarkerAt(srcPage[j], 0);
                    }
                }
            } else {
                for (int i = 0; i < trackMap.length; i++) {
                    NoteSlot[] srcPage = src.cells[trackMap[i]];
                    NoteSlot[] dstPage = dst.cells[i];
                    if (srcPage == null || dstPage == null) continue;
                    for (int j = 0; j < srcPage.length; j++) {
                        dstPage[j].copyMarkerAt(srcPage[j], 0);
                    }
                }
            }
        }

    }

    public static Mixer duplicateSong(Mixer src) {
        return duplicateSongAt(src, null);
    }

    public static Mixer duplicateSongAt(Mixer src, int[] trackMap) {
        // Builds an empty Mixer from the app limits and copies everything the all-true mask
        // selects into it.
        Mixer dst = new Mixer(AppLimits.maxTracks, AppLimits.maxSlots, 8, 16);
        copySongState(src, dst, new CompositeToggleState(true), trackMap);
        return dst;
    }

    /**
     * Copies a whole song group by group; each group is gated by its mask flags. Every arraycopy
     * and loop uses the source's lengths, so the destination's arrays must be at least as long.
     * dir compares positions, and the seek calls report changes only when a mode was chosen and
     * the source position is below the destination's.
     */
    public static void copySongState(Mixer src, Mixer dst, CompositeToggleState toggleMask, int[] trackMap) {
        if (toggleMask == null) {
            toggleMask = new CompositeToggleState(true);
        }

        if (toggleMask.copiesHeader()) {
            dst.headerFirst = src.headerFirst;
            dst.headerSecond = src.headerSecond;
            dst.headerThird = src.headerThird;
            dst.headerFourth = src.headerFourth;
        }

        if (toggleMask.stateFlag9) {
            dst.volume = src.volume;
            dst.limit = src.limit;
            dst.seekStart(dst.position, src.position);
            dst.spread = src.spread;
            dst.count = src.count;

            for (int i = 0; i < src.armed.length; i++) {
                dst.armed[i] = src.armed[i];
            }
        }

        if (toggleMask.includeSendEffects) {
            dst.mode = src.mode;
        }

        if (toggleMask.stateFlag12) {
            dst.solo = src.solo;
            System.arraycopy(src.trackFlags, 0, dst.trackFlags, 0, src.trackFlags.length);
            System.arraycopy(src.subTrackFlags, 0, dst.subTrackFlags, 0, src.subTrackFlags.length);
        }

        if (toggleMask.includeTrackMixer) {
            System.arraycopy(src.linkFlags, 0, dst.linkFlags, 0, src.linkFlags.length);
            System.arraycopy(src.muteFlags, 0, dst.muteFlags, 0, src.muteFlags.length);
            System.arraycopy(src.soloFlags, 0, dst.soloFlags, 0, src.soloFlags.length);
            System.arraycopy(src.armFlags, 0, dst.armFlags, 0, src.armFlags.length);
            dst.linkAll = src.linkAll;
            dst.muteAll = src.muteAll;
            dst.soloAll = src.soloAll;
            dst.armAll = src.armAll;
        }

        int dir = 0;
        if (src.position < dst.position) {
            dir = 1;
        }

        if (toggleMask.stateFlag9 || toggleMask.stateFlag10) {
            int chosen = chooseDirection(false, toggleMask.stateFlag10);
            boolean changed = chosen != -1 && dir != 0;
            // copyMixerData locks index 0, so stateFlag9 never moves session.baseBytes[0]. That
            // byte is copied later by copyEnvelope, and only when includeSendEffects is set.
            copyMixerData(src.session, dst.session, chosen, toggleMask.stateFlag9, trackMap);
            if (changed) {
                dst.seekSilent(src.position, dst.position);
            }
        }

        int chosenTracks = chooseDirection(toggleMask.stateFlag1, toggleMask.stateFlag2);
        boolean tracksChanged = chosenTracks != -1 && dir != 0;
        for (int i = 0; i < src.tracks.length; i++) {
            Entity srcTrack = src.tracks[i];
            Entity dstTrack = dst.tracks[i];

            if (toggleMask.stateFlag11) {
                dstTrack.sustainFlag = srcTrack.sustainFlag;
                dstTrack.sostenutoFlag = srcTrack.sostenutoFlag;
                // The destination also records the track's sostenuto flag through setTrackFlag,
                // not just on the track object.
                dst.setTrackFlag(i, srcTrack.sostenutoFlag);
            }

            // Every track is copied, with the mode taken from stateFlag1 and stateFlag2 and the
            // data groups gated by the include flags.
            copyPattern(srcTrack, dstTrack, chosenTracks, toggleMask.includeTracks, toggleMask.includeTrackEffects, toggleMask.includeTrackStates, toggleMask.includeTrackNames, trackMap);
            if (tracksChanged) {
                dst.seekTo(src.position, dst.position, i, chosenTracks);
            }
        }

        int chosenMidi = chooseDirection(toggleMask.stateFlag3, toggleMask.stateFlag4);
        boolean midiChanged = chosenMidi != -1 && dir != 0;
        for (int i = 0; i < src.midiTracks.length; i++) {
            PlayerPart srcPart = src.midiTracks[i];
            PlayerPart dstPart = dst.midiTracks[i];

            if (toggleMask.stateFlag11) {
                dstPart.tremoloOn = srcPart.tremoloOn;
                dstPart.reverbOn = srcPart.reverbOn;
                dst.setMidiFlag(i, srcPart.reverbOn);
            }

            boolean copyGains = toggleMask.includeParts;
            // As in copyPatternDetails, includeParts drives both includeNodes and includeTiles.
            copyChannelState(srcPart, dstPart, chosenMidi, copyGains, copyGains, toggleMask.includePartStates, toggleMask.includePartNames, trackMap);
            if (midiChanged) {
                dst.seekWithSend(src.position, dst.position, i, chosenMidi);
            }
        }

        if (toggleMask.includeSendEffects || toggleMask.stateFlag7) {
            int chosenSend = chooseDirection(false, toggleMask.stateFlag7);
            boolean sendChanged = chosenSend != -1 && dir != 0;
            for (int i = 0; i < src.sendTracks.length; i++) {
                copyChannelData(src.sendTracks[i], dst.sendTracks[i], chosenSend, toggleMask.includeSendEffects, trackMap);
                if (sendChanged) {
                    dst.seekSolo(src.position, dst.position, i);
                }
            }
            // The session's header byte and its marker 0 are copied under the send flags, not
            // under the session's own flags.
            copyEnvelope(src.session, dst.session, chosenSend, toggleMask.includeSendEffects, trackMap);
            if (sendChanged) {
                dst.seekWithFade(src.position, dst.position);
            }
        }

        if (toggleMask.includeMasterEffects || toggleMask.stateFlag8) {
            int chosenReturn = chooseDirection(false, toggleMask.stateFlag8);
            boolean returnChanged = chosenReturn != -1 && dir != 0;
            copyPlainFields(src.output, dst.output, chosenReturn, toggleMask.includeMasterEffects, trackMap);
            if (returnChanged) {
                dst.seekFade(src.position, dst.position);
            }
            for (int i = 0; i < src.returnTracks.length; i++) {
                copyChannelData(src.returnTracks[i], dst.returnTracks[i], chosenReturn, toggleMask.includeMasterEffects, trackMap);
                if (returnChanged) {
                    dst.seekWithIndex(src.position, dst.position, i);
                }
            }
        }

        // With a map, the last seekStart reports the mapped row count as the new position.
        if (trackMap != null) {
            dst.seekStart(dst.position, trackMap.length);
        }
    }

    public static void copyWithDefault(PatchSnapshot src, PatchSnapshot dst, int mode) {
        copyMixerData(src, dst, mode, true, null);
    }

    /**
     * Lock field 0 keeps the destination's first base byte, which copyEnvelope handles separately.
     */
    public static void copyMixerData(PatchSnapshot src, PatchSnapshot dst, int mode, boolean includeTiles, int[] trackMap) {
        copyDataArrays(src, dst, mode, includeTiles, 0, trackMap);
    }

    public static void copyPlainDefault(ParameterSet src, ParameterSet dst, int mode) {
        copyPlainFields(src, dst, mode, true, null);
    }

    public static void copyPlainFields(ParameterSet src, ParameterSet dst, int mode, boolean includeTiles, int[] trackMap) {
        copyDataArrays(src, dst, mode, includeTiles, -1, trackMap);
    }

    /**
     * The label and description references are shared, while indexMap gets a new array. The
     * settings table is rebuilt from AudioSource.createTable, copying only its first size keys and
     * values, so the new table's arrays must hold at least that many.
     */
    public static void copyTrackBuffers(NoteGridEditor src, NoteGridEditor dst) {
        dst.label = src.label;
        dst.description = src.description;

        int[] indexMapCopy = new int[src.indexMap.length];
        System.arraycopy(src.indexMap, 0, indexMapCopy, 0, src.indexMap.length);
        dst.indexMap = indexMapCopy;

        SparseIntArray2 settingsCopy = AudioSource.createTable();
        System.arraycopy(src.settings2.keys, 0, settingsCopy.keys, 0, src.settings2.size);
        System.arraycopy(src.settings2.values, 0, settingsCopy.values, 0, src.settings2.size);
        settingsCopy.size = src.settings2.size;
        dst.settings2 = settingsCopy;
    }

    public static void copyChannelFlags(NoteGridEditor src, NoteGridEditor dst, int mode, boolean includeNodes, boolean includeTiles, boolean copyPrimary, boolean copySecondary) {
        copyChannelState(src, dst, mode, includeNodes, includeTiles, copyPrimary, copySecondary, null);
    }

    /**
     * The two include flags choose one of four paths; each controls whether bytes 63 and 64 of
     * altBytes end up from source or destination. In every path, copyDataArrays still copies the
     * slot matrix unless mode is -1.
     */
    public static void copyChannelState(NoteGridEditor src, NoteGridEditor dst, int mode, boolean includeNodes, boolean includeTiles, boolean copyPrimary, boolean copySecondary, int[] trackMap) {
        if (mode == 0 || mode == 1) {
            dst.needsRefresh = src.needsRefresh;
            dst.stepIndex = src.stepIndex;
        }

        if (includeTiles && !includeNodes) {
            if (dst.altBytes == null) {
                dst.initAltData();
            }
            // These two bytes are saved before copyDataArrays swaps in a clone of src.altBytes and
            // are restored afterwards, so a tiles-only copy keeps the destination's values. The
            // initAltData call above means the reads are never made on null.
            byte lockA = dst.altBytes[63];
            byte lockB = dst.altBytes[64];
            copyTrackBuffers(src, dst);
            copyDataArrays(src, dst, mode, includeTiles, -1, trackMap);
            dst.altBytes[63] = lockA;
            dst.altBytes[64] = lockB;
        } else if (!includeTiles && includeNodes) {
            // This path may create altBytes on the source as well, so the two bytes can be read
            // from it. Because includeTiles is false, copyDataArrays leaves the arrays alone, and
            // only bytes 63 and 64 move over.
            if (dst.altBytes == null) {
                dst.initAltData();
            }
            if (src.altBytes == null) {
                src.initAltData();
            }
            copyNodeList(src, dst);
            copyDataArrays(src, dst, mode, includeTiles, -1, trackMap);
            dst.altBytes[63] = src.altBytes[63];
            dst.altBytes[64] = src.altBytes[64];
        } else if (includeTiles && includeNodes) {
            copyNodeList(src, dst);
            copyTrackBuffers(src, dst);
            copyDataArrays(src, dst, mode, includeTiles, -1, trackMap);
        } else {
            copyDataArrays(src, dst, mode, includeTiles, -1, trackMap);
        }

        if (copyPrimary) {
            dst.pending = src.pending;
        }

        if (copySecondary) {
            dst.customLabel = src.customLabel;
        }

        int len = src.tracks.length;
        for (int i = 0; i < len; i++) {
            ParamEffect srcCard = src.tracks[i];
            ParamEffect dstCard = dst.tracks[i];
            // Each track receives includeTiles as its output switch, so a track's index and arrays
            // follow the tiles flag.
            copyChannelData(srcCard, dstCard, mode, includeTiles, trackMap);
        }

    }

    /**
     * prepare and initBuffers run on the destination before any addEvent. For each source buffer,
     * the live elements up to size are read from the backing array, and each gets a new
     * destination event in the same buffer index. The event's source is replaced first, and then
     * its state is copied from the source node.
     */
    public static void copyNodeList(NoteGridEditor src, NoteGridEditor dst) {
        dst.prepare();
        dst.initBuffers();

        for (int i = 0; i < src.buffers.length; i++) {
            ObjectArrayList list = src.buffers[i];
            ViewStateHolder[] items = (ViewStateHolder[]) list.elements;
            int size = list.size;
            for (int j = 0; j < size; j++) {
                ViewStateHolder node = items[j];
                ViewStateHolder copy = dst.addEvent(i);
                copy.replaceSource(node.activeSource);
                copy.copyFrom(node);
            }
        }
    }
}
