/*
 * Holds the numeric parameter ids for channels, effects, mixer, sets and sequencer, and converts
 * each parameter's value to and from a 7-bit MIDI byte. Small lookup methods turn a control index,
 * or a choice plus a slot, into an id; the slot-based ones read the static arrays at the top. The
 * fromMidi*Param and toMidi*Param switches then pick a [min, max] range per id and pass it to
 * scaleFromMidiByte or scaleToMidiByte, with the remap helpers reordering a few enumerations on
 * the way. Five static SlotTable instances are shared state: buildTables, or the individual build
 * methods, refill them with id and label entries chosen by feature flags, and clearAllLists
 * empties them. An id only has meaning within one table and its converters, since the same number
 * names different things in the global and the channel converters.
 */
package unnamed;

/**
 * The class is abstract and has only static members, so it is used through the class name. It
 * holds no instance state, and every caller shares the same arrays and tables.
 */
public abstract class ParamIdTable {
    /**
     * Each three-element array from here to vtPanoramaIds holds one id per slot, stepping by 20
     * (131, 151, 171). The slot argument of getInsFxParamId, getInsFxModId, getChannelFxParamId
     * and getChannelFxModId indexes these arrays directly, so a slot outside 0..2 throws
     * ArrayIndexOutOfBoundsException. The arrays are public and mutable, so writing into one
     * changes what every lookup returns. The value sets overlap between arrays, for example
     * sumFxEnvelopeIds holds the same 131, 151, 171 as fxSyncIds, so an id alone does not tell
     * which getter produced it.
     */
    public static final int[] fxSyncIds = { 131, 151, 171 };
    public static final int[] fxEnvelopeIds = { 132, 152, 172 };
    public static final int[] fxLfoOnIds = { 133, 153, 173 };
    public static final int[] fxLfoWaveIds = { 134, 154, 174 };
    public static final int[] fxTypeIds = { 135, 155, 175 };
    public static final int[] fxBypassIds = { 136, 156, 176 };
    public static final int[] sumFxParam1Ids = { 137, 157, 177 };
    public static final int[] sumFxParam2Ids = { 138, 158, 178 };
    public static final int[] sumFxParam3Ids = { 139, 159, 179 };
    public static final int[] sumFxParam4Ids = { 140, 160, 180 };
    public static final int[] sumFxSyncIds = { 141, 161, 181 };
    public static final int[] sumFxEnvelopeIds = { 131, 151, 171 };
    public static final int[] sumFxLfoOnIds = { 132, 152, 172 };
    public static final int[] sumFxLfoWaveIds = { 133, 153, 173 };
    public static final int[] sumFxTypeIds = { 134, 154, 174 };
    public static final int[] sumFxBypassIds = { 135, 155, 175 };
    public static final int[] fxLfoInvertIds = { 136, 156, 176 };
    public static final int[] sumFxLfoInvertIds = { 137, 157, 177 };
    public static final int[] trackVolumeIds = { 138, 158, 178 };
    public static final int[] insFxTypeIds = { 139, 159, 179 }; // "INS FX1..3 - Type" on sample and synth channels
    public static final int[] trackPanoramaIds = { 140, 160, 180 };
    public static final int[] vtPanoramaIds = { 141, 161, 181 };
    /**
     * These three-element arrays step by 10, from 1, 11, 21 up to 10, 20, 30, and
     * getPatternFxParamId and getPatternFxModId index them by slot 0..2. Their numbers are the ids
     * that buildGlobalTable gives to the FX1..FX3 entries. For example, sumFxParam1IdsUnused[1] =
     * 11 is labeled "FX2 - Param1" there, and sumFxParam10IdsUnused[2] = 30 is "FX3 - Bypass
     * ON/OFF".
     */
    public static final int[] sumFxParam1IdsUnused = { 1, 11, 21 };
    public static final int[] sumFxParam2IdsUnused = { 2, 12, 22 };
    public static final int[] sumFxParam3IdsUnused = { 3, 13, 23 };
    public static final int[] sumFxParam4IdsUnused = { 4, 14, 24 };
    public static final int[] sumFxParam5IdsUnused = { 5, 15, 25 };
    public static final int[] sumFxParam6IdsUnused = { 6, 16, 26 };
    public static final int[] sumFxParam7IdsUnused = { 7, 17, 27 };
    public static final int[] sumFxParam8IdsUnused = { 8, 18, 28 };
    public static final int[] sumFxParam9IdsUnused = { 9, 19, 29 };
    public static final int[] sumFxParam10IdsUnused = { 10, 20, 30 };
    /**
     * Each two-element array holds one entry per SUM FX slot, stepping by 10 (31 and 41 up to 40
     * and 50). getSumFxParamId and getSumFxModId index them, so paramIndex must be 0 or 1. The
     * numbers match globalTable's SUM FX1 and SUM FX2 ids. For example, summingFxTypeIds[1] = 49
     * is labeled "SUM FX2 - Type", and fromMidiGlobalParam scales it to
     * 0..FxCatalog.getTypeCount(1) - 1.
     */
    public static final int[] summingFxParam1Ids = { 31, 41 };
    public static final int[] summingFxParam2Ids = { 32, 42 };
    public static final int[] summingFxParam3Ids = { 33, 43 };
    public static final int[] summingFxParam4Ids = { 34, 44 };
    public static final int[] summingFxSyncIds = { 35, 45 };
    public static final int[] summingFxEnvFollowerIds = { 36, 46 };
    public static final int[] summingFxLfoOnIds = { 37, 47 };
    public static final int[] summingFxLfoWaveformIds = { 38, 48 };
    public static final int[] summingFxTypeIds = { 39, 49 };
    public static final int[] summingFxBypassIds = { 40, 50 };
    /**
     * Ids 71..73 are globalTable's FX1..FX3 LFO Invert entries, and the next line's 74..75 are its
     * SUM FX1..2 ones. They sit outside the 10-id blocks that the other FX ids follow, and
     * fromMidiGlobalParam treats all five as switches.
     */
    public static final int[] patternFxLfoInvertIds = { 71, 72, 73 };
    public static final int[] summingFxLfoInvertIds = { 74, 75 };
    /**
     * These are per-track mixer ids indexed by track number from 0. trackVolumeParamIds[t] is 141
     * + t for t in 0..23, virtualTrackVolumeParamIds[v] is 165 + v for v in 0..11,
     * trackPanoramaParamIds[t] is 181 + t, and virtualTrackPanoramaParamIds[v] is 205 + v. They
     * match the T01..T24 and VT01..VT12 entries that buildGlobalTable adds. For example, track
     * index 5 gives volume id 146, labeled "T06: Volume".
     */
    public static final int[] trackVolumeParamIds = { 141, 142, 143, 144, 145, 146, 147, 148,
            149, 150, 151, 152, 153, 154, 155, 156, 157, 158, 159, 160, 161,
            162, 163, 164 };
    public static final int[] virtualTrackVolumeParamIds = { 165, 166, 167, 168, 169, 170, 171, 172,
            173, 174, 175, 176 };
    public static final int[] trackPanoramaParamIds = { 181, 182, 183, 184, 185, 186, 187, 188,
            189, 190, 191, 192, 193, 194, 195, 196, 197, 198, 199, 200, 201,
            202, 203, 204 };
    public static final int[] virtualTrackPanoramaParamIds = { 205, 206, 207, 208, 209, 210, 211, 212,
            213, 214, 215, 216 };
    /**
     * These are five shared tables, one per parameter group, filled by the build methods below and
     * emptied by clearAllLists. They are static and not final, so every caller reads the same
     * instances, and assigning a new table to a field replaces it for all callers.
     */
    public static SlotTable sampleChannelTable = new SlotTable();
    public static SlotTable synthChannelTable = new SlotTable();
    public static SlotTable globalTable = new SlotTable();
    public static SlotTable performanceTable = new SlotTable();
    public static SlotTable drumNoteTable = new SlotTable();

    /**
     * Resolves a SUM FX control to a globalTable id: sumFxSlotChoice picks one of five two-entry
     * arrays, and paramIndex (0 or 1) picks the SUM FX slot. A choice outside 0..4 returns -1
     * before any array is read, so paramIndex is ignored in that case. A valid choice with
     * paramIndex outside 0..1 throws ArrayIndexOutOfBoundsException. Example: choice 3 with index
     * 1 returns summingFxParam3Ids[1] = 43, labeled "SUM FX2 - Param3".
     */
    public static int getSumFxParamId(final int sumFxSlotChoice,
            final int paramIndex) {
        switch (sumFxSlotChoice) {
        default:
            return -1;
        case 0:
            return ParamIdTable.summingFxParam1Ids[paramIndex];
        case 1:
            return ParamIdTable.summingFxParam2Ids[paramIndex];
        case 2:
            return ParamIdTable.summingFxBypassIds[paramIndex];
        case 3:
            return ParamIdTable.summingFxParam3Ids[paramIndex];
        case 4:
            return ParamIdTable.summingFxParam4Ids[paramIndex];
        }
    }

    /**
     * Companion to getSumFxParamId for the modulation controls, with the same choice-then-index
     * lookup and the same -1 and out-of-range rules. Example: choice 4 with index 0 returns
     * summingFxLfoInvertIds[0] = 74, the globalTable id labeled "SUM FX1 - LFO Invert ON/OFF".
     * Choice 1 with index 1 returns 46, "SUM FX2 - Envelope Follower ON/OFF".
     */
    public static int getSumFxModId(final int sumFxSlotChoice,
            final int paramIndex) {
        switch (sumFxSlotChoice) {
        default:
            return -1;
        case 0:
            return ParamIdTable.summingFxSyncIds[paramIndex];
        case 1:
            return ParamIdTable.summingFxEnvFollowerIds[paramIndex];
        case 2:
            return ParamIdTable.summingFxLfoOnIds[paramIndex];
        case 3:
            return ParamIdTable.summingFxLfoWaveformIds[paramIndex];
        case 4:
            return ParamIdTable.summingFxLfoInvertIds[paramIndex];
        }
    }

    /**
     * Empties all five shared tables. This includes sampleChannelTable and synthChannelTable,
     * which buildTables leaves untouched when hasTracks or hasVirtualTracks is false, so calling
     * this first is what removes their old entries.
     */
    public static void clearAllLists() {
        ParamIdTable.sampleChannelTable.clearAll();
        ParamIdTable.synthChannelTable.clearAll();
        ParamIdTable.globalTable.clearAll();
        ParamIdTable.performanceTable.clearAll();
        ParamIdTable.drumNoteTable.clearAll();
    }

    /**
     * Maps a synth knob index 0..61 to a synthChannelTable id, which is the value that
     * fromMidiSynthParam and toMidiSynthParam switch on; any other index returns -1. None of the
     * returned ids goes through scaleMidiToSwitch in fromMidiSynthParam, so each knob drives a
     * continuous or multi-step range. Example: index 1 returns 111 ("Channel: Volume"), which
     * fromMidiSynthParam scales over 0..100.
     */
    public static int getSynthKnobParamId(final int param) {
        switch (param) {
        default:
            return -1;
        // Indexes 0..3 return channel-level ids: 94 Unison Spread, 111 Volume, 112 Panorama and 88
        // FX Send. From index 4 the ids go through the synth table by section: LFO rate and depth
        // pairs (46, 49, 53, 56, 60, 63), mod envelope attack, decay and depth, amp envelope,
        // filter envelope, oscillator shape and tune, and cutoff and resonance.
        case 0:
            return 94;
        case 1:
            return 111;
        case 2:
            return 112;
        case 3:
            return 88;
        case 4:
            return 46;
        case 5:
            return 49;
        case 6:
            return 53;
        case 7:
            return 56;
        case 8:
            return 60;
        case 9:
            return 63;
        case 10:
            return 67;
        case 11:
            return 68;
        case 12:
            return 70;
        case 13:
            return 74;
        case 14:
            return 75;
        case 15:
            return 77;
        case 16:
            return 13;
        case 17:
            return 14;
        case 18:
            return 15;
        case 19:
            return 16;
        case 20:
            return 12;
        case 21:
            return 6;
        case 22:
            return 7;
        case 23:
            return 8;
        case 24:
            return 9;
        case 25:
            return 5;
        case 26:
            return 20;
        case 27:
            return 24;
        case 28:
            return 26;
        case 29:
            return 27;
        case 30:
            return 29;
        case 31:
            return 30;
        case 32:
            return 1;
        case 33:
            return 2;
        case 34:
            return 39;
        case 35:
            return 40;
        case 36:
            return 43;
        case 37:
            return 35;
        case 38:
            return 81;
        case 39:
            return 82;
        case 40:
            return 84;
        case 41:
            return -999;
        // Indexes 42..51 return the channel EQ ids that are neither on/off nor shelf/peak:
        // frequency, Q and gain for the low (115..117), mid (119..121) and high (124..126) bands,
        // then EQ Out (127).
        case 42:
            return 115;
        case 43:
            return 116;
        case 44:
            return 117;
        case 45:
            return 119;
        case 46:
            return 120;
        case 47:
            return 121;
        case 48:
            return 124;
        case 49:
            return 125;
        case 50:
            return 126;
        case 51:
            return 127;
        case 52:
            return 93;
        // Indexes 52..61 continue with Unison Detune (93), the Filter 2 envelope and depth
        // (102..105, 101), Filter 2 cutoff and resonance (96, 97), then Modulation Wheel (0) and
        // Sustain Pedal (110).
        case 53:
            return 102;
        case 54:
            return 103;
        case 55:
            return 104;
        case 56:
            return 105;
        case 57:
            return 101;
        case 58:
            return 96;
        case 59:
            return 97;
        case 60:
            return 0;
        case 61:
            return 110;
        }
    }

    /**
     * Maps a synth switch index to a synthChannelTable id. Indexes 56, 63 and 64, and any index
     * outside 0..65, fall to the default and return -1. Several returned ids are multi-step rather
     * than on/off. For example, index 1 returns 47 ("LFO 1 - Waveform"), which fromMidiSynthParam
     * scales over 0..6, and index 3 returns 51, scaled over 0..2.
     */
    public static int getSynthSwitchParamId(final int param) {
        switch (param) {
        default:
            return -1;
        // Indexes 1..23 go through the LFOs and mod envelopes. For example, indexes 1..5 return
        // 47, 52, 51, 48 and 50, the LFO 1 waveform, invert, keyboard sync/env, target and sync
        // ids.
        case 0:
            return 89;
        case 1:
            return 47;
        case 2:
            return 52;
        case 3:
            return 51;
        case 4:
            return 48;
        case 5:
            return 50;
        case 6:
            return 54;
        case 7:
            return 59;
        case 8:
            return 58;
        case 9:
            return 55;
        case 10:
            return 57;
        case 11:
            return 61;
        case 12:
            return 66;
        case 13:
            return 65;
        case 14:
            return 62;
        case 15:
            return 64;
        case 16:
            return 73;
        case 17:
            return 72;
        case 18:
            return 71;
        case 19:
            return 69;
        case 20:
            return 80;
        case 21:
            return 79;
        case 22:
            return 78;
        case 23:
            return 76;
        case 24:
            return 17;
        case 25:
            return 11;
        case 26:
            return 18;
        case 27:
            return 19;
        case 28:
            return 21;
        case 29:
            return 22;
        case 30:
            return 23;
        case 31:
            return 25;
        case 32:
            return 28;
        case 33:
            return 31;
        case 34:
            return 32;
        case 35:
            return 3;
        case 36:
            return 41;
        case 37:
            return 45;
        case 38:
            return 42;
        case 39:
            return 34;
        case 40:
            return 37;
        case 41:
            return 38;
        case 42:
            return 36;
        case 43:
            return 33;
        case 44:
            return 4;
        case 45:
            return 10;
        case 46:
            return 87;
        case 47:
            return 86;
        case 48:
            return 85;
        case 49:
            return 83;
        case 50:
            return 44;
        case 51:
            return 113;
        case 52:
            return 118;
        case 53:
            return 122;
        case 54:
            return 114;
        case 55:
            return 123;
        // Index 56 has no case, so the returned ids jump from index 55 to 57 here. A loop over
        // 0..65 gets -1 at indexes 56, 63 and 64.
        case 57:
            return 95;
        case 58:
            return 98;
        case 59:
            return 99;
        case 60:
            return 100;
        case 61:
            return 107;
        case 62:
            return 106;
        case 65:
            return 128;
        }
    }

    /**
     * Maps a sample switch index 0..13 to a sampleChannelTable id and returns -1 for any other
     * index. The ids include enumerations as well as on/off values. Index 12 returns 33 ("Sample -
     * Pitch/Speed Independent"), which is a switch in fromMidiSampleParam, while index 9 returns
     * 16 ("LFO - Waveform"), which is scaled over 0..6.
     */
    public static int getSampleSwitchParamId(final int param) {
        switch (param) {
        default:
            return -1;
        case 0:
            return 11;
        case 1:
            return 26;
        case 2:
            return 113;
        case 3:
            return 118;
        case 4:
            return 122;
        case 5:
            return 114;
        case 6:
            return 123;
        case 7:
            return 10;
        case 8:
            return 19;
        case 9:
            return 16;
        case 10:
            return 20;
        case 11:
            return 30;
        case 12:
            return 33;
        case 13:
            return 128;
        }
    }

    // Maps a 0..127 MIDI value onto an on/off value (0 or 1).
    public static byte scaleMidiToSwitch(final int midiValue) {
        // Delegates to scaleFromMidiByte over 0..1, so MIDI 0..63 give 0 and 64..127 give 1. For
        // 63, 63 / 127 = 0.496, plus 0.5 is 0.996, which truncates to 0; 64 reaches 1.004. Inputs
        // outside 0..127 are clamped first, so -5 reads as 0 and 300 as 1.
        return scaleFromMidiByte(midiValue, 0, 1);
    }

    /**
     * Converts an incoming MIDI value for a sampleChannelTable id into the stored value by
     * choosing that id's range. Unknown ids, including 201 and 202 from the track-pattern-set
     * entries, return 0, which is the same result as a real zero. Ids 111..161 use the same ranges
     * as fromMidiSynthParam case for case, because both channel tables carry the same mixer, EQ
     * and INS FX entries.
     */
    public static byte fromMidiSampleParam(final int paramId, final int midiValue) {
        switch (paramId) {
        default:
            return 0;
        case 0:
            return scaleFromMidiByte(midiValue, 0, 100);
        case 1:
            return scaleFromMidiByte(midiValue, 0, 100);
        case 2:
            return scaleFromMidiByte(midiValue, 0, 100);
        // The filter type is scaled over 0..8 and then reordered by remapSampleFilterType. MIDI 64
        // gives 64 / 15.875 = 4.03, which rounds to 4 and is remapped to 6. toMidiSampleParam
        // applies the same swap before scaling, so stored 6 goes back to 4 and then to MIDI 64.
        case 3:
            return remapSampleFilterType(scaleFromMidiByte(midiValue, 0, 8));
        case 4:
            return scaleFromMidiByte(midiValue, 0, 100);
        case 5:
            return scaleFromMidiByte(midiValue, 0, 100);
        case 6:
            return scaleFromMidiByte(midiValue, 0, 100);
        case 7:
            return scaleFromMidiByte(midiValue, -100, 100);
        // The ±120 range spreads 127 MIDI steps over 240 units, about 1.89 units per step. MIDI 63
        // gives 119.06 - 120 = -0.94, which becomes -1, and MIDI 64 gives 0.94, which becomes 1;
        // no MIDI input produces 0.
        case 8:
            return scaleFromMidiByte(midiValue, -120, 120);
        // Roll is scaled over 0..7, and then remapSampleRoll swaps steps 2 and 3. MIDI 40 gives 40
        // / 18.14 = 2.2, which rounds to 2 and is stored as 3.
        case 9:
            return remapSampleRoll(scaleFromMidiByte(midiValue, 0, 7));
        case 10:
            return scaleMidiToSwitch(midiValue);
        case 11:
            return scaleMidiToSwitch(midiValue);
        case 12:
            return scaleMidiToSwitch(midiValue);
        // This three-step range 0..2 has 63.5 MIDI units per step: MIDI 0..31 give 0, 32..95 give
        // 1 and 96..127 give 2. For example, 31 / 63.5 + 0.5 = 0.988 truncates to 0, but 32 / 63.5
        // + 0.5 = 1.004 becomes 1.
        case 13:
            return scaleFromMidiByte(midiValue, 0, 2);
        case 14:
            return scaleMidiToSwitch(midiValue);
        case 15:
            return scaleFromMidiByte(midiValue, 0, 100);
        // LFO Waveform uses seven steps, 0..6, each 21.17 MIDI units wide. MIDI 64 gives 64 /
        // 21.17 = 3.02, which rounds to 3, and MIDI 127 gives 6.
        case 16:
            return scaleFromMidiByte(midiValue, 0, 6);
        // LFO Target (17) and Mod Env Target (21) use 0..7 at 18.14 units per step. MIDI 64 gives
        // 3.53, which rounds to 4, and MIDI 127 gives 7.
        case 17:
            return scaleFromMidiByte(midiValue, 0, 7);
        case 18:
            return scaleFromMidiByte(midiValue, 0, 100);
        case 19:
            return scaleMidiToSwitch(midiValue);
        case 20:
            return scaleMidiToSwitch(midiValue);
        case 21:
            return scaleFromMidiByte(midiValue, 0, 7);
        case 22:
            return scaleFromMidiByte(midiValue, 0, 100);
        case 23:
            return scaleMidiToSwitch(midiValue);
        case 24:
            return scaleMidiToSwitch(midiValue);
        // For -1..2, values below zero have 0.5 subtracted before truncation toward zero. MIDI 21
        // gives 21 / 42.33 - 1 = -0.504, then -1.004, which truncates to -1. MIDI 22 gives -0.480,
        // then -0.980, which truncates to 0. Steps change at MIDI 22, 64 and 106.
        case 25:
            return scaleFromMidiByte(midiValue, -1, 2);
        case 26:
            return scaleMidiToSwitch(midiValue);
        case 27:
            return scaleMidiToSwitch(midiValue);
        case 28:
            return scaleMidiToSwitch(midiValue);
        case 29:
            return scaleMidiToSwitch(midiValue);
        case 30:
            return scaleMidiToSwitch(midiValue);
        case 31:
            return scaleFromMidiByte(midiValue, -100, 100);
        case 32:
            return scaleFromMidiByte(midiValue, -120, 120);
        case 33:
            return scaleMidiToSwitch(midiValue);
        // Ids 111..128 are the channel mixer and EQ. Volume uses 0..100 and panorama ±100. Each EQ
        // band has an on/off switch and, for low and high, a shelf/peak switch, plus frequency and
        // Q over 0..100 and gain over ±100. The block ends with EQ Out (127) over ±100 and EQ
        // Bypass (128) as a switch.
        case 111:
            return scaleFromMidiByte(midiValue, 0, 100);
        case 112:
            return scaleFromMidiByte(midiValue, -100, 100);
        case 113:
            return scaleMidiToSwitch(midiValue);
        case 114:
            return scaleMidiToSwitch(midiValue);
        case 115:
            return scaleFromMidiByte(midiValue, 0, 100);
        case 116:
            return scaleFromMidiByte(midiValue, 0, 100);
        case 117:
            return scaleFromMidiByte(midiValue, -100, 100);
        case 118:
            return scaleMidiToSwitch(midiValue);
        case 119:
            return scaleFromMidiByte(midiValue, 0, 100);
        case 120:
            return scaleFromMidiByte(midiValue, 0, 100);
        case 121:
            return scaleFromMidiByte(midiValue, -100, 100);
        case 122:
            return scaleMidiToSwitch(midiValue);
        case 123:
            return scaleMidiToSwitch(midiValue);
        case 124:
            return scaleFromMidiByte(midiValue, 0, 100);
        case 125:
            return scaleFromMidiByte(midiValue, 0, 100);
        case 126:
            return scaleFromMidiByte(midiValue, -100, 100);
        case 127:
            return scaleFromMidiByte(midiValue, -100, 100);
        case 128:
            return scaleMidiToSwitch(midiValue);
        // Ids 131..141 are the first INS FX slot, going by the channel table labels. They are four
        // 0..100 params (131..134), switches for sync, envelope follower and LFO on (135..137),
        // LFO waveform over 0..6 (138), type (139), bypass (140) and LFO invert (141).
        case 131:
            return scaleFromMidiByte(midiValue, 0, 100);
        case 132:
            return scaleFromMidiByte(midiValue, 0, 100);
        case 133:
            return scaleFromMidiByte(midiValue, 0, 100);
        case 134:
            return scaleFromMidiByte(midiValue, 0, 100);
        case 135:
            return scaleMidiToSwitch(midiValue);
        case 136:
            return scaleMidiToSwitch(midiValue);
        case 137:
            return scaleMidiToSwitch(midiValue);
        case 138:
            return scaleFromMidiByte(midiValue, 0, 6);
        // The INS FX type's upper bound is read from FxCatalog.getTypeCount(2) on every call, so
        // the range follows whatever count that method returns at that moment. If the count is 1,
        // the range collapses to 0..0: 127 / 0 is infinite, every MIDI input divides to 0, and the
        // result is 0.
        case 139:
            return scaleFromMidiByte(midiValue, 0, FxCatalog.getTypeCount(2) - 1);
        case 140:
            return scaleMidiToSwitch(midiValue);
        case 141:
            return scaleMidiToSwitch(midiValue);
        // Ids 151..161 repeat the 131..141 ranges for the second INS FX slot, 20 ids higher, the
        // same step that the slot arrays at the top use.
        case 151:
            return scaleFromMidiByte(midiValue, 0, 100);
        case 152:
            return scaleFromMidiByte(midiValue, 0, 100);
        case 153:
            return scaleFromMidiByte(midiValue, 0, 100);
        case 154:
            return scaleFromMidiByte(midiValue, 0, 100);
        case 155:
            return scaleMidiToSwitch(midiValue);
        case 156:
            return scaleMidiToSwitch(midiValue);
        case 157:
            return scaleMidiToSwitch(midiValue);
        case 158:
            return scaleFromMidiByte(midiValue, 0, 6);
        case 159:
            return scaleFromMidiByte(midiValue, 0, FxCatalog.getTypeCount(2) - 1);
        case 160:
            return scaleMidiToSwitch(midiValue);
        case 161:
            return scaleMidiToSwitch(midiValue);
        }
    }

    /**
     * Converts a MIDI value for a globalTable id. Ids that buildGlobalTable puts but that have no
     * case here fall to the default and return 0. These are 90, 91, 92, 93, 95, 96, 100, 101 and
     * 125..127. Cases 88, 89 and 94 are listed before 0, which changes nothing because a switch
     * matches by value.
     */
    public static byte fromMidiGlobalParam(final int paramId, final int midiValue) {
        switch (paramId) {
        default:
            return 0;
        case 88:
            return scaleMidiToSwitch(midiValue);
        case 89:
            return scaleMidiToSwitch(midiValue);
        case 94:
            return scaleMidiToSwitch(midiValue);
        // Id 0, labeled "FX Chain", is a four-step range 0..3. MIDI 64 gives 64 / 42.33 = 1.51,
        // which becomes 2.01 after adding 0.5 and truncates to 2.
        case 0:
            return scaleFromMidiByte(midiValue, 0, 3);
        // Ids 1..10, 11..20 and 21..30 repeat one block per FX slot: four 0..100 params, three
        // switches, LFO waveform over 0..6, a type bounded by FxCatalog.getTypeCount(0) - 1, and a
        // bypass switch. Ids 31..40 and 41..50 repeat the same layout for SUM FX with
        // getTypeCount(1).
        case 1:
            return scaleFromMidiByte(midiValue, 0, 100);
        case 2:
            return scaleFromMidiByte(midiValue, 0, 100);
        case 3:
            return scaleFromMidiByte(midiValue, 0, 100);
        case 4:
            return scaleFromMidiByte(midiValue, 0, 100);
        case 5:
            return scaleMidiToSwitch(midiValue);
        case 6:
            return scaleMidiToSwitch(midiValue);
        case 7:
            return scaleMidiToSwitch(midiValue);
        case 8:
            return scaleFromMidiByte(midiValue, 0, 6);
        case 9:
            return scaleFromMidiByte(midiValue, 0, FxCatalog.getTypeCount(0) - 1);
        case 10:
            return scaleMidiToSwitch(midiValue);
        case 11:
            return scaleFromMidiByte(midiValue, 0, 100);
        case 12:
            return scaleFromMidiByte(midiValue, 0, 100);
        case 13:
            return scaleFromMidiByte(midiValue, 0, 100);
        case 14:
            return scaleFromMidiByte(midiValue, 0, 100);
        case 15:
            return scaleMidiToSwitch(midiValue);
        case 16:
            return scaleMidiToSwitch(midiValue);
        case 17:
            return scaleMidiToSwitch(midiValue);
        case 18:
            return scaleFromMidiByte(midiValue, 0, 6);
        case 19:
            return scaleFromMidiByte(midiValue, 0, FxCatalog.getTypeCount(0) - 1);
        case 20:
            return scaleMidiToSwitch(midiValue);
        case 21:
            return scaleFromMidiByte(midiValue, 0, 100);
        case 22:
            return scaleFromMidiByte(midiValue, 0, 100);
        case 23:
            return scaleFromMidiByte(midiValue, 0, 100);
        case 24:
            return scaleFromMidiByte(midiValue, 0, 100);
        case 25:
            return scaleMidiToSwitch(midiValue);
        case 26:
            return scaleMidiToSwitch(midiValue);
        case 27:
            return scaleMidiToSwitch(midiValue);
        case 28:
            return scaleFromMidiByte(midiValue, 0, 6);
        case 29:
            return scaleFromMidiByte(midiValue, 0, FxCatalog.getTypeCount(0) - 1);
        case 30:
            return scaleMidiToSwitch(midiValue);
        case 31:
            return scaleFromMidiByte(midiValue, 0, 100);
        case 32:
            return scaleFromMidiByte(midiValue, 0, 100);
        case 33:
            return scaleFromMidiByte(midiValue, 0, 100);
        case 34:
            return scaleFromMidiByte(midiValue, 0, 100);
        case 35:
            return scaleMidiToSwitch(midiValue);
        case 36:
            return scaleMidiToSwitch(midiValue);
        case 37:
            return scaleMidiToSwitch(midiValue);
        case 38:
            return scaleFromMidiByte(midiValue, 0, 6);
        case 39:
            return scaleFromMidiByte(midiValue, 0, FxCatalog.getTypeCount(1) - 1);
        case 40:
            return scaleMidiToSwitch(midiValue);
        case 41:
            return scaleFromMidiByte(midiValue, 0, 100);
        case 42:
            return scaleFromMidiByte(midiValue, 0, 100);
        case 43:
            return scaleFromMidiByte(midiValue, 0, 100);
        case 44:
            return scaleFromMidiByte(midiValue, 0, 100);
        case 45:
            return scaleMidiToSwitch(midiValue);
        case 46:
            return scaleMidiToSwitch(midiValue);
        case 47:
            return scaleMidiToSwitch(midiValue);
        case 48:
            return scaleFromMidiByte(midiValue, 0, 6);
        case 49:
            return scaleFromMidiByte(midiValue, 0, FxCatalog.getTypeCount(1) - 1);
        case 50:
            return scaleMidiToSwitch(midiValue);
        case 51:
            return scaleMidiToSwitch(midiValue);
        // Ids 52..70 are the master section. Volume (52) uses 0..100 and panorama (53) ±100. Each
        // EQ band then has switches for on/off and shelf/peak, 0..100 for frequency and Q, and
        // ±100 for gain. The block ends with EQ Out (70) over ±100; the master EQ bypass is id 76,
        // a switch above.
        case 52:
            return scaleFromMidiByte(midiValue, 0, 100);
        case 53:
            return scaleFromMidiByte(midiValue, -100, 100);
        case 54:
            return scaleMidiToSwitch(midiValue);
        case 55:
            return scaleMidiToSwitch(midiValue);
        case 56:
            return scaleMidiToSwitch(midiValue);
        case 57:
            return scaleMidiToSwitch(midiValue);
        case 58:
            return scaleFromMidiByte(midiValue, 0, 100);
        case 59:
            return scaleFromMidiByte(midiValue, 0, 100);
        case 60:
            return scaleFromMidiByte(midiValue, -100, 100);
        case 61:
            return scaleMidiToSwitch(midiValue);
        case 62:
            return scaleFromMidiByte(midiValue, 0, 100);
        case 63:
            return scaleFromMidiByte(midiValue, 0, 100);
        case 64:
            return scaleFromMidiByte(midiValue, -100, 100);
        case 65:
            return scaleMidiToSwitch(midiValue);
        case 66:
            return scaleMidiToSwitch(midiValue);
        case 67:
            return scaleFromMidiByte(midiValue, 0, 100);
        case 68:
            return scaleFromMidiByte(midiValue, 0, 100);
        case 69:
            return scaleFromMidiByte(midiValue, -100, 100);
        case 70:
            return scaleFromMidiByte(midiValue, -100, 100);
        case 71:
            return scaleMidiToSwitch(midiValue);
        case 72:
            return scaleMidiToSwitch(midiValue);
        case 73:
            return scaleMidiToSwitch(midiValue);
        case 74:
            return scaleMidiToSwitch(midiValue);
        case 75:
            return scaleMidiToSwitch(midiValue);
        case 76:
            return scaleMidiToSwitch(midiValue);
        case 97:
            return scaleMidiToSwitch(midiValue);
        case 98:
            return scaleMidiToSwitch(midiValue);
        case 99:
            return scaleMidiToSwitch(midiValue);
        // Swing/Shuffle uses 50..75, so one step is 127 / 25 = 5.08 MIDI units. MIDI 0 gives 50,
        // MIDI 64 gives 64 / 5.08 + 50 = 62.6, which rounds to 63, and MIDI 127 gives 75.
        case 102:
            return scaleFromMidiByte(midiValue, 50, 75);
        // Steps Per Bar (1..16) and Length in Bars (1..8) start at 1, not 0. MIDI 0 gives 1 + 0.5,
        // which truncates to 1. MIDI 64 gives 9 on 1..16 and 5 on 1..8.
        case 103:
            return scaleFromMidiByte(midiValue, 1, 16);
        case 104:
            return scaleFromMidiByte(midiValue, 1, 8);
        case 120:
            return scaleMidiToSwitch(midiValue);
        case 121:
            return scaleFromMidiByte(midiValue, 0, 100);
        case 122:
            return scaleMidiToSwitch(midiValue);
        case 123:
            return scaleFromMidiByte(midiValue, 0, 100);
        case 124:
            return scaleMidiToSwitch(midiValue);
        // All 36 volume ids, 24 tracks followed by 12 virtual tracks, share the 0..100 range, so
        // MIDI 64 gives 50 for any of them.
        case 141:
        case 142:
        case 143:
        case 144:
        case 145:
        case 146:
        case 147:
        case 148:
        case 149:
        case 150:
        case 151:
        case 152:
        case 153:
        case 154:
        case 155:
        case 156:
        case 157:
        case 158:
        case 159:
        case 160:
        case 161:
        case 162:
        case 163:
        case 164:
        case 165:
        case 166:
        case 167:
        case 168:
        case 169:
        case 170:
        case 171:
        case 172:
        case 173:
        case 174:
        case 175:
        case 176:
            return scaleFromMidiByte(midiValue, 0, 100);
        // Panorama ids 181..216, again 24 tracks followed by 12 virtual tracks, use -100..100.
        // MIDI 63 gives -1, MIDI 64 gives 1, and the endpoints give -100 and 100.
        case 181:
        case 182:
        case 183:
        case 184:
        case 185:
        case 186:
        case 187:
        case 188:
        case 189:
        case 190:
        case 191:
        case 192:
        case 193:
        case 194:
        case 195:
        case 196:
        case 197:
        case 198:
        case 199:
        case 200:
        case 201:
        case 202:
        case 203:
        case 204:
        case 205:
        case 206:
        case 207:
        case 208:
        case 209:
        case 210:
        case 211:
        case 212:
        case 213:
        case 214:
        case 215:
        case 216:
            return scaleFromMidiByte(midiValue, -100, 100);
        }
    }

    /**
     * Converts a MIDI value for a synthChannelTable id. Unknown ids return 0, including 108, 109,
     * 129, 130 and 201..202, which have no case. toMidiSynthParam has the same set of cases with
     * the same ranges, so changing one id's range means editing both methods.
     */
    public static byte fromMidiSynthParam(final int paramId, final int midiValue) {
        switch (paramId) {
        default:
            return 0;
        case 0:
            return scaleFromMidiByte(midiValue, 0, 100);
        case 1:
            return scaleFromMidiByte(midiValue, 0, 100);
        case 2:
            return scaleFromMidiByte(midiValue, 0, 100);
        // Filter types are scaled over 0..8 and then passed through remapSynthFilterType, which
        // swaps only 2 and 3. MIDI 32 gives 32 / 15.875 = 2.02, which rounds to 2 and is stored as
        // 3. Id 98, the Filter 2 type, uses the same conversion.
        case 3:
            return remapSynthFilterType(scaleFromMidiByte(midiValue, 0, 8));
        case 4:
            return scaleMidiToSwitch(midiValue);
        case 5:
            return scaleFromMidiByte(midiValue, 0, 100);
        case 6:
            return scaleFromMidiByte(midiValue, 0, 100);
        case 7:
            return scaleFromMidiByte(midiValue, 0, 100);
        case 8:
            return scaleFromMidiByte(midiValue, 0, 100);
        case 9:
            return scaleFromMidiByte(midiValue, 0, 100);
        case 10:
            return scaleMidiToSwitch(midiValue);
        case 11:
            return scaleFromMidiByte(midiValue, 0, 2);
        case 12:
            return scaleFromMidiByte(midiValue, 0, 100);
        case 13:
            return scaleFromMidiByte(midiValue, 0, 100);
        case 14:
            return scaleFromMidiByte(midiValue, 0, 100);
        case 15:
            return scaleFromMidiByte(midiValue, 0, 100);
        case 16:
            return scaleFromMidiByte(midiValue, 0, 100);
        case 17:
            return scaleMidiToSwitch(midiValue);
        case 18:
            return scaleFromMidiByte(midiValue, 0, 5);
        case 19:
            return scaleMidiToSwitch(midiValue);
        case 20:
            return scaleFromMidiByte(midiValue, 0, 100);
        case 21:
            return scaleFromMidiByte(midiValue, 0, 4);
        case 22:
            return scaleFromMidiByte(midiValue, 0, 5);
        case 23:
            return scaleMidiToSwitch(midiValue);
        case 24:
            return scaleFromMidiByte(midiValue, 0, 100);
        case 25:
            return scaleFromMidiByte(midiValue, 0, 4);
        // Tune1 and Tune2 (ids 26 and 27) use -63..63, which spreads 127 MIDI steps over 126
        // units. MIDI 63 gives -0.496 and MIDI 64 gives 0.496; each is moved 0.5 away from zero
        // before truncation, so both become 0.
        case 26:
            return scaleFromMidiByte(midiValue, -63, 63);
        case 27:
            return scaleFromMidiByte(midiValue, -63, 63);
        case 28:
            return scaleFromMidiByte(midiValue, 0, 2);
        case 29:
            return scaleFromMidiByte(midiValue, -100, 100);
        case 30:
            return scaleFromMidiByte(midiValue, 0, 100);
        // OSC Mod Type is scaled over -1..6 and then reordered by oscModTypeFromMidi. MIDI 64
        // gives 64 / 18.14 - 1 = 2.53, which becomes 3.03 after adding 0.5, truncates to 3, and is
        // stored as 6. toMidiSynthParam turns stored 6 back into step 3 and then into MIDI 73,
        // which is a different MIDI value within the same step.
        case 31:
            return oscModTypeFromMidi(scaleFromMidiByte(midiValue, -1, 6));
        case 32:
            return scaleMidiToSwitch(midiValue);
        // Octave Shift uses -2..2. MIDI 0 gives -2.5 before truncation, so -2; MIDI 64 gives
        // 0.016, which rounds to 0; MIDI 127 gives 2.
        case 33:
            return scaleFromMidiByte(midiValue, -2, 2);
        case 34:
            return scaleMidiToSwitch(midiValue);
        case 35:
            return scaleFromMidiByte(midiValue, 0, 100);
        case 36:
            return scaleMidiToSwitch(midiValue);
        case 37:
            return scaleFromMidiByte(midiValue, 0, 3);
        // Arpeggio Octaves starts at 1. The range 1..4 gives 42.33 MIDI units per step, so MIDI 64
        // yields 64 / 42.33 + 1 = 2.51, which rounds to 3.
        case 38:
            return scaleFromMidiByte(midiValue, 1, 4);
        case 39:
            return scaleFromMidiByte(midiValue, 0, 100);
        case 40:
            return scaleFromMidiByte(midiValue, 0, 100);
        case 41:
            return scaleMidiToSwitch(midiValue);
        case 42:
            return scaleFromMidiByte(midiValue, 0, 2);
        case 43:
            return scaleFromMidiByte(midiValue, 0, 100);
        case 44:
            return scaleMidiToSwitch(midiValue);
        case 45:
            return scaleMidiToSwitch(midiValue);
        case 46:
            return scaleFromMidiByte(midiValue, 0, 100);
        case 47:
            return scaleFromMidiByte(midiValue, 0, 6);
        case 48:
            return scaleFromMidiByte(midiValue, 1, 16);
        case 49:
            return scaleFromMidiByte(midiValue, 0, 100);
        case 50:
            return scaleMidiToSwitch(midiValue);
        case 51:
            return scaleFromMidiByte(midiValue, 0, 2);
        case 52:
            return scaleMidiToSwitch(midiValue);
        case 53:
            return scaleFromMidiByte(midiValue, 0, 100);
        case 54:
            return scaleFromMidiByte(midiValue, 0, 6);
        case 55:
            return scaleFromMidiByte(midiValue, 1, 16);
        case 56:
            return scaleFromMidiByte(midiValue, 0, 100);
        case 57:
            return scaleMidiToSwitch(midiValue);
        case 58:
            return scaleFromMidiByte(midiValue, 0, 2);
        case 59:
            return scaleMidiToSwitch(midiValue);
        case 60:
            return scaleFromMidiByte(midiValue, 0, 100);
        case 61:
            return scaleFromMidiByte(midiValue, 0, 6);
        case 62:
            return scaleFromMidiByte(midiValue, 1, 16);
        case 63:
            return scaleFromMidiByte(midiValue, 0, 100);
        case 64:
            return scaleMidiToSwitch(midiValue);
        case 65:
            return scaleFromMidiByte(midiValue, 0, 2);
        case 66:
            return scaleMidiToSwitch(midiValue);
        case 67:
            return scaleFromMidiByte(midiValue, 0, 100);
        case 68:
            return scaleFromMidiByte(midiValue, 0, 100);
        // The mod envelope targets (ids 69, 76 and 83) use 1..22. MIDI 64 gives 64 / 6.05 + 1 =
        // 11.58, which becomes 12.08 after adding 0.5 and truncates to 12.
        case 69:
            return scaleFromMidiByte(midiValue, 1, 22);
        case 70:
            return scaleFromMidiByte(midiValue, 0, 100);
        case 71:
            return scaleMidiToSwitch(midiValue);
        case 72:
            return scaleFromMidiByte(midiValue, 0, 2);
        case 73:
            return scaleFromMidiByte(midiValue, 0, 2);
        case 74:
            return scaleFromMidiByte(midiValue, 0, 100);
        case 75:
            return scaleFromMidiByte(midiValue, 0, 100);
        case 76:
            return scaleFromMidiByte(midiValue, 1, 22);
        case 77:
            return scaleFromMidiByte(midiValue, 0, 100);
        case 78:
            return scaleMidiToSwitch(midiValue);
        case 79:
            return scaleFromMidiByte(midiValue, 0, 2);
        case 80:
            return scaleFromMidiByte(midiValue, 0, 2);
        case 81:
            return scaleFromMidiByte(midiValue, 0, 100);
        case 82:
            return scaleFromMidiByte(midiValue, 0, 100);
        case 83:
            return scaleFromMidiByte(midiValue, 1, 22);
        case 84:
            return scaleFromMidiByte(midiValue, 0, 100);
        case 85:
            return scaleMidiToSwitch(midiValue);
        case 86:
            return scaleFromMidiByte(midiValue, 0, 2);
        case 87:
            return scaleFromMidiByte(midiValue, 0, 2);
        // FX Send (88) and Unison Number of Voices (95) use -1..2. MIDI 0..21 give -1, 22..63 give
        // 0, 64..105 give 1 and 106..127 give 2.
        case 88:
            return scaleFromMidiByte(midiValue, -1, 2);
        case 89:
            return scaleMidiToSwitch(midiValue);
        case 90:
            return scaleMidiToSwitch(midiValue);
        case 91:
            return scaleMidiToSwitch(midiValue);
        case 92:
            return scaleMidiToSwitch(midiValue);
        case 93:
            return scaleFromMidiByte(midiValue, 0, 100);
        case 94:
            return scaleFromMidiByte(midiValue, 0, 100);
        case 95:
            return scaleFromMidiByte(midiValue, -1, 2);
        case 96:
            return scaleFromMidiByte(midiValue, 0, 100);
        case 97:
            return scaleFromMidiByte(midiValue, 0, 100);
        case 98:
            return remapSynthFilterType(scaleFromMidiByte(midiValue, 0, 8));
        case 99:
            return scaleMidiToSwitch(midiValue);
        case 100:
            return scaleMidiToSwitch(midiValue);
        case 101:
            return scaleFromMidiByte(midiValue, 0, 100);
        case 102:
            return scaleFromMidiByte(midiValue, 0, 100);
        case 103:
            return scaleFromMidiByte(midiValue, 0, 100);
        case 104:
            return scaleFromMidiByte(midiValue, 0, 100);
        case 105:
            return scaleFromMidiByte(midiValue, 0, 100);
        case 106:
            return scaleMidiToSwitch(midiValue);
        case 107:
            return scaleFromMidiByte(midiValue, 0, 2);
        case 110:
            return scaleFromMidiByte(midiValue, 0, 100);
        case 111:
            return scaleFromMidiByte(midiValue, 0, 100);
        case 112:
            return scaleFromMidiByte(midiValue, -100, 100);
        case 113:
            return scaleMidiToSwitch(midiValue);
        case 114:
            return scaleMidiToSwitch(midiValue);
        case 115:
            return scaleFromMidiByte(midiValue, 0, 100);
        case 116:
            return scaleFromMidiByte(midiValue, 0, 100);
        case 117:
            return scaleFromMidiByte(midiValue, -100, 100);
        case 118:
            return scaleMidiToSwitch(midiValue);
        case 119:
            return scaleFromMidiByte(midiValue, 0, 100);
        case 120:
            return scaleFromMidiByte(midiValue, 0, 100);
        case 121:
            return scaleFromMidiByte(midiValue, -100, 100);
        case 122:
            return scaleMidiToSwitch(midiValue);
        case 123:
            return scaleMidiToSwitch(midiValue);
        case 124:
            return scaleFromMidiByte(midiValue, 0, 100);
        case 125:
            return scaleFromMidiByte(midiValue, 0, 100);
        case 126:
            return scaleFromMidiByte(midiValue, -100, 100);
        case 127:
            return scaleFromMidiByte(midiValue, -100, 100);
        case 128:
            return scaleMidiToSwitch(midiValue);
        // Ids 131..141 and 151..161 are the two INS FX slots, with the same ranges as in
        // fromMidiSampleParam, including the type bound read from FxCatalog.getTypeCount(2).
        case 131:
            return scaleFromMidiByte(midiValue, 0, 100);
        case 132:
            return scaleFromMidiByte(midiValue, 0, 100);
        case 133:
            return scaleFromMidiByte(midiValue, 0, 100);
        case 134:
            return scaleFromMidiByte(midiValue, 0, 100);
        case 135:
            return scaleMidiToSwitch(midiValue);
        case 136:
            return scaleMidiToSwitch(midiValue);
        case 137:
            return scaleMidiToSwitch(midiValue);
        case 138:
            return scaleFromMidiByte(midiValue, 0, 6);
        case 139:
            return scaleFromMidiByte(midiValue, 0, FxCatalog.getTypeCount(2) - 1);
        case 140:
            return scaleMidiToSwitch(midiValue);
        case 141:
            return scaleMidiToSwitch(midiValue);
        case 151:
            return scaleFromMidiByte(midiValue, 0, 100);
        case 152:
            return scaleFromMidiByte(midiValue, 0, 100);
        case 153:
            return scaleFromMidiByte(midiValue, 0, 100);
        case 154:
            return scaleFromMidiByte(midiValue, 0, 100);
        case 155:
            return scaleMidiToSwitch(midiValue);
        case 156:
            return scaleMidiToSwitch(midiValue);
        case 157:
            return scaleMidiToSwitch(midiValue);
        case 158:
            return scaleFromMidiByte(midiValue, 0, 6);
        case 159:
            return scaleFromMidiByte(midiValue, 0, FxCatalog.getTypeCount(2) - 1);
        case 160:
            return scaleMidiToSwitch(midiValue);
        case 161:
            return scaleMidiToSwitch(midiValue);
        }
    }

    /**
     * Only index 0 maps, to id 0, which performanceTable labels "T01: Play Sample" when it was
     * built with hasTracks. Every other index returns -1.
     */
    public static int getPerformanceKnobParamId(final int param) {
        switch (param) {
        default:
            return -1;
        case 0:
            return 0;
        }
    }

    /**
     * Returns -1 for every index.
     */
    public static int getPerformanceSwitchParamId(final int param) {
        return -1;
    }

    /**
     * Resolves a channel FX control to an id: paramChoice 0..4 picks one of the slot arrays, and
     * slot 0..2 indexes it. For example, choice 2 with slot 1 returns trackPanoramaIds[1] = 160.
     * Other choices return -1 without reading slot. A valid choice with a slot outside 0..2 throws
     * ArrayIndexOutOfBoundsException.
     */
    public static int getChannelFxParamId(final int paramChoice, final int slot) {
        switch (paramChoice) {
        default:
            return -1;
        case 0:
            return ParamIdTable.sumFxEnvelopeIds[slot];
        case 1:
            return ParamIdTable.sumFxLfoOnIds[slot];
        case 2:
            return ParamIdTable.trackPanoramaIds[slot];
        case 3:
            return ParamIdTable.sumFxLfoWaveIds[slot];
        case 4:
            return ParamIdTable.sumFxTypeIds[slot];
        }
    }

    /**
     * Modulation counterpart of getChannelFxParamId, with the same selection rules. Choice 4 with
     * slot 0 returns vtPanoramaIds[0] = 141, and choice 3 with slot 2 returns trackVolumeIds[2] =
     * 178.
     */
    public static int getChannelFxModId(final int paramChoice, final int slot) {
        switch (paramChoice) {
        default:
            return -1;
        case 0:
            return ParamIdTable.sumFxBypassIds[slot];
        case 1:
            return ParamIdTable.fxLfoInvertIds[slot];
        case 2:
            return ParamIdTable.sumFxLfoInvertIds[slot];
        case 3:
            return ParamIdTable.trackVolumeIds[slot];
        case 4:
            return ParamIdTable.vtPanoramaIds[slot];
        }
    }

    /**
     * Converts a stored synth value back to a 0..127 MIDI byte using the same cases and ranges as
     * fromMidiSynthParam; unknown ids return 0. The value must lie within the id's range, because
     * scaleToMidiByte does not clamp. A value above max produces a number above 127 that wraps
     * when cast to byte.
     */
    public static byte toMidiSynthParam(final int paramId, final byte value) {
        switch (paramId) {
        default:
            return 0;
        case 0:
            return scaleToMidiByte(value, 0, 100);
        case 1:
            return scaleToMidiByte(value, 0, 100);
        case 2:
            return scaleToMidiByte(value, 0, 100);
        // Here the stored filter type is remapped before scaling, the reverse of the order in
        // fromMidiSynthParam. Stored 3 becomes 2, and 2 * 15.875 + 0.5 = 32.25 truncates to MIDI
        // 32, which reads back as 2 and is stored again as 3.
        case 3:
            return scaleToMidiByte(remapSynthFilterType(value), 0, 8);
        case 4:
            return switchToMidiByte(value);
        case 5:
            return scaleToMidiByte(value, 0, 100);
        case 6:
            return scaleToMidiByte(value, 0, 100);
        case 7:
            return scaleToMidiByte(value, 0, 100);
        case 8:
            return scaleToMidiByte(value, 0, 100);
        case 9:
            return scaleToMidiByte(value, 0, 100);
        case 10:
            return switchToMidiByte(value);
        case 11:
            return scaleToMidiByte(value, 0, 2);
        case 12:
            return scaleToMidiByte(value, 0, 100);
        case 13:
            return scaleToMidiByte(value, 0, 100);
        case 14:
            return scaleToMidiByte(value, 0, 100);
        case 15:
            return scaleToMidiByte(value, 0, 100);
        case 16:
            return scaleToMidiByte(value, 0, 100);
        case 17:
            return switchToMidiByte(value);
        case 18:
            return scaleToMidiByte(value, 0, 5);
        case 19:
            return switchToMidiByte(value);
        case 20:
            return scaleToMidiByte(value, 0, 100);
        case 21:
            return scaleToMidiByte(value, 0, 4);
        case 22:
            return scaleToMidiByte(value, 0, 5);
        case 23:
            return switchToMidiByte(value);
        case 24:
            return scaleToMidiByte(value, 0, 100);
        case 25:
            return scaleToMidiByte(value, 0, 4);
        // Stored 0 on -63..63 gives 63 * 1.008 + 0.5 = 64. MIDI 64 reads back as 0, so the tuning
        // centre survives the round trip.
        case 26:
            return scaleToMidiByte(value, -63, 63);
        case 27:
            return scaleToMidiByte(value, -63, 63);
        case 28:
            return scaleToMidiByte(value, 0, 2);
        case 29:
            return scaleToMidiByte(value, -100, 100);
        case 30:
            return scaleToMidiByte(value, 0, 100);
        // oscModTypeToMidi runs before scaling here, while fromMidiSynthParam applies
        // oscModTypeFromMidi after scaling. The two helpers are inverses, so the step order is
        // restored in both directions.
        case 31:
            return scaleToMidiByte(oscModTypeToMidi(value), -1, 6);
        case 32:
            return switchToMidiByte(value);
        case 33:
            return scaleToMidiByte(value, -2, 2);
        case 34:
            return switchToMidiByte(value);
        case 35:
            return scaleToMidiByte(value, 0, 100);
        case 36:
            return switchToMidiByte(value);
        case 37:
            return scaleToMidiByte(value, 0, 3);
        // Stored 3 on 1..4 gives (3 - 1) * 42.33 + 0.5 = 85.17, so MIDI 85, which reads back as 3.
        case 38:
            return scaleToMidiByte(value, 1, 4);
        case 39:
            return scaleToMidiByte(value, 0, 100);
        case 40:
            return scaleToMidiByte(value, 0, 100);
        case 41:
            return switchToMidiByte(value);
        case 42:
            return scaleToMidiByte(value, 0, 2);
        case 43:
            return scaleToMidiByte(value, 0, 100);
        case 44:
            return switchToMidiByte(value);
        case 45:
            return switchToMidiByte(value);
        case 46:
            return scaleToMidiByte(value, 0, 100);
        case 47:
            return scaleToMidiByte(value, 0, 6);
        case 48:
            return scaleToMidiByte(value, 1, 16);
        case 49:
            return scaleToMidiByte(value, 0, 100);
        case 50:
            return switchToMidiByte(value);
        case 51:
            return scaleToMidiByte(value, 0, 2);
        case 52:
            return switchToMidiByte(value);
        case 53:
            return scaleToMidiByte(value, 0, 100);
        case 54:
            return scaleToMidiByte(value, 0, 6);
        case 55:
            return scaleToMidiByte(value, 1, 16);
        case 56:
            return scaleToMidiByte(value, 0, 100);
        case 57:
            return switchToMidiByte(value);
        case 58:
            return scaleToMidiByte(value, 0, 2);
        case 59:
            return switchToMidiByte(value);
        case 60:
            return scaleToMidiByte(value, 0, 100);
        case 61:
            return scaleToMidiByte(value, 0, 6);
        case 62:
            return scaleToMidiByte(value, 1, 16);
        case 63:
            return scaleToMidiByte(value, 0, 100);
        case 64:
            return switchToMidiByte(value);
        case 65:
            return scaleToMidiByte(value, 0, 2);
        case 66:
            return switchToMidiByte(value);
        case 67:
            return scaleToMidiByte(value, 0, 100);
        case 68:
            return scaleToMidiByte(value, 0, 100);
        case 69:
            return scaleToMidiByte(value, 1, 22);
        case 70:
            return scaleToMidiByte(value, 0, 100);
        case 71:
            return switchToMidiByte(value);
        case 72:
            return scaleToMidiByte(value, 0, 2);
        case 73:
            return scaleToMidiByte(value, 0, 2);
        case 74:
            return scaleToMidiByte(value, 0, 100);
        case 75:
            return scaleToMidiByte(value, 0, 100);
        case 76:
            return scaleToMidiByte(value, 1, 22);
        case 77:
            return scaleToMidiByte(value, 0, 100);
        case 78:
            return switchToMidiByte(value);
        case 79:
            return scaleToMidiByte(value, 0, 2);
        case 80:
            return scaleToMidiByte(value, 0, 2);
        case 81:
            return scaleToMidiByte(value, 0, 100);
        case 82:
            return scaleToMidiByte(value, 0, 100);
        case 83:
            return scaleToMidiByte(value, 1, 22);
        case 84:
            return scaleToMidiByte(value, 0, 100);
        case 85:
            return switchToMidiByte(value);
        case 86:
            return scaleToMidiByte(value, 0, 2);
        case 87:
            return scaleToMidiByte(value, 0, 2);
        // On -1..2, stored -1 becomes 0 * 42.33 + 0.5 = 0.5, which truncates to MIDI 0. Stored 2
        // becomes 127.5, which truncates to 127.
        case 88:
            return scaleToMidiByte(value, -1, 2);
        case 89:
            return switchToMidiByte(value);
        case 90:
            return switchToMidiByte(value);
        case 91:
            return switchToMidiByte(value);
        case 92:
            return switchToMidiByte(value);
        case 93:
            return scaleToMidiByte(value, 0, 100);
        case 94:
            return scaleToMidiByte(value, 0, 100);
        case 95:
            return scaleToMidiByte(value, -1, 2);
        case 96:
            return scaleToMidiByte(value, 0, 100);
        case 97:
            return scaleToMidiByte(value, 0, 100);
        case 98:
            return scaleToMidiByte(remapSynthFilterType(value), 0, 8);
        case 99:
            return switchToMidiByte(value);
        case 100:
            return switchToMidiByte(value);
        case 101:
            return scaleToMidiByte(value, 0, 100);
        case 102:
            return scaleToMidiByte(value, 0, 100);
        case 103:
            return scaleToMidiByte(value, 0, 100);
        case 104:
            return scaleToMidiByte(value, 0, 100);
        case 105:
            return scaleToMidiByte(value, 0, 100);
        case 106:
            return switchToMidiByte(value);
        case 107:
            return scaleToMidiByte(value, 0, 2);
        case 110:
            return scaleToMidiByte(value, 0, 100);
        case 111:
            return scaleToMidiByte(value, 0, 100);
        case 112:
            return scaleToMidiByte(value, -100, 100);
        case 113:
            return switchToMidiByte(value);
        case 114:
            return switchToMidiByte(value);
        case 115:
            return scaleToMidiByte(value, 0, 100);
        case 116:
            return scaleToMidiByte(value, 0, 100);
        case 117:
            return scaleToMidiByte(value, -100, 100);
        case 118:
            return switchToMidiByte(value);
        case 119:
            return scaleToMidiByte(value, 0, 100);
        case 120:
            return scaleToMidiByte(value, 0, 100);
        case 121:
            return scaleToMidiByte(value, -100, 100);
        case 122:
            return switchToMidiByte(value);
        case 123:
            return switchToMidiByte(value);
        case 124:
            return scaleToMidiByte(value, 0, 100);
        case 125:
            return scaleToMidiByte(value, 0, 100);
        case 126:
            return scaleToMidiByte(value, -100, 100);
        case 127:
            return scaleToMidiByte(value, -100, 100);
        case 128:
            return switchToMidiByte(value);
        case 131:
            return scaleToMidiByte(value, 0, 100);
        case 132:
            return scaleToMidiByte(value, 0, 100);
        case 133:
            return scaleToMidiByte(value, 0, 100);
        case 134:
            return scaleToMidiByte(value, 0, 100);
        case 135:
            return switchToMidiByte(value);
        case 136:
            return switchToMidiByte(value);
        case 137:
            return switchToMidiByte(value);
        case 138:
            return scaleToMidiByte(value, 0, 6);
        // This uses the same FxCatalog.getTypeCount(2) bound as the incoming direction, read at
        // call time. Both directions therefore agree as long as the count does not change between
        // the two calls.
        case 139:
            return scaleToMidiByte(value, 0, FxCatalog.getTypeCount(2) - 1);
        case 140:
            return switchToMidiByte(value);
        case 141:
            return switchToMidiByte(value);
        case 151:
            return scaleToMidiByte(value, 0, 100);
        case 152:
            return scaleToMidiByte(value, 0, 100);
        case 153:
            return scaleToMidiByte(value, 0, 100);
        case 154:
            return scaleToMidiByte(value, 0, 100);
        case 155:
            return switchToMidiByte(value);
        case 156:
            return switchToMidiByte(value);
        case 157:
            return switchToMidiByte(value);
        case 158:
            return scaleToMidiByte(value, 0, 6);
        case 159:
            return scaleToMidiByte(value, 0, FxCatalog.getTypeCount(2) - 1);
        case 160:
            return switchToMidiByte(value);
        case 161:
            return switchToMidiByte(value);
        }
    }

    // Swaps the order of the sample filter types 3/5 and 4/6.
    public static byte remapSampleFilterType(final byte value) {
        // The swap is its own inverse, so fromMidiSampleParam calls it after scaling and
        // toMidiSampleParam calls it before scaling. Values 0..2, 7, 8 and any other number pass
        // through unchanged. Applying it twice returns the input; for example, 3 goes to 5 and
        // back to 3.
        switch (value) {
        default:
            return value;
        case 3:
            return 5;
        case 4:
            return 6;
        case 5:
            return 3;
        case 6:
            return 4;
        }
    }

    /**
     * Swaps roll steps 2 and 3 and leaves every other value alone. Because the swap is its own
     * inverse, both sample converters call this same method, on opposite sides of the scaling.
     */
    public static byte remapSampleRoll(final byte value) {
        switch (value) {
        default:
            return value;
        case 2:
            return 3;
        case 3:
            return 2;
        }
    }

    /**
     * Swaps filter types 2 and 3 for the synth, unlike remapSampleFilterType, which swaps 3 with 5
     * and 4 with 6. The swap is its own inverse and is used for ids 3 and 98 in both synth
     * converters.
     */
    public static byte remapSynthFilterType(final byte value) {
        switch (value) {
        default:
            return value;
        case 2:
            return 3;
        case 3:
            return 2;
        }
    }

    // Inverse of oscModTypeToMidi.
    public static byte oscModTypeFromMidi(final byte value) {
        // Maps steps 2..6 to 5, 6, 4, 3 and 2, and leaves -1, 0, 1 and any other value unchanged;
        // 4 maps to itself.
        switch (value) {
        default:
            return value;
        case 2:
            return 5;
        case 3:
            return 6;
        case 4:
            return 4;
        case 5:
            return 3;
        case 6:
            return 2;
        }
    }

    /**
     * Maps 2..6 to 6, 5, 4, 2 and 3, the reverse of oscModTypeFromMidi: for example, 5 goes to 2
     * here, and 2 comes back to 5 there. Unlike the two swap remaps, neither method of this pair
     * is its own inverse, since applying this one twice turns 2 into 3. The two must therefore be
     * changed together.
     */
    public static byte oscModTypeToMidi(final byte value) {
        switch (value) {
        default:
            return value;
        case 2:
            return 6;
        case 3:
            return 5;
        case 4:
            return 4;
        case 5:
            return 2;
        case 6:
            return 3;
        }
    }

    /**
     * Resolves an INS FX control to an id through the slot arrays: paramChoice 0..4 picks the
     * array and slot 0..2 picks the INS FX slot. For example, choice 0 with slot 1 returns
     * fxSyncIds[1] = 151, which the channel tables label "INS FX2 - Param1". Unknown choices
     * return -1. A slot outside 0..2 throws for a valid choice.
     */
    public static int getInsFxParamId(final int paramChoice, final int slot) {
        switch (paramChoice) {
        default:
            return -1;
        case 0:
            return ParamIdTable.fxSyncIds[slot];
        case 1:
            return ParamIdTable.fxEnvelopeIds[slot];
        case 2:
            return ParamIdTable.sumFxParam4Ids[slot];
        case 3:
            return ParamIdTable.fxLfoOnIds[slot];
        case 4:
            return ParamIdTable.fxLfoWaveIds[slot];
        }
    }

    /**
     * Modulation counterpart of getInsFxParamId, with the same rules. Choice 0 with slot 0 returns
     * fxTypeIds[0] = 135, and choice 4 with slot 1 returns sumFxSyncIds[1] = 161.
     */
    public static int getInsFxModId(final int paramChoice, final int slot) {
        switch (paramChoice) {
        default:
            return -1;
        case 0:
            return ParamIdTable.fxTypeIds[slot];
        case 1:
            return ParamIdTable.fxBypassIds[slot];
        case 2:
            return ParamIdTable.sumFxParam1Ids[slot];
        case 3:
            return ParamIdTable.sumFxParam2Ids[slot];
        case 4:
            return ParamIdTable.sumFxSyncIds[slot];
        }
    }

    /**
     * Maps a sample knob index to a sampleChannelTable id. Index 14 has no case and returns -1, as
     * does any index outside 0..32. Indexes 17..26 return the channel EQ frequency, Q, gain and
     * Out ids from 115 to 127, the same ids that getSynthKnobParamId returns for indexes 42..51.
     */
    public static int getSampleKnobParamId(final int param) {
        switch (param) {
        default:
            return -1;
        case 0:
            return 7;
        case 1:
            return 4;
        case 2:
            return 112;
        case 3:
            return 5;
        case 4:
            return 6;
        case 5:
            return 8;
        case 6:
            return 12;
        case 7:
            return 21;
        case 8:
            return 24;
        case 9:
            return 25;
        case 10:
            return 3;
        case 11:
            return 1;
        case 12:
            return 2;
        case 13:
            return 23;
        case 15:
            return 9;
        case 16:
            return 22;
        case 17:
            return 115;
        case 18:
            return 116;
        case 19:
            return 117;
        case 20:
            return 119;
        case 21:
            return 120;
        case 22:
            return 121;
        case 23:
            return 124;
        case 24:
            return 125;
        case 25:
            return 126;
        case 26:
            return 127;
        case 27:
            return 111;
        case 28:
            return 17;
        case 29:
            return 15;
        case 30:
            return 18;
        case 31:
            return 31;
        case 32:
            return 32;
        }
    }

    /**
     * Reverse of fromMidiSampleParam, with the same ids and ranges; unknown ids, including 201 and
     * 202, return 0. The value must stay inside the id's range, because scaleToMidiByte does not
     * clamp and the byte cast wraps anything above 127.
     */
    public static byte toMidiSampleParam(final int paramId, final byte value) {
        switch (paramId) {
        default:
            return 0;
        case 0:
            return scaleToMidiByte(value, 0, 100);
        case 1:
            return scaleToMidiByte(value, 0, 100);
        case 2:
            return scaleToMidiByte(value, 0, 100);
        case 3:
            return scaleToMidiByte(remapSampleFilterType(value), 0, 8);
        case 4:
            return scaleToMidiByte(value, 0, 100);
        case 5:
            return scaleToMidiByte(value, 0, 100);
        case 6:
            return scaleToMidiByte(value, 0, 100);
        case 7:
            return scaleToMidiByte(value, -100, 100);
        // Stored 0 on the ±120 range becomes 120 * 0.529 = 63.5, plus 0.5, giving MIDI 64. Reading
        // 64 back through fromMidiSampleParam yields 1, not 0, because the two directions round
        // separately.
        case 8:
            return scaleToMidiByte(value, -120, 120);
        // Stored roll 3 is first swapped back to 2. Then 2 * 18.14 + 0.5 = 36.79 truncates to MIDI
        // 36, which fromMidiSampleParam reads as 2 and swaps to 3 again.
        case 9:
            return scaleToMidiByte(remapSampleRoll(value), 0, 7);
        case 10:
            return switchToMidiByte(value);
        case 11:
            return switchToMidiByte(value);
        case 12:
            return switchToMidiByte(value);
        case 13:
            return scaleToMidiByte(value, 0, 2);
        case 14:
            return switchToMidiByte(value);
        case 15:
            return scaleToMidiByte(value, 0, 100);
        case 16:
            return scaleToMidiByte(value, 0, 6);
        case 17:
            return scaleToMidiByte(value, 0, 7);
        case 18:
            return scaleToMidiByte(value, 0, 100);
        case 19:
            return switchToMidiByte(value);
        case 20:
            return switchToMidiByte(value);
        case 21:
            return scaleToMidiByte(value, 0, 7);
        case 22:
            return scaleToMidiByte(value, 0, 100);
        case 23:
            return switchToMidiByte(value);
        case 24:
            return switchToMidiByte(value);
        case 25:
            return scaleToMidiByte(value, -1, 2);
        case 26:
            return switchToMidiByte(value);
        case 27:
            return switchToMidiByte(value);
        case 28:
            return switchToMidiByte(value);
        case 29:
            return switchToMidiByte(value);
        case 30:
            return switchToMidiByte(value);
        case 31:
            return scaleToMidiByte(value, -100, 100);
        case 32:
            return scaleToMidiByte(value, -120, 120);
        case 33:
            return switchToMidiByte(value);
        case 111:
            return scaleToMidiByte(value, 0, 100);
        case 112:
            return scaleToMidiByte(value, -100, 100);
        case 113:
            return switchToMidiByte(value);
        case 114:
            return switchToMidiByte(value);
        case 115:
            return scaleToMidiByte(value, 0, 100);
        case 116:
            return scaleToMidiByte(value, 0, 100);
        case 117:
            return scaleToMidiByte(value, -100, 100);
        case 118:
            return switchToMidiByte(value);
        case 119:
            return scaleToMidiByte(value, 0, 100);
        case 120:
            return scaleToMidiByte(value, 0, 100);
        case 121:
            return scaleToMidiByte(value, -100, 100);
        case 122:
            return switchToMidiByte(value);
        case 123:
            return switchToMidiByte(value);
        case 124:
            return scaleToMidiByte(value, 0, 100);
        case 125:
            return scaleToMidiByte(value, 0, 100);
        case 126:
            return scaleToMidiByte(value, -100, 100);
        case 127:
            return scaleToMidiByte(value, -100, 100);
        case 128:
            return switchToMidiByte(value);
        case 131:
            return scaleToMidiByte(value, 0, 100);
        case 132:
            return scaleToMidiByte(value, 0, 100);
        case 133:
            return scaleToMidiByte(value, 0, 100);
        case 134:
            return scaleToMidiByte(value, 0, 100);
        case 135:
            return switchToMidiByte(value);
        case 136:
            return switchToMidiByte(value);
        case 137:
            return switchToMidiByte(value);
        case 138:
            return scaleToMidiByte(value, 0, 6);
        case 139:
            return scaleToMidiByte(value, 0, FxCatalog.getTypeCount(2) - 1);
        case 140:
            return switchToMidiByte(value);
        case 141:
            return switchToMidiByte(value);
        case 151:
            return scaleToMidiByte(value, 0, 100);
        case 152:
            return scaleToMidiByte(value, 0, 100);
        case 153:
            return scaleToMidiByte(value, 0, 100);
        case 154:
            return scaleToMidiByte(value, 0, 100);
        case 155:
            return switchToMidiByte(value);
        case 156:
            return switchToMidiByte(value);
        case 157:
            return switchToMidiByte(value);
        case 158:
            return scaleToMidiByte(value, 0, 6);
        case 159:
            return scaleToMidiByte(value, 0, FxCatalog.getTypeCount(2) - 1);
        case 160:
            return switchToMidiByte(value);
        case 161:
            return switchToMidiByte(value);
        }
    }

    /**
     * Maps indexes 0..23 to the same numbers, matching the ids buildDrumNoteTable assigns to
     * T01..T24. Any other index returns -1.
     */
    public static int getDrumNoteParamId(final int param) {
        switch (param) {
        default:
            return -1;
        case 0:
            return 0;
        case 1:
            return 1;
        case 2:
            return 2;
        case 3:
            return 3;
        case 4:
            return 4;
        case 5:
            return 5;
        case 6:
            return 6;
        case 7:
            return 7;
        case 8:
            return 8;
        case 9:
            return 9;
        case 10:
            return 10;
        case 11:
            return 11;
        case 12:
            return 12;
        case 13:
            return 13;
        case 14:
            return 14;
        case 15:
            return 15;
        case 16:
            return 16;
        case 17:
            return 17;
        case 18:
            return 18;
        case 19:
            return 19;
        case 20:
            return 20;
        case 21:
            return 21;
        case 22:
            return 22;
        case 23:
            return 23;
        }
    }

    /**
     * Only index 0 maps, to id 0; every other index returns -1.
     */
    public static int getDrumKnobParamId(final int param) {
        switch (param) {
        default:
            return -1;
        case 0:
            return 0;
        }
    }

    /**
     * Returns -1 for every index.
     */
    public static int getDrumSwitchParamId(final int param) {
        return -1;
    }

    /**
     * Resolves a pattern FX control to an id from the 10-step arrays: paramChoice 0..4 picks the
     * array, and slot 0..2 picks the FX. For example, choice 2 with slot 1 returns
     * sumFxParam10IdsUnused[1] = 20, which buildGlobalTable labels "FX2 - Bypass ON/OFF". Unknown
     * choices return -1. A slot outside 0..2 throws for a valid choice.
     */
    public static int getPatternFxParamId(final int paramChoice, final int slot) {
        switch (paramChoice) {
        default:
            return -1;
        case 0:
            return ParamIdTable.sumFxParam1IdsUnused[slot];
        case 1:
            return ParamIdTable.sumFxParam2IdsUnused[slot];
        case 2:
            return ParamIdTable.sumFxParam10IdsUnused[slot];
        case 3:
            return ParamIdTable.sumFxParam3IdsUnused[slot];
        case 4:
            return ParamIdTable.sumFxParam4IdsUnused[slot];
        }
    }

    /**
     * Modulation counterpart of getPatternFxParamId, with the same rules. Choices 0..3 return ids
     * 5..8 plus ten per slot. Choice 4 reads patternFxLfoInvertIds, so choice 4 with slot 2 gives
     * 73, labeled "FX3 - LFO Invert ON/OFF".
     */
    public static int getPatternFxModId(final int paramChoice, final int slot) {
        switch (paramChoice) {
        default:
            return -1;
        case 0:
            return ParamIdTable.sumFxParam5IdsUnused[slot];
        case 1:
            return ParamIdTable.sumFxParam6IdsUnused[slot];
        case 2:
            return ParamIdTable.sumFxParam7IdsUnused[slot];
        case 3:
            return ParamIdTable.sumFxParam8IdsUnused[slot];
        case 4:
            return ParamIdTable.patternFxLfoInvertIds[slot];
        }
    }

    /**
     * Picks a real track's mixer id: paramChoice 27 selects volume, 2 selects panorama, and any
     * other choice returns -1. track 0..23 indexes the array. For example, choice 27 with track 0
     * returns 141, "T01: Volume", and choice 2 with track 23 returns 204, "T24: Panorama". A track
     * outside 0..23 throws ArrayIndexOutOfBoundsException.
     */
    public static int getTrackMixParamId(final int paramChoice, final int track) {
        switch (paramChoice) {
        default:
            return -1;
        case 2:
            return ParamIdTable.trackPanoramaParamIds[track];
        case 27:
            return ParamIdTable.trackVolumeParamIds[track];
        }
    }

    /**
     * Reverse of fromMidiGlobalParam, but the cases differ. Ids 90, 91, 101 and 125..127 ignore
     * the value and always return 127, while fromMidiGlobalParam has no case for them and returns
     * 0. Other unknown ids, such as 92, 93, 95, 96 and 100, return 0 here too.
     */
    public static byte toMidiGlobalParam(final int paramId, final byte value) {
        switch (paramId) {
        default:
            return 0;
        case 94:
            return switchToMidiByte(value);
        // FX Chain uses 0..3: stored 2 gives 2 * 42.33 + 0.5 = 85.17, so MIDI 85, which reads back
        // as 2.
        case 0:
            return scaleToMidiByte(value, 0, 3);
        case 1:
            return scaleToMidiByte(value, 0, 100);
        case 2:
            return scaleToMidiByte(value, 0, 100);
        case 3:
            return scaleToMidiByte(value, 0, 100);
        case 4:
            return scaleToMidiByte(value, 0, 100);
        case 5:
            return switchToMidiByte(value);
        case 6:
            return switchToMidiByte(value);
        case 7:
            return switchToMidiByte(value);
        case 8:
            return scaleToMidiByte(value, 0, 6);
        // The FX1..FX3 types (ids 9, 19 and 29) use getTypeCount(0), and the SUM FX types (39, 49)
        // use getTypeCount(1), the same bounds as in fromMidiGlobalParam.
        case 9:
            return scaleToMidiByte(value, 0, FxCatalog.getTypeCount(0) - 1);
        case 10:
            return switchToMidiByte(value);
        case 11:
            return scaleToMidiByte(value, 0, 100);
        case 12:
            return scaleToMidiByte(value, 0, 100);
        case 13:
            return scaleToMidiByte(value, 0, 100);
        case 14:
            return scaleToMidiByte(value, 0, 100);
        case 15:
            return switchToMidiByte(value);
        case 16:
            return switchToMidiByte(value);
        case 17:
            return switchToMidiByte(value);
        case 18:
            return scaleToMidiByte(value, 0, 6);
        case 19:
            return scaleToMidiByte(value, 0, FxCatalog.getTypeCount(0) - 1);
        case 20:
            return switchToMidiByte(value);
        case 21:
            return scaleToMidiByte(value, 0, 100);
        case 22:
            return scaleToMidiByte(value, 0, 100);
        case 23:
            return scaleToMidiByte(value, 0, 100);
        case 24:
            return scaleToMidiByte(value, 0, 100);
        case 25:
            return switchToMidiByte(value);
        case 26:
            return switchToMidiByte(value);
        case 27:
            return switchToMidiByte(value);
        case 28:
            return scaleToMidiByte(value, 0, 6);
        case 29:
            return scaleToMidiByte(value, 0, FxCatalog.getTypeCount(0) - 1);
        case 30:
            return switchToMidiByte(value);
        case 31:
            return scaleToMidiByte(value, 0, 100);
        case 32:
            return scaleToMidiByte(value, 0, 100);
        case 33:
            return scaleToMidiByte(value, 0, 100);
        case 34:
            return scaleToMidiByte(value, 0, 100);
        case 35:
            return switchToMidiByte(value);
        case 36:
            return switchToMidiByte(value);
        case 37:
            return switchToMidiByte(value);
        case 38:
            return scaleToMidiByte(value, 0, 6);
        case 39:
            return scaleToMidiByte(value, 0, FxCatalog.getTypeCount(1) - 1);
        case 40:
            return switchToMidiByte(value);
        case 41:
            return scaleToMidiByte(value, 0, 100);
        case 42:
            return scaleToMidiByte(value, 0, 100);
        case 43:
            return scaleToMidiByte(value, 0, 100);
        case 44:
            return scaleToMidiByte(value, 0, 100);
        case 45:
            return switchToMidiByte(value);
        case 46:
            return switchToMidiByte(value);
        case 47:
            return switchToMidiByte(value);
        case 48:
            return scaleToMidiByte(value, 0, 6);
        case 49:
            return scaleToMidiByte(value, 0, FxCatalog.getTypeCount(1) - 1);
        case 50:
            return switchToMidiByte(value);
        case 51:
            return switchToMidiByte(value);
        case 52:
            return scaleToMidiByte(value, 0, 100);
        case 53:
            return scaleToMidiByte(value, -100, 100);
        case 54:
            return switchToMidiByte(value);
        case 55:
            return switchToMidiByte(value);
        case 56:
            return switchToMidiByte(value);
        case 57:
            return switchToMidiByte(value);
        case 58:
            return scaleToMidiByte(value, 0, 100);
        case 59:
            return scaleToMidiByte(value, 0, 100);
        case 60:
            return scaleToMidiByte(value, -100, 100);
        case 61:
            return switchToMidiByte(value);
        case 62:
            return scaleToMidiByte(value, 0, 100);
        case 63:
            return scaleToMidiByte(value, 0, 100);
        case 64:
            return scaleToMidiByte(value, -100, 100);
        case 65:
            return switchToMidiByte(value);
        case 66:
            return switchToMidiByte(value);
        case 67:
            return scaleToMidiByte(value, 0, 100);
        case 68:
            return scaleToMidiByte(value, 0, 100);
        case 69:
            return scaleToMidiByte(value, -100, 100);
        case 70:
            return scaleToMidiByte(value, -100, 100);
        case 71:
            return switchToMidiByte(value);
        case 72:
            return switchToMidiByte(value);
        case 73:
            return switchToMidiByte(value);
        case 74:
            return switchToMidiByte(value);
        case 75:
            return switchToMidiByte(value);
        case 76:
            return switchToMidiByte(value);
        case 88:
            return switchToMidiByte(value);
        case 89:
            return switchToMidiByte(value);
        // Song Position UP and DOWN (90, 91), Tap Tempo (101) and Play, Stop and Record (125..127)
        // carry action names in buildGlobalTable. These cases report the constant 127 rather than
        // a scaled stored value.
        case 90:
        case 91:
            return 127;
        case 97:
            return switchToMidiByte(value);
        case 98:
            return switchToMidiByte(value);
        case 99:
            return switchToMidiByte(value);
        case 101:
            return 127;
        // Stored 62 on 50..75 becomes (62 - 50) * 5.08 + 0.5 = 61.46, which truncates to MIDI 61
        // and reads back as 62. Stored 50 gives 0, and stored 75 gives 127.
        case 102:
            return scaleToMidiByte(value, 50, 75);
        // Ranges that start at 1 subtract 1 first. On 1..16, stored 1 gives 0.5, so MIDI 0, and
        // stored 16 gives 15 * 8.47 + 0.5 = 127.5, so MIDI 127. On 1..8, stored 8 also gives 127.
        case 103:
            return scaleToMidiByte(value, 1, 16);
        case 104:
            return scaleToMidiByte(value, 1, 8);
        case 120:
            return switchToMidiByte(value);
        case 121:
            return scaleToMidiByte(value, 0, 100);
        case 122:
            return switchToMidiByte(value);
        case 123:
            return scaleToMidiByte(value, 0, 100);
        case 124:
            return switchToMidiByte(value);
        case 125:
        case 126:
        case 127:
            return 127;
        // Volume ids 141..176 scale over 0..100, and panorama ids 181..216 below scale over
        // -100..100. Stored volume 50 gives 50 * 1.27 + 0.5 = 64, and stored pan 0 gives 100 *
        // 0.635 + 0.5 = 64.
        case 141:
        case 142:
        case 143:
        case 144:
        case 145:
        case 146:
        case 147:
        case 148:
        case 149:
        case 150:
        case 151:
        case 152:
        case 153:
        case 154:
        case 155:
        case 156:
        case 157:
        case 158:
        case 159:
        case 160:
        case 161:
        case 162:
        case 163:
        case 164:
        case 165:
        case 166:
        case 167:
        case 168:
        case 169:
        case 170:
        case 171:
        case 172:
        case 173:
        case 174:
        case 175:
        case 176:
            return scaleToMidiByte(value, 0, 100);
        case 181:
        case 182:
        case 183:
        case 184:
        case 185:
        case 186:
        case 187:
        case 188:
        case 189:
        case 190:
        case 191:
        case 192:
        case 193:
        case 194:
        case 195:
        case 196:
        case 197:
        case 198:
        case 199:
        case 200:
        case 201:
        case 202:
        case 203:
        case 204:
        case 205:
        case 206:
        case 207:
        case 208:
        case 209:
        case 210:
        case 211:
        case 212:
        case 213:
        case 214:
        case 215:
        case 216:
            return scaleToMidiByte(value, -100, 100);
        }
    }

    /**
     * Virtual-track counterpart of getTrackMixParamId, with different choice numbers: 2 selects
     * volume and 1 selects panorama. track indexes a twelve-entry array, so only 0..11 are valid.
     * For example, choice 2 with track 11 returns 176 ("VT12: Volume"), and choice 1 with track 0
     * returns 205.
     */
    public static int getVirtualTrackMixParamId(final int paramChoice, final int track) {
        switch (paramChoice) {
        default:
            return -1;
        case 1:
            return ParamIdTable.virtualTrackPanoramaParamIds[track];
        case 2:
            return ParamIdTable.virtualTrackVolumeParamIds[track];
        }
    }

    /**
     * Refills sampleChannelTable with one put per parameter. Each put takes an int that is -1 for
     * many entries, the id that the sample converters switch on, and a display label. clearAll
     * runs before all puts and compact after all of them, and the puts follow the label groups
     * rather than id order.
     */
    public static void buildSampleChannelTable(final boolean withTrackPatternSets) {
        ParamIdTable.sampleChannelTable.clearAll();
        // The first put argument takes values such as 1, 71, 37 and 73 for most voice entries. It
        // is -1 for Panorama, Speed, Pitch/Speed Independent, LFO Invert, and all EQ and INS FX
        // entries, so ids 31..33 and 113..161 carry -1.
        ParamIdTable.sampleChannelTable.put(1, 0, "Modulation Wheel");
        ParamIdTable.sampleChannelTable.put(71, 4, "Sample - Level");
        ParamIdTable.sampleChannelTable.put(-1, 31, "Sample - Panorama");
        ParamIdTable.sampleChannelTable.put(37, 7, "Sample - Accent Amount");
        ParamIdTable.sampleChannelTable.put(73, 5, "Sample - Start");
        ParamIdTable.sampleChannelTable.put(36, 6, "Sample - Length");
        ParamIdTable.sampleChannelTable.put(79, 8, "Sample - Pitch");
        ParamIdTable.sampleChannelTable.put(-1, 32, "Sample - Speed");
        ParamIdTable.sampleChannelTable.put(-1, 33, "Sample - Pitch/Speed Independent");
        ParamIdTable.sampleChannelTable.put(72, 9, "Sample - Roll");
        ParamIdTable.sampleChannelTable.put(75, 10, "Sample - Roll-Internal Accent ON/OFF");
        ParamIdTable.sampleChannelTable.put(56, 11, "Sample - Normalize ON/OFF");
        ParamIdTable.sampleChannelTable.put(107, 12, "Sample - Reverse ON/OFF");
        ParamIdTable.sampleChannelTable.put(54, 13, "Sample - Fill-in Mode");
        ParamIdTable.sampleChannelTable.put(55, 14, "Sample - Fill-in Hold ON/OFF");
        // The filter entries use ids 1..3. fromMidiSampleParam gives cutoff and resonance 0..100,
        // and type 0..8 followed by the 3/5 and 4/6 swap.
        ParamIdTable.sampleChannelTable.put(74, 1, "Filter - Cutoff Frequency");
        ParamIdTable.sampleChannelTable.put(42, 2, "Filter - Resonance");
        ParamIdTable.sampleChannelTable.put(44, 3, "Filter - Type");
        ParamIdTable.sampleChannelTable.put(28, 21, "Mod Env - Target");
        ParamIdTable.sampleChannelTable.put(29, 22, "Mod Env - Depth");
        ParamIdTable.sampleChannelTable.put(108, 23, "Mod Env - Reverse ON/OFF");
        ParamIdTable.sampleChannelTable.put(109, 24, "Mod Env - Type");
        ParamIdTable.sampleChannelTable.put(19, 15, "LFO - Rate");
        ParamIdTable.sampleChannelTable.put(20, 16, "LFO - Waveform");
        ParamIdTable.sampleChannelTable.put(21, 17, "LFO - Target");
        ParamIdTable.sampleChannelTable.put(22, 18, "LFO - Depth");
        ParamIdTable.sampleChannelTable.put(81, 19, "LFO - Sync ON/OFF");
        ParamIdTable.sampleChannelTable.put(82, 20, "LFO - Keyboard Sync ON/OFF");
        ParamIdTable.sampleChannelTable.put(-1, 30, "LFO - Invert ON/OFF");
        ParamIdTable.sampleChannelTable.put(10, 27, "Shuffle ON/OFF");
        ParamIdTable.sampleChannelTable.put(118, 25, "Channel: FX Send");
        ParamIdTable.sampleChannelTable.put(119, 26, "Channel: FX Input");
        ParamIdTable.sampleChannelTable.put(11, 28, "Channel: Solo ON/OFF");
        ParamIdTable.sampleChannelTable.put(12, 29, "Channel: Mute ON/OFF");
        // Channel Volume and Panorama use ids 111 and 112, the same ids synthChannelTable uses.
        // Sharing these ids lets both channel converters use identical cases from 111 to 161.
        ParamIdTable.sampleChannelTable.put(113, 111, "Channel: Volume");
        ParamIdTable.sampleChannelTable.put(114, 112, "Channel: Panorama");
        ParamIdTable.sampleChannelTable.put(-1, 113, "Channel: Low EQ - ON/OFF");
        ParamIdTable.sampleChannelTable.put(-1, 114, "Channel: Low EQ - Shelf/Peak");
        ParamIdTable.sampleChannelTable.put(-1, 115, "Channel: Low EQ - Frequency");
        ParamIdTable.sampleChannelTable.put(-1, 116, "Channel: Low EQ - Q");
        ParamIdTable.sampleChannelTable.put(-1, 117, "Channel: Low EQ - Gain");
        ParamIdTable.sampleChannelTable.put(-1, 118, "Channel: Mid EQ - ON/OFF");
        ParamIdTable.sampleChannelTable.put(-1, 119, "Channel: Mid EQ - Frequency");
        ParamIdTable.sampleChannelTable.put(-1, 120, "Channel: Mid EQ - Q");
        ParamIdTable.sampleChannelTable.put(-1, 121, "Channel: Mid EQ - Gain");
        ParamIdTable.sampleChannelTable.put(-1, 122, "Channel: High EQ - ON/OFF");
        ParamIdTable.sampleChannelTable.put(-1, 123, "Channel: High EQ - Shelf/Peak");
        ParamIdTable.sampleChannelTable.put(-1, 124, "Channel: High EQ - Frequency");
        ParamIdTable.sampleChannelTable.put(-1, 125, "Channel: High EQ - Q");
        ParamIdTable.sampleChannelTable.put(-1, 126, "Channel: High EQ - Gain");
        ParamIdTable.sampleChannelTable.put(-1, 128, "Channel: EQ - Bypass ON/OFF");
        ParamIdTable.sampleChannelTable.put(-1, 127, "Channel: EQ - Out");
        // Only INS FX1 (131..141) and INS FX2 (151..161) are added, and within each slot the puts
        // are out of id order; for example, the LFO entries 137, 138 and 141 come before 136 and
        // 135.
        ParamIdTable.sampleChannelTable.put(-1, 131, "Channel: INS FX1 - Param1");
        ParamIdTable.sampleChannelTable.put(-1, 132, "Channel: INS FX1 - Param2");
        ParamIdTable.sampleChannelTable.put(-1, 133, "Channel: INS FX1 - Param3");
        ParamIdTable.sampleChannelTable.put(-1, 134, "Channel: INS FX1 - Param4");
        ParamIdTable.sampleChannelTable.put(-1, 137, "Channel: INS FX1 - LFO ON/OFF");
        ParamIdTable.sampleChannelTable.put(-1, 138, "Channel: INS FX1 - LFO Waveform");
        ParamIdTable.sampleChannelTable.put(-1, 141, "Channel: INS FX1 - LFO Invert ON/OFF");
        ParamIdTable.sampleChannelTable.put(-1, 136, "Channel: INS FX1 - Envelope Follower ON/OFF");
        ParamIdTable.sampleChannelTable.put(-1, 135, "Channel: INS FX1 - Sync ON/OFF");
        ParamIdTable.sampleChannelTable.put(-1, 139, "Channel: INS FX1 - Type");
        ParamIdTable.sampleChannelTable.put(-1, 140, "Channel: INS FX1 - Bypass ON/OFF");
        ParamIdTable.sampleChannelTable.put(-1, 151, "Channel: INS FX2 - Param1");
        ParamIdTable.sampleChannelTable.put(-1, 152, "Channel: INS FX2 - Param2");
        ParamIdTable.sampleChannelTable.put(-1, 153, "Channel: INS FX2 - Param3");
        ParamIdTable.sampleChannelTable.put(-1, 154, "Channel: INS FX2 - Param4");
        ParamIdTable.sampleChannelTable.put(-1, 157, "Channel: INS FX2 - LFO ON/OFF");
        ParamIdTable.sampleChannelTable.put(-1, 158, "Channel: INS FX2 - LFO Waveform");
        ParamIdTable.sampleChannelTable.put(-1, 161, "Channel: INS FX2 - LFO Invert ON/OFF");
        ParamIdTable.sampleChannelTable.put(-1, 156, "Channel: INS FX2 - Envelope Follower ON/OFF");
        ParamIdTable.sampleChannelTable.put(-1, 155, "Channel: INS FX2 - Sync ON/OFF");
        ParamIdTable.sampleChannelTable.put(-1, 159, "Channel: INS FX2 - Type");
        ParamIdTable.sampleChannelTable.put(-1, 160, "Channel: INS FX2 - Bypass ON/OFF");
        // With track pattern sets, ids 201 and 202 are added under one shared label. Neither
        // sample converter has a case for them, so both directions convert them as 0.
        if (withTrackPatternSets) {
            ParamIdTable.sampleChannelTable.put(-1, 201, "Track Pattern Set: Pattern Slots A-01..D-16");
            ParamIdTable.sampleChannelTable.put(-1, 202, "Track Pattern Set: Pattern Slots A-01..D-16");
        }
        ParamIdTable.sampleChannelTable.compact();
    }

    /**
     * Refills drumNoteTable with 24 fixed entries whose ids 0..23 are the T-number minus one, the
     * range that getDrumNoteParamId returns. The first arguments are distinct values between 35
     * and 59. Unlike the other builders, no flag changes what this table holds.
     */
    public static void buildDrumNoteTable() {
        ParamIdTable.drumNoteTable.clearAll();
        ParamIdTable.drumNoteTable.put(36, 0, "T01: Bass Drum 1");
        ParamIdTable.drumNoteTable.put(39, 1, "T02: Hand Clap");
        ParamIdTable.drumNoteTable.put(38, 2, "T03: Snare Drum 1");
        ParamIdTable.drumNoteTable.put(37, 3, "T04: Rim Shot");
        ParamIdTable.drumNoteTable.put(50, 4, "T05: High Tom 1");
        ParamIdTable.drumNoteTable.put(47, 5, "T06: Mid Tom 1");
        ParamIdTable.drumNoteTable.put(43, 6, "T07: Low Tom 1");
        ParamIdTable.drumNoteTable.put(42, 7, "T08: Closed Hi-Hat");
        ParamIdTable.drumNoteTable.put(46, 8, "T09: Open Hi-Hat");
        ParamIdTable.drumNoteTable.put(51, 9, "T10: Ride Cymbal 1");
        ParamIdTable.drumNoteTable.put(49, 10, "T11: Crash Cymbal 1");
        ParamIdTable.drumNoteTable.put(53, 11, "T12: Ride Bell");
        ParamIdTable.drumNoteTable.put(35, 12, "T13: Bass Drum 2");
        ParamIdTable.drumNoteTable.put(58, 13, "T14: Vibra Slap");
        ParamIdTable.drumNoteTable.put(40, 14, "T15: Snare Drum 1");
        ParamIdTable.drumNoteTable.put(56, 15, "T16: Cow Bell");
        ParamIdTable.drumNoteTable.put(48, 16, "T17: High Tom 2");
        ParamIdTable.drumNoteTable.put(45, 17, "T18: Mid Tom 2");
        ParamIdTable.drumNoteTable.put(41, 18, "T19: Low Tom 2");
        ParamIdTable.drumNoteTable.put(44, 19, "T20: Pedal Hi-Hat");
        ParamIdTable.drumNoteTable.put(54, 20, "T21: Tambourine");
        ParamIdTable.drumNoteTable.put(59, 21, "T22: Ride Cymbal 2");
        ParamIdTable.drumNoteTable.put(57, 22, "T23: Crash Cymbal 2");
        ParamIdTable.drumNoteTable.put(55, 23, "T24: Splash Cymbal");
        ParamIdTable.drumNoteTable.compact();
    }

    /**
     * Refills globalTable. The FX, SUM FX, master, tempo and transport entries are always added,
     * and the rest depend on flags. hasMasterBypass adds ids 51, 54 and 55, and usesPatternSet
     * (or, failing that, usesTrackPatternSets) adds the set controls. hasLoop adds 120,
     * hasArpStutter adds 121..124, and hasTracks and hasVirtualTracks add the per-track volume and
     * panorama ids. With only hasTracks true, the table holds 141..164 and 181..204 but not
     * 165..176 or 205..216.
     */
    public static void buildGlobalTable(final boolean hasTracks, final boolean hasVirtualTracks,
            final boolean usesPatternSet, final boolean usesTrackPatternSets, final boolean hasArpStutter,
            final boolean hasLoop, final boolean hasMasterBypass) {
        ParamIdTable.globalTable.clearAll();
        // The puts are not in id order: 99 comes before 0, and each FX block puts its LFO and sync
        // ids out of sequence, for example 7, 8, 71, 6, 5 for FX1.
        ParamIdTable.globalTable.put(-1, 99, "Multi-Mute ON/OFF");
        ParamIdTable.globalTable.put(-1, 0, "FX Chain");
        ParamIdTable.globalTable.put(-1, 1, "FX1 - Param1");
        ParamIdTable.globalTable.put(-1, 2, "FX1 - Param2");
        ParamIdTable.globalTable.put(-1, 3, "FX1 - Param3");
        ParamIdTable.globalTable.put(-1, 4, "FX1 - Param4");
        ParamIdTable.globalTable.put(-1, 7, "FX1 - LFO ON/OFF");
        ParamIdTable.globalTable.put(-1, 8, "FX1 - LFO Waveform");
        ParamIdTable.globalTable.put(-1, 71, "FX1 - LFO Invert ON/OFF");
        ParamIdTable.globalTable.put(-1, 6, "FX1 - Envelope Follower ON/OFF");
        ParamIdTable.globalTable.put(-1, 5, "FX1 - Sync ON/OFF");
        ParamIdTable.globalTable.put(-1, 9, "FX1 - Type");
        ParamIdTable.globalTable.put(-1, 10, "FX1 - Bypass ON/OFF");
        ParamIdTable.globalTable.put(-1, 11, "FX2 - Param1");
        ParamIdTable.globalTable.put(-1, 12, "FX2 - Param2");
        ParamIdTable.globalTable.put(-1, 13, "FX2 - Param3");
        ParamIdTable.globalTable.put(-1, 14, "FX2 - Param4");
        ParamIdTable.globalTable.put(-1, 17, "FX2 - LFO ON/OFF");
        ParamIdTable.globalTable.put(-1, 18, "FX2 - LFO Waveform");
        ParamIdTable.globalTable.put(-1, 72, "FX2 - LFO Invert ON/OFF");
        ParamIdTable.globalTable.put(-1, 16, "FX2 - Envelope Follower ON/OFF");
        ParamIdTable.globalTable.put(-1, 15, "FX2 - Sync ON/OFF");
        ParamIdTable.globalTable.put(-1, 19, "FX2 - Type");
        ParamIdTable.globalTable.put(-1, 20, "FX2 - Bypass ON/OFF");
        ParamIdTable.globalTable.put(-1, 21, "FX3 - Param1");
        ParamIdTable.globalTable.put(-1, 22, "FX3 - Param2");
        ParamIdTable.globalTable.put(-1, 23, "FX3 - Param3");
        ParamIdTable.globalTable.put(-1, 24, "FX3 - Param4");
        ParamIdTable.globalTable.put(-1, 27, "FX3 - LFO ON/OFF");
        ParamIdTable.globalTable.put(-1, 28, "FX3 - LFO Waveform");
        ParamIdTable.globalTable.put(-1, 73, "FX3 - LFO Invert ON/OFF");
        ParamIdTable.globalTable.put(-1, 26, "FX3 - Envelope Follower ON/OFF");
        ParamIdTable.globalTable.put(-1, 25, "FX3 - Sync ON/OFF");
        ParamIdTable.globalTable.put(-1, 29, "FX3 - Type");
        ParamIdTable.globalTable.put(-1, 30, "FX3 - Bypass ON/OFF");
        ParamIdTable.globalTable.put(-1, 31, "SUM FX1 - Param1");
        ParamIdTable.globalTable.put(-1, 32, "SUM FX1 - Param2");
        ParamIdTable.globalTable.put(-1, 33, "SUM FX1 - Param3");
        ParamIdTable.globalTable.put(-1, 34, "SUM FX1 - Param4");
        ParamIdTable.globalTable.put(-1, 37, "SUM FX1 - LFO ON/OFF");
        ParamIdTable.globalTable.put(-1, 38, "SUM FX1 - LFO Waveform");
        ParamIdTable.globalTable.put(-1, 74, "SUM FX1 - LFO Invert ON/OFF");
        ParamIdTable.globalTable.put(-1, 36, "SUM FX1 - Envelope Follower ON/OFF");
        ParamIdTable.globalTable.put(-1, 35, "SUM FX1 - Sync ON/OFF");
        ParamIdTable.globalTable.put(-1, 39, "SUM FX1 - Type");
        ParamIdTable.globalTable.put(-1, 40, "SUM FX1 - Bypass ON/OFF");
        ParamIdTable.globalTable.put(-1, 41, "SUM FX2 - Param1");
        ParamIdTable.globalTable.put(-1, 42, "SUM FX2 - Param2");
        ParamIdTable.globalTable.put(-1, 43, "SUM FX2 - Param3");
        ParamIdTable.globalTable.put(-1, 44, "SUM FX2 - Param4");
        ParamIdTable.globalTable.put(-1, 47, "SUM FX2 - LFO ON/OFF");
        ParamIdTable.globalTable.put(-1, 48, "SUM FX2 - LFO Waveform");
        ParamIdTable.globalTable.put(-1, 75, "SUM FX2 - LFO Invert ON/OFF");
        ParamIdTable.globalTable.put(-1, 46, "SUM FX2 - Envelope Follower ON/OFF");
        ParamIdTable.globalTable.put(-1, 45, "SUM FX2 - Sync ON/OFF");
        ParamIdTable.globalTable.put(-1, 49, "SUM FX2 - Type");
        ParamIdTable.globalTable.put(-1, 50, "SUM FX2 - Bypass ON/OFF");
        // hasMasterBypass is checked twice: once for Lock Master (51) and once for Master Bypass
        // and Pre/Post SUM FX (54, 55). These three ids are therefore present or absent together.
        if (hasMasterBypass) {
            ParamIdTable.globalTable.put(-1, 51, "Lock Master ON/OFF");
        }
        ParamIdTable.globalTable.put(-1, 98, "Lock Mono ON/OFF");
        ParamIdTable.globalTable.put(-1, 97, "Lock Mixer ON/OFF");
        ParamIdTable.globalTable.put(-1, 52, "Master: Volume");
        ParamIdTable.globalTable.put(-1, 53, "Master: Panorama");
        if (hasMasterBypass) {
            ParamIdTable.globalTable.put(-1, 54, "Master: Bypass");
            ParamIdTable.globalTable.put(-1, 55, "Master: Pre/Post SUM FX");
        }
        ParamIdTable.globalTable.put(-1, 56, "Master: Low EQ - ON/OFF");
        ParamIdTable.globalTable.put(-1, 57, "Master: Low EQ - Shelf/Peak");
        ParamIdTable.globalTable.put(-1, 58, "Master: Low EQ - Frequency");
        ParamIdTable.globalTable.put(-1, 59, "Master: Low EQ - Q");
        ParamIdTable.globalTable.put(-1, 60, "Master: Low EQ - Gain");
        ParamIdTable.globalTable.put(-1, 61, "Master: Mid EQ - ON/OFF");
        ParamIdTable.globalTable.put(-1, 62, "Master: Mid EQ - Frequency");
        ParamIdTable.globalTable.put(-1, 63, "Master: Mid EQ - Q");
        ParamIdTable.globalTable.put(-1, 64, "Master: Mid EQ - Gain");
        ParamIdTable.globalTable.put(-1, 65, "Master: High EQ - ON/OFF");
        ParamIdTable.globalTable.put(-1, 66, "Master: High EQ - Shelf/Peak");
        ParamIdTable.globalTable.put(-1, 67, "Master: High EQ - Frequency");
        ParamIdTable.globalTable.put(-1, 68, "Master: High EQ - Q");
        ParamIdTable.globalTable.put(-1, 69, "Master: High EQ - Gain");
        ParamIdTable.globalTable.put(-1, 76, "Master: EQ - Bypass ON/OFF");
        ParamIdTable.globalTable.put(-1, 70, "Master: EQ - Out");
        // usesPatternSet wins when both set flags are true, so the track-pattern-set branch runs
        // only when usesPatternSet is false. Both branches use ids 88, 94, 92, 93, 95 and 96 with
        // different labels, while 89, 90 and 91 exist only in the pattern-set branch.
        if (usesPatternSet) {
            ParamIdTable.globalTable.put(-1, 88, "Pattern Set: Chain ON/OFF");
            ParamIdTable.globalTable.put(-1, 94, "Pattern Set: Lock ON/OFF");
            ParamIdTable.globalTable.put(-1, 89, "Pattern Set: Song Mode ON/OFF");
            ParamIdTable.globalTable.put(-1, 90, "Pattern Set: Song Position UP");
            ParamIdTable.globalTable.put(-1, 91, "Pattern Set: Song Position DOWN");
            ParamIdTable.globalTable.put(-1, 95, "Pattern Set: Pattern Slot UP");
            ParamIdTable.globalTable.put(-1, 96, "Pattern Set: Pattern Slot DOWN");
            ParamIdTable.globalTable.put(-1, 92, "Pattern Set: Pattern Slots A-01..D-16");
            ParamIdTable.globalTable.put(-1, 93, "Pattern Set: Pattern Slots A-01..D-16");
        } else if (usesTrackPatternSets) {
            ParamIdTable.globalTable.put(-1, 88, "All Track Pattern Sets: Chain ON/OFF");
            ParamIdTable.globalTable.put(-1, 94, "All Track Pattern Sets: Lock ON/OFF");
            ParamIdTable.globalTable.put(-1, 95, "Scene Set: Scene UP");
            ParamIdTable.globalTable.put(-1, 96, "Scene Set: Scene DOWN");
            ParamIdTable.globalTable.put(-1, 92, "Scene Set: Scenes A-01..D-16");
            ParamIdTable.globalTable.put(-1, 93, "Scene Set: Scenes A-01..D-16");
        }
        ParamIdTable.globalTable.put(-1, 100, "Timing & Measure: Tempo/BPM");
        ParamIdTable.globalTable.put(-1, 101, "Timing & Measure: Tap Tempo");
        // Swing, Steps Per Bar and Length in Bars (102..104) depend only on usesTrackPatternSets,
        // not on usesPatternSet. With both flags true they are left out, even though the
        // pattern-set branch above ran.
        if (!usesTrackPatternSets) {
            ParamIdTable.globalTable.put(-1, 102, "Timing & Measure: Swing/Shuffle");
            ParamIdTable.globalTable.put(-1, 103, "Timing & Measure: Steps Per Bar");
            ParamIdTable.globalTable.put(-1, 104, "Timing & Measure: Length in Bars");
        }
        if (hasLoop) {
            ParamIdTable.globalTable.put(-1, 120, "Sequencer: Loop ON/OFF");
        }
        if (hasArpStutter) {
            ParamIdTable.globalTable.put(-1, 121, "Sequencer: R-Arp Rate");
            ParamIdTable.globalTable.put(-1, 122, "Sequencer: R-Arp ON/OFF");
            ParamIdTable.globalTable.put(-1, 123, "Sequencer: Stutter Rate");
            ParamIdTable.globalTable.put(-1, 124, "Sequencer: Stutter ON/OFF");
        }
        ParamIdTable.globalTable.put(-1, 125, "Sequencer: Play");
        ParamIdTable.globalTable.put(-1, 126, "Sequencer: Stop");
        ParamIdTable.globalTable.put(-1, 127, "Sequencer: Record");
        // Volume ids run from 141 to 164 for T01..T24 and from 165 to 176 for VT01..VT12, then
        // panorama from 181 to 204 and from 205 to 216. Each id is a base plus the 0-based index,
        // the same layout the four mixer arrays hold.
        if (hasTracks) {
            ParamIdTable.globalTable.put(-1, 141, "T01: Volume");
            ParamIdTable.globalTable.put(-1, 142, "T02: Volume");
            ParamIdTable.globalTable.put(-1, 143, "T03: Volume");
            ParamIdTable.globalTable.put(-1, 144, "T04: Volume");
            ParamIdTable.globalTable.put(-1, 145, "T05: Volume");
            ParamIdTable.globalTable.put(-1, 146, "T06: Volume");
            ParamIdTable.globalTable.put(-1, 147, "T07: Volume");
            ParamIdTable.globalTable.put(-1, 148, "T08: Volume");
            ParamIdTable.globalTable.put(-1, 149, "T09: Volume");
            ParamIdTable.globalTable.put(-1, 150, "T10: Volume");
            ParamIdTable.globalTable.put(-1, 151, "T11: Volume");
            ParamIdTable.globalTable.put(-1, 152, "T12: Volume");
            ParamIdTable.globalTable.put(-1, 153, "T13: Volume");
            ParamIdTable.globalTable.put(-1, 154, "T14: Volume");
            ParamIdTable.globalTable.put(-1, 155, "T15: Volume");
            ParamIdTable.globalTable.put(-1, 156, "T16: Volume");
            ParamIdTable.globalTable.put(-1, 157, "T17: Volume");
            ParamIdTable.globalTable.put(-1, 158, "T18: Volume");
            ParamIdTable.globalTable.put(-1, 159, "T19: Volume");
            ParamIdTable.globalTable.put(-1, 160, "T20: Volume");
            ParamIdTable.globalTable.put(-1, 161, "T21: Volume");
            ParamIdTable.globalTable.put(-1, 162, "T22: Volume");
            ParamIdTable.globalTable.put(-1, 163, "T23: Volume");
            ParamIdTable.globalTable.put(-1, 164, "T24: Volume");
        }
        if (hasVirtualTracks) {
            ParamIdTable.globalTable.put(-1, 165, "VT01: Volume");
            ParamIdTable.globalTable.put(-1, 166, "VT02: Volume");
            ParamIdTable.globalTable.put(-1, 167, "VT03: Volume");
            ParamIdTable.globalTable.put(-1, 168, "VT04: Volume");
            ParamIdTable.globalTable.put(-1, 169, "VT05: Volume");
            ParamIdTable.globalTable.put(-1, 170, "VT06: Volume");
            ParamIdTable.globalTable.put(-1, 171, "VT07: Volume");
            ParamIdTable.globalTable.put(-1, 172, "VT08: Volume");
            ParamIdTable.globalTable.put(-1, 173, "VT09: Volume");
            ParamIdTable.globalTable.put(-1, 174, "VT10: Volume");
            ParamIdTable.globalTable.put(-1, 175, "VT11: Volume");
            ParamIdTable.globalTable.put(-1, 176, "VT12: Volume");
        }
        if (hasTracks) {
            ParamIdTable.globalTable.put(-1, 181, "T01: Panorama");
            ParamIdTable.globalTable.put(-1, 182, "T02: Panorama");
            ParamIdTable.globalTable.put(-1, 183, "T03: Panorama");
            ParamIdTable.globalTable.put(-1, 184, "T04: Panorama");
            ParamIdTable.globalTable.put(-1, 185, "T05: Panorama");
            ParamIdTable.globalTable.put(-1, 186, "T06: Panorama");
            ParamIdTable.globalTable.put(-1, 187, "T07: Panorama");
            ParamIdTable.globalTable.put(-1, 188, "T08: Panorama");
            ParamIdTable.globalTable.put(-1, 189, "T09: Panorama");
            ParamIdTable.globalTable.put(-1, 190, "T10: Panorama");
            ParamIdTable.globalTable.put(-1, 191, "T11: Panorama");
            ParamIdTable.globalTable.put(-1, 192, "T12: Panorama");
            ParamIdTable.globalTable.put(-1, 193, "T13: Panorama");
            ParamIdTable.globalTable.put(-1, 194, "T14: Panorama");
            ParamIdTable.globalTable.put(-1, 195, "T15: Panorama");
            ParamIdTable.globalTable.put(-1, 196, "T16: Panorama");
            ParamIdTable.globalTable.put(-1, 197, "T17: Panorama");
            ParamIdTable.globalTable.put(-1, 198, "T18: Panorama");
            ParamIdTable.globalTable.put(-1, 199, "T19: Panorama");
            ParamIdTable.globalTable.put(-1, 200, "T20: Panorama");
            ParamIdTable.globalTable.put(-1, 201, "T21: Panorama");
            ParamIdTable.globalTable.put(-1, 202, "T22: Panorama");
            ParamIdTable.globalTable.put(-1, 203, "T23: Panorama");
            ParamIdTable.globalTable.put(-1, 204, "T24: Panorama");
        }
        if (hasVirtualTracks) {
            ParamIdTable.globalTable.put(-1, 205, "VT01: Panorama");
            ParamIdTable.globalTable.put(-1, 206, "VT02: Panorama");
            ParamIdTable.globalTable.put(-1, 207, "VT03: Panorama");
            ParamIdTable.globalTable.put(-1, 208, "VT04: Panorama");
            ParamIdTable.globalTable.put(-1, 209, "VT05: Panorama");
            ParamIdTable.globalTable.put(-1, 210, "VT06: Panorama");
            ParamIdTable.globalTable.put(-1, 211, "VT07: Panorama");
            ParamIdTable.globalTable.put(-1, 212, "VT08: Panorama");
            ParamIdTable.globalTable.put(-1, 213, "VT09: Panorama");
            ParamIdTable.globalTable.put(-1, 214, "VT10: Panorama");
            ParamIdTable.globalTable.put(-1, 215, "VT11: Panorama");
            ParamIdTable.globalTable.put(-1, 216, "VT12: Panorama");
        }
        ParamIdTable.globalTable.compact();
    }

    /**
     * Refills performanceTable. Per-track entries come in blocks of 24 ids gated by hasTracks:
     * play sample 0..23, R-Arp 24..47, solo 48..71 and mute 85..108. Virtual-track solo 72..83 and
     * mute 109..120 are gated by hasVirtualTracks. Then come 64 set slots at 128..191, one stutter
     * id and three transport ids. Ids 84 (Reset Solo), 121 (Reset Mute) and 201..203 are always
     * added.
     */
    public static void buildPerformanceTable(final boolean hasTracks, final boolean hasVirtualTracks,
            final boolean usesPatternSet, final boolean usesTrackPatternSets, final boolean hasArpStutter) {
        ParamIdTable.performanceTable.clearAll();
        if (hasTracks) {
            // For the Play Sample entries, the first argument is the id plus 48, so T01 gets 48
            // and T24 gets 71.
            ParamIdTable.performanceTable.put(48, 0, "T01: Play Sample");
            ParamIdTable.performanceTable.put(49, 1, "T02: Play Sample");
            ParamIdTable.performanceTable.put(50, 2, "T03: Play Sample");
            ParamIdTable.performanceTable.put(51, 3, "T04: Play Sample");
            ParamIdTable.performanceTable.put(52, 4, "T05: Play Sample");
            ParamIdTable.performanceTable.put(53, 5, "T06: Play Sample");
            ParamIdTable.performanceTable.put(54, 6, "T07: Play Sample");
            ParamIdTable.performanceTable.put(55, 7, "T08: Play Sample");
            ParamIdTable.performanceTable.put(56, 8, "T09: Play Sample");
            ParamIdTable.performanceTable.put(57, 9, "T10: Play Sample");
            ParamIdTable.performanceTable.put(58, 10, "T11: Play Sample");
            ParamIdTable.performanceTable.put(59, 11, "T12: Play Sample");
            ParamIdTable.performanceTable.put(60, 12, "T13: Play Sample");
            ParamIdTable.performanceTable.put(61, 13, "T14: Play Sample");
            ParamIdTable.performanceTable.put(62, 14, "T15: Play Sample");
            ParamIdTable.performanceTable.put(63, 15, "T16: Play Sample");
            ParamIdTable.performanceTable.put(64, 16, "T17: Play Sample");
            ParamIdTable.performanceTable.put(65, 17, "T18: Play Sample");
            ParamIdTable.performanceTable.put(66, 18, "T19: Play Sample");
            ParamIdTable.performanceTable.put(67, 19, "T20: Play Sample");
            ParamIdTable.performanceTable.put(68, 20, "T21: Play Sample");
            ParamIdTable.performanceTable.put(69, 21, "T22: Play Sample");
            ParamIdTable.performanceTable.put(70, 22, "T23: Play Sample");
            ParamIdTable.performanceTable.put(71, 23, "T24: Play Sample");
            // The R-Arp and Solo entries carry -1 as their first argument. For 0-based track t,
            // the R-Arp id is 24 + t and the solo id is 48 + t.
            ParamIdTable.performanceTable.put(-1, 24, "T01: R-Arp ON/OFF");
            ParamIdTable.performanceTable.put(-1, 25, "T02: R-Arp ON/OFF");
            ParamIdTable.performanceTable.put(-1, 26, "T03: R-Arp ON/OFF");
            ParamIdTable.performanceTable.put(-1, 27, "T04: R-Arp ON/OFF");
            ParamIdTable.performanceTable.put(-1, 28, "T05: R-Arp ON/OFF");
            ParamIdTable.performanceTable.put(-1, 29, "T06: R-Arp ON/OFF");
            ParamIdTable.performanceTable.put(-1, 30, "T07: R-Arp ON/OFF");
            ParamIdTable.performanceTable.put(-1, 31, "T08: R-Arp ON/OFF");
            ParamIdTable.performanceTable.put(-1, 32, "T09: R-Arp ON/OFF");
            ParamIdTable.performanceTable.put(-1, 33, "T10: R-Arp ON/OFF");
            ParamIdTable.performanceTable.put(-1, 34, "T11: R-Arp ON/OFF");
            ParamIdTable.performanceTable.put(-1, 35, "T12: R-Arp ON/OFF");
            ParamIdTable.performanceTable.put(-1, 36, "T13: R-Arp ON/OFF");
            ParamIdTable.performanceTable.put(-1, 37, "T14: R-Arp ON/OFF");
            ParamIdTable.performanceTable.put(-1, 38, "T15: R-Arp ON/OFF");
            ParamIdTable.performanceTable.put(-1, 39, "T16: R-Arp ON/OFF");
            ParamIdTable.performanceTable.put(-1, 40, "T17: R-Arp ON/OFF");
            ParamIdTable.performanceTable.put(-1, 41, "T18: R-Arp ON/OFF");
            ParamIdTable.performanceTable.put(-1, 42, "T19: R-Arp ON/OFF");
            ParamIdTable.performanceTable.put(-1, 43, "T20: R-Arp ON/OFF");
            ParamIdTable.performanceTable.put(-1, 44, "T21: R-Arp ON/OFF");
            ParamIdTable.performanceTable.put(-1, 45, "T22: R-Arp ON/OFF");
            ParamIdTable.performanceTable.put(-1, 46, "T23: R-Arp ON/OFF");
            ParamIdTable.performanceTable.put(-1, 47, "T24: R-Arp ON/OFF");
            ParamIdTable.performanceTable.put(-1, 48, "T01: Solo ON/OFF");
            ParamIdTable.performanceTable.put(-1, 49, "T02: Solo ON/OFF");
            ParamIdTable.performanceTable.put(-1, 50, "T03: Solo ON/OFF");
            ParamIdTable.performanceTable.put(-1, 51, "T04: Solo ON/OFF");
            ParamIdTable.performanceTable.put(-1, 52, "T05: Solo ON/OFF");
            ParamIdTable.performanceTable.put(-1, 53, "T06: Solo ON/OFF");
            ParamIdTable.performanceTable.put(-1, 54, "T07: Solo ON/OFF");
            ParamIdTable.performanceTable.put(-1, 55, "T08: Solo ON/OFF");
            ParamIdTable.performanceTable.put(-1, 56, "T09: Solo ON/OFF");
            ParamIdTable.performanceTable.put(-1, 57, "T10: Solo ON/OFF");
            ParamIdTable.performanceTable.put(-1, 58, "T11: Solo ON/OFF");
            ParamIdTable.performanceTable.put(-1, 59, "T12: Solo ON/OFF");
            ParamIdTable.performanceTable.put(-1, 60, "T13: Solo ON/OFF");
            ParamIdTable.performanceTable.put(-1, 61, "T14: Solo ON/OFF");
            ParamIdTable.performanceTable.put(-1, 62, "T15: Solo ON/OFF");
            ParamIdTable.performanceTable.put(-1, 63, "T16: Solo ON/OFF");
            ParamIdTable.performanceTable.put(-1, 64, "T17: Solo ON/OFF");
            ParamIdTable.performanceTable.put(-1, 65, "T18: Solo ON/OFF");
            ParamIdTable.performanceTable.put(-1, 66, "T19: Solo ON/OFF");
            ParamIdTable.performanceTable.put(-1, 67, "T20: Solo ON/OFF");
            ParamIdTable.performanceTable.put(-1, 68, "T21: Solo ON/OFF");
            ParamIdTable.performanceTable.put(-1, 69, "T22: Solo ON/OFF");
            ParamIdTable.performanceTable.put(-1, 70, "T23: Solo ON/OFF");
            ParamIdTable.performanceTable.put(-1, 71, "T24: Solo ON/OFF");
        }
        // Virtual-track solo ids 72..83 sit between the track solos and Reset Solo (84). When
        // hasVirtualTracks is false, the whole block is skipped and those twelve ids stay empty.
        if (hasVirtualTracks) {
            ParamIdTable.performanceTable.put(-1, 72, "VT01: Solo ON/OFF");
            ParamIdTable.performanceTable.put(-1, 73, "VT02: Solo ON/OFF");
            ParamIdTable.performanceTable.put(-1, 74, "VT03: Solo ON/OFF");
            ParamIdTable.performanceTable.put(-1, 75, "VT04: Solo ON/OFF");
            ParamIdTable.performanceTable.put(-1, 76, "VT05: Solo ON/OFF");
            ParamIdTable.performanceTable.put(-1, 77, "VT06: Solo ON/OFF");
            ParamIdTable.performanceTable.put(-1, 78, "VT07: Solo ON/OFF");
            ParamIdTable.performanceTable.put(-1, 79, "VT08: Solo ON/OFF");
            ParamIdTable.performanceTable.put(-1, 80, "VT09: Solo ON/OFF");
            ParamIdTable.performanceTable.put(-1, 81, "VT10: Solo ON/OFF");
            ParamIdTable.performanceTable.put(-1, 82, "VT11: Solo ON/OFF");
            ParamIdTable.performanceTable.put(-1, 83, "VT12: Solo ON/OFF");
        }
        ParamIdTable.performanceTable.put(-1, 84, "Reset Solo (all OFF)");
        if (hasTracks) {
            // For every mute entry, including the virtual-track mutes and Reset Mute, the first
            // argument is the id minus 13: 85 gets 72, 109 gets 96 and 121 gets 108.
            ParamIdTable.performanceTable.put(72, 85, "T01: Mute ON/OFF");
            ParamIdTable.performanceTable.put(73, 86, "T02: Mute ON/OFF");
            ParamIdTable.performanceTable.put(74, 87, "T03: Mute ON/OFF");
            ParamIdTable.performanceTable.put(75, 88, "T04: Mute ON/OFF");
            ParamIdTable.performanceTable.put(76, 89, "T05: Mute ON/OFF");
            ParamIdTable.performanceTable.put(77, 90, "T06: Mute ON/OFF");
            ParamIdTable.performanceTable.put(78, 91, "T07: Mute ON/OFF");
            ParamIdTable.performanceTable.put(79, 92, "T08: Mute ON/OFF");
            ParamIdTable.performanceTable.put(80, 93, "T09: Mute ON/OFF");
            ParamIdTable.performanceTable.put(81, 94, "T10: Mute ON/OFF");
            ParamIdTable.performanceTable.put(82, 95, "T11: Mute ON/OFF");
            ParamIdTable.performanceTable.put(83, 96, "T12: Mute ON/OFF");
            ParamIdTable.performanceTable.put(84, 97, "T13: Mute ON/OFF");
            ParamIdTable.performanceTable.put(85, 98, "T14: Mute ON/OFF");
            ParamIdTable.performanceTable.put(86, 99, "T15: Mute ON/OFF");
            ParamIdTable.performanceTable.put(87, 100, "T16: Mute ON/OFF");
            ParamIdTable.performanceTable.put(88, 101, "T17: Mute ON/OFF");
            ParamIdTable.performanceTable.put(89, 102, "T18: Mute ON/OFF");
            ParamIdTable.performanceTable.put(90, 103, "T19: Mute ON/OFF");
            ParamIdTable.performanceTable.put(91, 104, "T20: Mute ON/OFF");
            ParamIdTable.performanceTable.put(92, 105, "T21: Mute ON/OFF");
            ParamIdTable.performanceTable.put(93, 106, "T22: Mute ON/OFF");
            ParamIdTable.performanceTable.put(94, 107, "T23: Mute ON/OFF");
            ParamIdTable.performanceTable.put(95, 108, "T24: Mute ON/OFF");
        }
        if (hasVirtualTracks) {
            ParamIdTable.performanceTable.put(96, 109, "VT01: Mute ON/OFF");
            ParamIdTable.performanceTable.put(97, 110, "VT02: Mute ON/OFF");
            ParamIdTable.performanceTable.put(98, 111, "VT03: Mute ON/OFF");
            ParamIdTable.performanceTable.put(99, 112, "VT04: Mute ON/OFF");
            ParamIdTable.performanceTable.put(100, 113, "VT05: Mute ON/OFF");
            ParamIdTable.performanceTable.put(101, 114, "VT06: Mute ON/OFF");
            ParamIdTable.performanceTable.put(102, 115, "VT07: Mute ON/OFF");
            ParamIdTable.performanceTable.put(103, 116, "VT08: Mute ON/OFF");
            ParamIdTable.performanceTable.put(104, 117, "VT09: Mute ON/OFF");
            ParamIdTable.performanceTable.put(105, 118, "VT10: Mute ON/OFF");
            ParamIdTable.performanceTable.put(106, 119, "VT11: Mute ON/OFF");
            ParamIdTable.performanceTable.put(107, 120, "VT12: Mute ON/OFF");
        }
        ParamIdTable.performanceTable.put(108, 121, "Reset Mute (all OFF)");
        // The 64 slot ids follow bank and slot. For bank A..D as b = 0..3 and slot s = 1..16, the
        // id is 128 + 16 * b + s - 1, so C-05 is 128 + 32 + 4 = 164. The scene branch uses exactly
        // these ids plus the UP and DOWN ids 126 and 127, and usesPatternSet takes precedence when
        // both flags are true.
        if (usesPatternSet) {
            ParamIdTable.performanceTable.put(-1, 126, "Pattern Set: Pattern Slot UP");
            ParamIdTable.performanceTable.put(-1, 127, "Pattern Set: Pattern Slot DOWN");
            ParamIdTable.performanceTable.put(-1, 128, "Pattern Set: Pattern Slot A-01");
            ParamIdTable.performanceTable.put(-1, 129, "Pattern Set: Pattern Slot A-02");
            ParamIdTable.performanceTable.put(-1, 130, "Pattern Set: Pattern Slot A-03");
            ParamIdTable.performanceTable.put(-1, 131, "Pattern Set: Pattern Slot A-04");
            ParamIdTable.performanceTable.put(-1, 132, "Pattern Set: Pattern Slot A-05");
            ParamIdTable.performanceTable.put(-1, 133, "Pattern Set: Pattern Slot A-06");
            ParamIdTable.performanceTable.put(-1, 134, "Pattern Set: Pattern Slot A-07");
            ParamIdTable.performanceTable.put(-1, 135, "Pattern Set: Pattern Slot A-08");
            ParamIdTable.performanceTable.put(-1, 136, "Pattern Set: Pattern Slot A-09");
            ParamIdTable.performanceTable.put(-1, 137, "Pattern Set: Pattern Slot A-10");
            ParamIdTable.performanceTable.put(-1, 138, "Pattern Set: Pattern Slot A-11");
            ParamIdTable.performanceTable.put(-1, 139, "Pattern Set: Pattern Slot A-12");
            ParamIdTable.performanceTable.put(-1, 140, "Pattern Set: Pattern Slot A-13");
            ParamIdTable.performanceTable.put(-1, 141, "Pattern Set: Pattern Slot A-14");
            ParamIdTable.performanceTable.put(-1, 142, "Pattern Set: Pattern Slot A-15");
            ParamIdTable.performanceTable.put(-1, 143, "Pattern Set: Pattern Slot A-16");
            ParamIdTable.performanceTable.put(-1, 144, "Pattern Set: Pattern Slot B-01");
            ParamIdTable.performanceTable.put(-1, 145, "Pattern Set: Pattern Slot B-02");
            ParamIdTable.performanceTable.put(-1, 146, "Pattern Set: Pattern Slot B-03");
            ParamIdTable.performanceTable.put(-1, 147, "Pattern Set: Pattern Slot B-04");
            ParamIdTable.performanceTable.put(-1, 148, "Pattern Set: Pattern Slot B-05");
            ParamIdTable.performanceTable.put(-1, 149, "Pattern Set: Pattern Slot B-06");
            ParamIdTable.performanceTable.put(-1, 150, "Pattern Set: Pattern Slot B-07");
            ParamIdTable.performanceTable.put(-1, 151, "Pattern Set: Pattern Slot B-08");
            ParamIdTable.performanceTable.put(-1, 152, "Pattern Set: Pattern Slot B-09");
            ParamIdTable.performanceTable.put(-1, 153, "Pattern Set: Pattern Slot B-10");
            ParamIdTable.performanceTable.put(-1, 154, "Pattern Set: Pattern Slot B-11");
            ParamIdTable.performanceTable.put(-1, 155, "Pattern Set: Pattern Slot B-12");
            ParamIdTable.performanceTable.put(-1, 156, "Pattern Set: Pattern Slot B-13");
            ParamIdTable.performanceTable.put(-1, 157, "Pattern Set: Pattern Slot B-14");
            ParamIdTable.performanceTable.put(-1, 158, "Pattern Set: Pattern Slot B-15");
            ParamIdTable.performanceTable.put(-1, 159, "Pattern Set: Pattern Slot B-16");
            ParamIdTable.performanceTable.put(-1, 160, "Pattern Set: Pattern Slot C-01");
            ParamIdTable.performanceTable.put(-1, 161, "Pattern Set: Pattern Slot C-02");
            ParamIdTable.performanceTable.put(-1, 162, "Pattern Set: Pattern Slot C-03");
            ParamIdTable.performanceTable.put(-1, 163, "Pattern Set: Pattern Slot C-04");
            ParamIdTable.performanceTable.put(-1, 164, "Pattern Set: Pattern Slot C-05");
            ParamIdTable.performanceTable.put(-1, 165, "Pattern Set: Pattern Slot C-06");
            ParamIdTable.performanceTable.put(-1, 166, "Pattern Set: Pattern Slot C-07");
            ParamIdTable.performanceTable.put(-1, 167, "Pattern Set: Pattern Slot C-08");
            ParamIdTable.performanceTable.put(-1, 168, "Pattern Set: Pattern Slot C-09");
            ParamIdTable.performanceTable.put(-1, 169, "Pattern Set: Pattern Slot C-10");
            ParamIdTable.performanceTable.put(-1, 170, "Pattern Set: Pattern Slot C-11");
            ParamIdTable.performanceTable.put(-1, 171, "Pattern Set: Pattern Slot C-12");
            ParamIdTable.performanceTable.put(-1, 172, "Pattern Set: Pattern Slot C-13");
            ParamIdTable.performanceTable.put(-1, 173, "Pattern Set: Pattern Slot C-14");
            ParamIdTable.performanceTable.put(-1, 174, "Pattern Set: Pattern Slot C-15");
            ParamIdTable.performanceTable.put(-1, 175, "Pattern Set: Pattern Slot C-16");
            ParamIdTable.performanceTable.put(-1, 176, "Pattern Set: Pattern Slot D-01");
            ParamIdTable.performanceTable.put(-1, 177, "Pattern Set: Pattern Slot D-02");
            ParamIdTable.performanceTable.put(-1, 178, "Pattern Set: Pattern Slot D-03");
            ParamIdTable.performanceTable.put(-1, 179, "Pattern Set: Pattern Slot D-04");
            ParamIdTable.performanceTable.put(-1, 180, "Pattern Set: Pattern Slot D-05");
            ParamIdTable.performanceTable.put(-1, 181, "Pattern Set: Pattern Slot D-06");
            ParamIdTable.performanceTable.put(-1, 182, "Pattern Set: Pattern Slot D-07");
            ParamIdTable.performanceTable.put(-1, 183, "Pattern Set: Pattern Slot D-08");
            ParamIdTable.performanceTable.put(-1, 184, "Pattern Set: Pattern Slot D-09");
            ParamIdTable.performanceTable.put(-1, 185, "Pattern Set: Pattern Slot D-10");
            ParamIdTable.performanceTable.put(-1, 186, "Pattern Set: Pattern Slot D-11");
            ParamIdTable.performanceTable.put(-1, 187, "Pattern Set: Pattern Slot D-12");
            ParamIdTable.performanceTable.put(-1, 188, "Pattern Set: Pattern Slot D-13");
            ParamIdTable.performanceTable.put(-1, 189, "Pattern Set: Pattern Slot D-14");
            ParamIdTable.performanceTable.put(-1, 190, "Pattern Set: Pattern Slot D-15");
            ParamIdTable.performanceTable.put(-1, 191, "Pattern Set: Pattern Slot D-16");
        } else if (usesTrackPatternSets) {
            ParamIdTable.performanceTable.put(-1, 126, "Scene Set: Scene UP");
            ParamIdTable.performanceTable.put(-1, 127, "Scene Set: Scene DOWN");
            ParamIdTable.performanceTable.put(-1, 128, "Scene Set: Scene A-01");
            ParamIdTable.performanceTable.put(-1, 129, "Scene Set: Scene A-02");
            ParamIdTable.performanceTable.put(-1, 130, "Scene Set: Scene A-03");
            ParamIdTable.performanceTable.put(-1, 131, "Scene Set: Scene A-04");
            ParamIdTable.performanceTable.put(-1, 132, "Scene Set: Scene A-05");
            ParamIdTable.performanceTable.put(-1, 133, "Scene Set: Scene A-06");
            ParamIdTable.performanceTable.put(-1, 134, "Scene Set: Scene A-07");
            ParamIdTable.performanceTable.put(-1, 135, "Scene Set: Scene A-08");
            ParamIdTable.performanceTable.put(-1, 136, "Scene Set: Scene A-09");
            ParamIdTable.performanceTable.put(-1, 137, "Scene Set: Scene A-10");
            ParamIdTable.performanceTable.put(-1, 138, "Scene Set: Scene A-11");
            ParamIdTable.performanceTable.put(-1, 139, "Scene Set: Scene A-12");
            ParamIdTable.performanceTable.put(-1, 140, "Scene Set: Scene A-13");
            ParamIdTable.performanceTable.put(-1, 141, "Scene Set: Scene A-14");
            ParamIdTable.performanceTable.put(-1, 142, "Scene Set: Scene A-15");
            ParamIdTable.performanceTable.put(-1, 143, "Scene Set: Scene A-16");
            ParamIdTable.performanceTable.put(-1, 144, "Scene Set: Scene B-01");
            ParamIdTable.performanceTable.put(-1, 145, "Scene Set: Scene B-02");
            ParamIdTable.performanceTable.put(-1, 146, "Scene Set: Scene B-03");
            ParamIdTable.performanceTable.put(-1, 147, "Scene Set: Scene B-04");
            ParamIdTable.performanceTable.put(-1, 148, "Scene Set: Scene B-05");
            ParamIdTable.performanceTable.put(-1, 149, "Scene Set: Scene B-06");
            ParamIdTable.performanceTable.put(-1, 150, "Scene Set: Scene B-07");
            ParamIdTable.performanceTable.put(-1, 151, "Scene Set: Scene B-08");
            ParamIdTable.performanceTable.put(-1, 152, "Scene Set: Scene B-09");
            ParamIdTable.performanceTable.put(-1, 153, "Scene Set: Scene B-10");
            ParamIdTable.performanceTable.put(-1, 154, "Scene Set: Scene B-11");
            ParamIdTable.performanceTable.put(-1, 155, "Scene Set: Scene B-12");
            ParamIdTable.performanceTable.put(-1, 156, "Scene Set: Scene B-13");
            ParamIdTable.performanceTable.put(-1, 157, "Scene Set: Scene B-14");
            ParamIdTable.performanceTable.put(-1, 158, "Scene Set: Scene B-15");
            ParamIdTable.performanceTable.put(-1, 159, "Scene Set: Scene B-16");
            ParamIdTable.performanceTable.put(-1, 160, "Scene Set: Scene C-01");
            ParamIdTable.performanceTable.put(-1, 161, "Scene Set: Scene C-02");
            ParamIdTable.performanceTable.put(-1, 162, "Scene Set: Scene C-03");
            ParamIdTable.performanceTable.put(-1, 163, "Scene Set: Scene C-04");
            ParamIdTable.performanceTable.put(-1, 164, "Scene Set: Scene C-05");
            ParamIdTable.performanceTable.put(-1, 165, "Scene Set: Scene C-06");
            ParamIdTable.performanceTable.put(-1, 166, "Scene Set: Scene C-07");
            ParamIdTable.performanceTable.put(-1, 167, "Scene Set: Scene C-08");
            ParamIdTable.performanceTable.put(-1, 168, "Scene Set: Scene C-09");
            ParamIdTable.performanceTable.put(-1, 169, "Scene Set: Scene C-10");
            ParamIdTable.performanceTable.put(-1, 170, "Scene Set: Scene C-11");
            ParamIdTable.performanceTable.put(-1, 171, "Scene Set: Scene C-12");
            ParamIdTable.performanceTable.put(-1, 172, "Scene Set: Scene C-13");
            ParamIdTable.performanceTable.put(-1, 173, "Scene Set: Scene C-14");
            ParamIdTable.performanceTable.put(-1, 174, "Scene Set: Scene C-15");
            ParamIdTable.performanceTable.put(-1, 175, "Scene Set: Scene C-16");
            ParamIdTable.performanceTable.put(-1, 176, "Scene Set: Scene D-01");
            ParamIdTable.performanceTable.put(-1, 177, "Scene Set: Scene D-02");
            ParamIdTable.performanceTable.put(-1, 178, "Scene Set: Scene D-03");
            ParamIdTable.performanceTable.put(-1, 179, "Scene Set: Scene D-04");
            ParamIdTable.performanceTable.put(-1, 180, "Scene Set: Scene D-05");
            ParamIdTable.performanceTable.put(-1, 181, "Scene Set: Scene D-06");
            ParamIdTable.performanceTable.put(-1, 182, "Scene Set: Scene D-07");
            ParamIdTable.performanceTable.put(-1, 183, "Scene Set: Scene D-08");
            ParamIdTable.performanceTable.put(-1, 184, "Scene Set: Scene D-09");
            ParamIdTable.performanceTable.put(-1, 185, "Scene Set: Scene D-10");
            ParamIdTable.performanceTable.put(-1, 186, "Scene Set: Scene D-11");
            ParamIdTable.performanceTable.put(-1, 187, "Scene Set: Scene D-12");
            ParamIdTable.performanceTable.put(-1, 188, "Scene Set: Scene D-13");
            ParamIdTable.performanceTable.put(-1, 189, "Scene Set: Scene D-14");
            ParamIdTable.performanceTable.put(-1, 190, "Scene Set: Scene D-15");
            ParamIdTable.performanceTable.put(-1, 191, "Scene Set: Scene D-16");
        }
        // Only the stutter switch (200) is gated here, whereas in globalTable hasArpStutter also
        // adds the R-Arp and stutter rate ids. Ids 192..199 are never put.
        if (hasArpStutter) {
            ParamIdTable.performanceTable.put(-1, 200, "Sequencer: Stutter ON/OFF");
        }
        ParamIdTable.performanceTable.put(-1, 201, "Sequencer: Play");
        ParamIdTable.performanceTable.put(-1, 202, "Sequencer: Stop");
        ParamIdTable.performanceTable.put(-1, 203, "Sequencer: Record");
        ParamIdTable.performanceTable.compact();
    }

    /**
     * Refills synthChannelTable the same way as buildSampleChannelTable, using the synth's own
     * ids. Ids 0..107 cover the voice: filters, envelopes, oscillators, LFOs, vibrato, unison,
     * glide and arpeggio. Id 110 is the sustain pedal, followed by the same 111..161 channel, EQ
     * and INS FX ids as the sample table and the optional 201 and 202. Labels with a numbered
     * section put a U+200A hair space between the word and the digit.
     */
    public static void buildSynthChannelTable(final boolean withTrackPatternSets) {
        ParamIdTable.synthChannelTable.clearAll();
        // Modulation Wheel (id 0) and Sustain Pedal (id 110) come first; getSynthKnobParamId
        // returns these two ids for knob indexes 60 and 61.
        ParamIdTable.synthChannelTable.put(1, 0, "Modulation Wheel");
        ParamIdTable.synthChannelTable.put(64, 110, "Sustain Pedal");
        ParamIdTable.synthChannelTable.put(19, 46, "LFO\u200a1 - Rate");
        ParamIdTable.synthChannelTable.put(20, 47, "LFO\u200a1 - Waveform");
        ParamIdTable.synthChannelTable.put(21, 48, "LFO\u200a1 - Target");
        ParamIdTable.synthChannelTable.put(22, 49, "LFO\u200a1 - Depth");
        ParamIdTable.synthChannelTable.put(81, 50, "LFO\u200a1 - Sync ON/OFF");
        ParamIdTable.synthChannelTable.put(82, 51, "LFO\u200a1 - Keyboard Sync/Env");
        ParamIdTable.synthChannelTable.put(84, 52, "LFO\u200a1 - Invert ON/OFF");
        ParamIdTable.synthChannelTable.put(23, 53, "LFO\u200a2 - Rate");
        ParamIdTable.synthChannelTable.put(85, 54, "LFO\u200a2 - Waveform");
        ParamIdTable.synthChannelTable.put(24, 55, "LFO\u200a2 - Target");
        ParamIdTable.synthChannelTable.put(25, 56, "LFO\u200a2 - Depth");
        ParamIdTable.synthChannelTable.put(86, 57, "LFO\u200a2 - Sync ON/OFF");
        ParamIdTable.synthChannelTable.put(87, 58, "LFO\u200a2 - Keyboard Sync/Env");
        ParamIdTable.synthChannelTable.put(89, 59, "LFO\u200a2 - Invert ON/OFF");
        ParamIdTable.synthChannelTable.put(45, 60, "LFO\u200a3 - Rate");
        ParamIdTable.synthChannelTable.put(48, 61, "LFO\u200a3 - Waveform");
        ParamIdTable.synthChannelTable.put(49, 62, "LFO\u200a3 - Target");
        ParamIdTable.synthChannelTable.put(51, 63, "LFO\u200a3 - Depth");
        ParamIdTable.synthChannelTable.put(53, 64, "LFO\u200a3 - Sync ON/OFF");
        ParamIdTable.synthChannelTable.put(57, 65, "LFO\u200a3 - Keyboard Sync/Env");
        ParamIdTable.synthChannelTable.put(58, 66, "LFO\u200a3 - Invert ON/OFF");
        ParamIdTable.synthChannelTable.put(26, 67, "Mod Env\u200a1 - Attack");
        ParamIdTable.synthChannelTable.put(104, 73, "Mod Env\u200a1 - Attack Type");
        ParamIdTable.synthChannelTable.put(27, 68, "Mod Env\u200a1 - Decay");
        ParamIdTable.synthChannelTable.put(28, 69, "Mod Env\u200a1 - Target");
        ParamIdTable.synthChannelTable.put(29, 70, "Mod Env\u200a1 - Depth");
        ParamIdTable.synthChannelTable.put(108, 71, "Mod Env\u200a1 - Invert ON/OFF");
        ParamIdTable.synthChannelTable.put(109, 72, "Mod Env\u200a1 - AD/ADRepeat/AHD");
        ParamIdTable.synthChannelTable.put(60, 74, "Mod Env\u200a2 - Attack");
        ParamIdTable.synthChannelTable.put(61, 80, "Mod Env\u200a2 - Attack Type");
        ParamIdTable.synthChannelTable.put(77, 75, "Mod Env\u200a2 - Decay");
        ParamIdTable.synthChannelTable.put(66, 76, "Mod Env\u200a2 - Target");
        ParamIdTable.synthChannelTable.put(67, 77, "Mod Env\u200a2 - Depth");
        ParamIdTable.synthChannelTable.put(68, 78, "Mod Env\u200a2 - Invert ON/OFF");
        ParamIdTable.synthChannelTable.put(69, 79, "Mod Env\u200a2 - AD/ADRepeat/AHD");
        ParamIdTable.synthChannelTable.put(90, 81, "Mod Env\u200a3 - Attack");
        ParamIdTable.synthChannelTable.put(91, 87, "Mod Env\u200a3 - Attack Type");
        ParamIdTable.synthChannelTable.put(92, 82, "Mod Env\u200a3 - Decay");
        ParamIdTable.synthChannelTable.put(93, 83, "Mod Env\u200a3 - Target");
        ParamIdTable.synthChannelTable.put(94, 84, "Mod Env\u200a3 - Depth");
        ParamIdTable.synthChannelTable.put(95, 85, "Mod Env\u200a3 - Invert ON/OFF");
        ParamIdTable.synthChannelTable.put(117, 86, "Mod Env\u200a3 - AD/ADRepeat/AHD");
        ParamIdTable.synthChannelTable.put(30, 18, "OSC\u200a1 - Waveform");
        ParamIdTable.synthChannelTable.put(35, 19, "OSC\u200a1 - Sync/FM ON/OFF");
        ParamIdTable.synthChannelTable.put(79, 20, "OSC\u200a1 - Shape");
        ParamIdTable.synthChannelTable.put(115, 21, "OSC\u200a1 - FM Type");
        ParamIdTable.synthChannelTable.put(31, 22, "OSC\u200a2 - Waveform");
        ParamIdTable.synthChannelTable.put(103, 23, "OSC\u200a2 - Sync/FM ON/OFF");
        ParamIdTable.synthChannelTable.put(102, 24, "OSC\u200a2 - Shape");
        ParamIdTable.synthChannelTable.put(116, 25, "OSC\u200a2 - FM Type");
        ParamIdTable.synthChannelTable.put(78, 26, "OSC\u200a2 - Tune1");
        ParamIdTable.synthChannelTable.put(33, 27, "OSC\u200a2 - Tune2");
        ParamIdTable.synthChannelTable.put(34, 28, "OSC\u200a2 - Tune Mode");
        ParamIdTable.synthChannelTable.put(8, 29, "OSC Mod - OSC Mix 1/2");
        ParamIdTable.synthChannelTable.put(70, 30, "OSC Mod - Depth");
        ParamIdTable.synthChannelTable.put(105, 31, "OSC Mod - Type");
        ParamIdTable.synthChannelTable.put(106, 32, "OSC Mod - Noise ON/OFF");
        ParamIdTable.synthChannelTable.put(17, 33, "OSC Mod - Octave Shift");
        ParamIdTable.synthChannelTable.put(74, 1, "Filter\u200a1 - Cutoff Frequency");
        ParamIdTable.synthChannelTable.put(42, 2, "Filter\u200a1 - Resonance");
        ParamIdTable.synthChannelTable.put(44, 3, "Filter\u200a1 - Type");
        ParamIdTable.synthChannelTable.put(46, 4, "Filter\u200a1 - Keyboard Tracking ON/OFF");
        ParamIdTable.synthChannelTable.put(59, 6, "Filter\u200a1 Env - Attack");
        ParamIdTable.synthChannelTable.put(63, 11, "Filter\u200a1 Env - Attack Type");
        ParamIdTable.synthChannelTable.put(39, 7, "Filter\u200a1 Env - Decay");
        ParamIdTable.synthChannelTable.put(40, 8, "Filter\u200a1 Env - Sustain");
        ParamIdTable.synthChannelTable.put(41, 9, "Filter\u200a1 Env - Release");
        ParamIdTable.synthChannelTable.put(43, 5, "Filter\u200a1 Env - Depth");
        ParamIdTable.synthChannelTable.put(62, 10, "Filter\u200a1 Env - Invert ON/OFF");
        // Every entry in the Filter 2 section (96..107) is put with -1 as the first argument, as
        // are all the EQ and INS FX entries below.
        ParamIdTable.synthChannelTable.put(-1, 96, "Filter\u200a2 - Cutoff Frequency");
        ParamIdTable.synthChannelTable.put(-1, 97, "Filter\u200a2 - Resonance");
        ParamIdTable.synthChannelTable.put(-1, 98, "Filter\u200a2 - Type");
        ParamIdTable.synthChannelTable.put(-1, 99, "Filter\u200a2 - Keyboard Tracking ON/OFF");
        ParamIdTable.synthChannelTable.put(-1, 100, "Filter\u200a2 - Routing Serial/Parallel");
        ParamIdTable.synthChannelTable.put(-1, 102, "Filter\u200a2 Env - Attack");
        ParamIdTable.synthChannelTable.put(-1, 107, "Filter\u200a2 Env - Attack Type");
        ParamIdTable.synthChannelTable.put(-1, 103, "Filter\u200a2 Env - Decay");
        ParamIdTable.synthChannelTable.put(-1, 104, "Filter\u200a2 Env - Sustain");
        ParamIdTable.synthChannelTable.put(-1, 105, "Filter\u200a2 Env - Release");
        ParamIdTable.synthChannelTable.put(-1, 101, "Filter\u200a2 Env - Depth");
        ParamIdTable.synthChannelTable.put(-1, 106, "Filter\u200a2 Env - Invert ON/OFF");
        // Vibrato, unison, glide, chord memory and arpeggio use ids 34..45 and 93..95, several of
        // which the knob and switch lookups return. For example, synth knob 34 gives 39 (Vibrato -
        // Rate), and synth switch 36 gives 41 (Vibrato - ON/OFF).
        ParamIdTable.synthChannelTable.put(56, 41, "Vibrato - ON/OFF");
        ParamIdTable.synthChannelTable.put(54, 39, "Vibrato - Rate");
        ParamIdTable.synthChannelTable.put(55, 40, "Vibrato - Depth");
        ParamIdTable.synthChannelTable.put(83, 93, "Unison - Detune");
        ParamIdTable.synthChannelTable.put(80, 94, "Unison - Spread");
        ParamIdTable.synthChannelTable.put(88, 95, "Unison - Number of Voices");
        ParamIdTable.synthChannelTable.put(15, 44, "Mono ON/OFF");
        ParamIdTable.synthChannelTable.put(65, 42, "Glide - Mode");
        ParamIdTable.synthChannelTable.put(5, 43, "Glide - Rate");
        ParamIdTable.synthChannelTable.put(112, 45, "Chord Memory");
        ParamIdTable.synthChannelTable.put(47, 34, "Arpeggio - ON/OFF");
        ParamIdTable.synthChannelTable.put(50, 35, "Arpeggio - Rate");
        ParamIdTable.synthChannelTable.put(52, 36, "Arpeggio - Sync ON/OFF");
        ParamIdTable.synthChannelTable.put(110, 37, "Arpeggio - Mode");
        ParamIdTable.synthChannelTable.put(111, 38, "Arpeggio - Octaves");
        ParamIdTable.synthChannelTable.put(73, 13, "Amp Env - Attack");
        ParamIdTable.synthChannelTable.put(107, 17, "Amp Env - Attack Type");
        ParamIdTable.synthChannelTable.put(36, 14, "Amp Env - Decay");
        ParamIdTable.synthChannelTable.put(37, 15, "Amp Env - Sustain");
        ParamIdTable.synthChannelTable.put(72, 16, "Amp Env - Release");
        ParamIdTable.synthChannelTable.put(71, 12, "Amp Env - Level");
        // The channel entries match the sample table's set but use synth ids 88..92 for FX Send,
        // FX Input, Shuffle, Solo and Mute. From 111 onward the ids are the same as in the sample
        // table.
        ParamIdTable.synthChannelTable.put(10, 90, "Shuffle ON/OFF");
        ParamIdTable.synthChannelTable.put(118, 88, "Channel: FX Send");
        ParamIdTable.synthChannelTable.put(119, 89, "Channel: FX Input");
        ParamIdTable.synthChannelTable.put(11, 91, "Channel: Solo ON/OFF");
        ParamIdTable.synthChannelTable.put(12, 92, "Channel: Mute ON/OFF");
        ParamIdTable.synthChannelTable.put(113, 111, "Channel: Volume");
        ParamIdTable.synthChannelTable.put(114, 112, "Channel: Panorama");
        ParamIdTable.synthChannelTable.put(-1, 113, "Channel: Low EQ - ON/OFF");
        ParamIdTable.synthChannelTable.put(-1, 114, "Channel: Low EQ - Shelf/Peak");
        ParamIdTable.synthChannelTable.put(-1, 115, "Channel: Low EQ - Frequency");
        ParamIdTable.synthChannelTable.put(-1, 116, "Channel: Low EQ - Q");
        ParamIdTable.synthChannelTable.put(-1, 117, "Channel: Low EQ - Gain");
        ParamIdTable.synthChannelTable.put(-1, 118, "Channel: Mid EQ - ON/OFF");
        ParamIdTable.synthChannelTable.put(-1, 119, "Channel: Mid EQ - Frequency");
        ParamIdTable.synthChannelTable.put(-1, 120, "Channel: Mid EQ - Q");
        ParamIdTable.synthChannelTable.put(-1, 121, "Channel: Mid EQ - Gain");
        ParamIdTable.synthChannelTable.put(-1, 122, "Channel: High EQ - ON/OFF");
        ParamIdTable.synthChannelTable.put(-1, 123, "Channel: High EQ - Shelf/Peak");
        ParamIdTable.synthChannelTable.put(-1, 124, "Channel: High EQ - Frequency");
        ParamIdTable.synthChannelTable.put(-1, 125, "Channel: High EQ - Q");
        ParamIdTable.synthChannelTable.put(-1, 126, "Channel: High EQ - Gain");
        ParamIdTable.synthChannelTable.put(-1, 128, "Channel: EQ - Bypass ON/OFF");
        ParamIdTable.synthChannelTable.put(-1, 127, "Channel: EQ - Out");
        ParamIdTable.synthChannelTable.put(-1, 131, "Channel: INS FX1 - Param1");
        ParamIdTable.synthChannelTable.put(-1, 132, "Channel: INS FX1 - Param2");
        ParamIdTable.synthChannelTable.put(-1, 133, "Channel: INS FX1 - Param3");
        ParamIdTable.synthChannelTable.put(-1, 134, "Channel: INS FX1 - Param4");
        ParamIdTable.synthChannelTable.put(-1, 137, "Channel: INS FX1 - LFO ON/OFF");
        ParamIdTable.synthChannelTable.put(-1, 138, "Channel: INS FX1 - LFO Waveform");
        ParamIdTable.synthChannelTable.put(-1, 141, "Channel: INS FX1 - LFO Invert ON/OFF");
        ParamIdTable.synthChannelTable.put(-1, 136, "Channel: INS FX1 - Envelope Follower ON/OFF");
        ParamIdTable.synthChannelTable.put(-1, 135, "Channel: INS FX1 - Sync ON/OFF");
        ParamIdTable.synthChannelTable.put(-1, 139, "Channel: INS FX1 - Type");
        ParamIdTable.synthChannelTable.put(-1, 140, "Channel: INS FX1 - Bypass ON/OFF");
        ParamIdTable.synthChannelTable.put(-1, 151, "Channel: INS FX2 - Param1");
        ParamIdTable.synthChannelTable.put(-1, 152, "Channel: INS FX2 - Param2");
        ParamIdTable.synthChannelTable.put(-1, 153, "Channel: INS FX2 - Param3");
        ParamIdTable.synthChannelTable.put(-1, 154, "Channel: INS FX2 - Param4");
        ParamIdTable.synthChannelTable.put(-1, 157, "Channel: INS FX2 - LFO ON/OFF");
        ParamIdTable.synthChannelTable.put(-1, 158, "Channel: INS FX2 - LFO Waveform");
        ParamIdTable.synthChannelTable.put(-1, 161, "Channel: INS FX2 - LFO Invert ON/OFF");
        ParamIdTable.synthChannelTable.put(-1, 156, "Channel: INS FX2 - Envelope Follower ON/OFF");
        ParamIdTable.synthChannelTable.put(-1, 155, "Channel: INS FX2 - Sync ON/OFF");
        ParamIdTable.synthChannelTable.put(-1, 159, "Channel: INS FX2 - Type");
        ParamIdTable.synthChannelTable.put(-1, 160, "Channel: INS FX2 - Bypass ON/OFF");
        // Track pattern set ids 201 and 202 are added only with withTrackPatternSets. Neither
        // synth converter has a case for them, so both directions convert them as 0.
        if (withTrackPatternSets) {
            ParamIdTable.synthChannelTable.put(-1, 201, "Track Pattern Set: Pattern Slots A-01..D-16");
            ParamIdTable.synthChannelTable.put(-1, 202, "Track Pattern Set: Pattern Slots A-01..D-16");
        }
        ParamIdTable.synthChannelTable.compact();
    }

    /**
     * Rebuilds the tables from one set of flags, in the order sample, synth, global, performance,
     * drum notes. The sample table is rebuilt only when hasTracks is true and the synth table only
     * when hasVirtualTracks is true. Otherwise those two keep their previous contents, so
     * clearAllLists must run first to drop them when a flag turns off. hasLoop and hasMasterBypass
     * affect only buildGlobalTable.
     */
    public static void buildTables(final boolean hasTracks, final boolean hasVirtualTracks,
            final boolean usesPatternSet, final boolean usesTrackPatternSets, final boolean hasArpStutter,
            final boolean hasLoop, final boolean hasMasterBypass) {
        if (hasTracks) {
            buildSampleChannelTable(usesTrackPatternSets);
        }
        if (hasVirtualTracks) {
            buildSynthChannelTable(usesTrackPatternSets);
        }
        buildGlobalTable(hasTracks, hasVirtualTracks, usesPatternSet, usesTrackPatternSets, hasArpStutter,
                hasLoop, hasMasterBypass);
        buildPerformanceTable(hasTracks, hasVirtualTracks, usesPatternSet, usesTrackPatternSets, hasArpStutter);
        buildDrumNoteTable();
    }

    // Maps a value in [min, max] onto the 0..127 MIDI range.
    public static byte scaleToMidiByte(final byte value, final int min, final int max) {
        // Works in the opposite direction to scaleFromMidiByte and does no clamping. Value 50 on
        // 0..100 gives 50 * 1.27 + 0.5 = 64, value 100 gives 127.5, which truncates to 127, and
        // min gives 0. Adding 0.5 before truncation rounds half up for an in-range value. A value
        // above max exceeds 127, and the byte cast wraps it, so 101 on 0..100 yields -128.
        return (byte) (int) ((value - min) * (127.0F / (max - min)) + 0.5F);
    }

    // Maps a value in [min, max] onto the 14-bit 0..16383 MIDI range.
    public static short scaleToMidiShort(final short value, final int min, final int max) {
        // Uses the same formula with a 16383 full scale: value 50 on 0..100 gives 50 * 163.83 +
        // 0.5 = 8192. No clamping is done, and the short cast keeps a result correct only up to
        // 32767, about twice full scale.
        return (short) (int) ((value - min) * (16383.0F / (max - min)) + 0.5F);
    }

    /**
     * Scales over 0..1, so 0 gives 0.5, which truncates to MIDI 0, and 1 gives 127.5, which
     * truncates to 127. Other stored values are not reduced to 0 or 1 first: 2 gives 254.5, which
     * becomes 254 and wraps to -2 as a byte.
     */
    public static byte switchToMidiByte(final byte value) {
        return scaleToMidiByte(value, 0, 1);
    }

    /**
     * Maps master knob indexes 0..11 to globalTable ids for the continuous master controls. Index
     * 0 is panorama (53) and 1 is volume (52). Then come frequency, Q and gain for the low, mid
     * and high EQ bands (58..60, 62..64, 67..69), and index 11 is EQ Out (70). Any other index
     * returns -1.
     */
    public static int getMasterKnobParamId(final int param) {
        switch (param) {
        default:
            return -1;
        case 0:
            return 53;
        case 1:
            return 52;
        case 2:
            return 58;
        case 3:
            return 59;
        case 4:
            return 60;
        case 5:
            return 62;
        case 6:
            return 63;
        case 7:
            return 64;
        case 8:
            return 67;
        case 9:
            return 68;
        case 10:
            return 69;
        case 11:
            return 70;
        }
    }

    /**
     * Maps master switch indexes 0..7 to globalTable ids 54 (Bypass) and 55 (Pre/Post SUM FX), the
     * EQ band on/off ids 56, 61 and 65, the shelf/peak ids 57 and 66, and 76 (EQ Bypass).
     * fromMidiGlobalParam treats all eight as switches. Ids 54 and 55 are in globalTable only if
     * hasMasterBypass was true at build time.
     */
    public static int getMasterSwitchParamId(final int param) {
        switch (param) {
        default:
            return -1;
        case 0:
            return 54;
        case 1:
            return 55;
        case 2:
            return 56;
        case 3:
            return 61;
        case 4:
            return 65;
        case 5:
            return 57;
        case 6:
            return 66;
        case 7:
            return 76;
        }
    }

    // Maps a 14-bit MIDI value (clamped to 0..16383) onto [min, max], rounding half away from zero.
    public static short scaleFromMidiShort(int midiValue, final int min, final int max) {
        // 14-bit counterpart of scaleFromMidiByte: inputs are clamped to 0..16383 and scaled at
        // 16383 / (max - min) MIDI units per step. On 0..100, 8192 / 163.83 = 50.003, plus 0.5,
        // truncates to 50, and 16383 gives 100.
        if (midiValue > 16383) {
            midiValue = 16383;
        } else if (midiValue < 0) {
            midiValue = 0;
        }
        // The int cast truncates toward zero, so moving the value 0.5 away from zero first turns
        // the truncation into rounding on both sides of zero. Exactly 0 needs no adjustment.
        float scaled = midiValue / (16383.0F / (max - min)) + min;
        if (scaled > 0.0F) {
            scaled += 0.5F;
        } else if (scaled < 0.0F) {
            scaled -= 0.5F;
        }
        return (short) (int) scaled;
    }

    // Maps a MIDI value (clamped to 0..127) onto [min, max], rounding half away from zero.
    public static byte scaleFromMidiByte(int midiValue, final int min, final int max) {
        // Clamping first keeps the result inside [min, max] for any int input; for example, 200
        // reads as 127 and -3 as 0. The result must fit in a byte, and the fixed ranges in this
        // class fit, the widest being -120..120.
        if (midiValue > 127) {
            midiValue = 127;
        } else if (midiValue < 0) {
            midiValue = 0;
        }
        // 127 / (max - min) is the MIDI width of one unit, so dividing by it maps MIDI 0 to min
        // and 127 to max. On -100..100 a unit is 0.635 MIDI units wide. MIDI 64 gives 100.79 - 100
        // = 0.79, then 1.29, which truncates to 1; MIDI 63 gives -0.79, then -1.29, which
        // truncates to -1. If max equals min, the width is infinite and every input yields min.
        float scaled = midiValue / (127.0F / (max - min)) + min;
        if (scaled > 0.0F) {
            scaled += 0.5F;
        } else if (scaled < 0.0F) {
            scaled -= 0.5F;
        }
        return (byte) (int) scaled;
    }
}
