/*
 * Reads and writes the binary song, project, preset and voice-settings files. Each file reader
 * takes a four-character root tag and a little-endian version short, refuses versions above 50,
 * and may consume an embedded sample block. It then walks fixed chunk sections (song flags,
 * tracks, parts, send and master effects, output), upgrading values from older versions as it
 * goes. Writers emit the same sections in the same order with version 50, so each writer and its
 * reader must change together. Entries beyond the in-memory slot arrays are read into one reused
 * spare object and dropped, which keeps the stream aligned. Sample loading runs in two passes over
 * a reopened stream that share a SampleIdHolder: while it is open, ids are only collected, and
 * after close they are loaded with progress sent to the ValueListener.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Holds only static methods. All state lives in the objects passed in, plus the shared SamplePool,
 * ServiceHolder.session and SampleLibrary.
 */
public abstract class SongFileIo {
    /**
     * Reads the layout that writeSongLegacy writes: root tag, version, optional sample block, the
     * ten include flags, the four per-track flag arrays, then the track, part, send, master and
     * output sections. Files of version 15 or lower go through readSampleData and
     * createSongFromData instead. loadSong calls it twice with the same SampleIdHolder. The stream
     * is closed in finally on every path, so the caller must reopen it between passes.
     */
    public static Mixer loadSongFromReader(ResettableInputStream input, String songDir, String fileTitle, ValueListener loadListener, SampleIdHolder loadThrowables) {
        try {
            int i3;
            // The root tag is four single-byte reads turned into chars; a stream that ends early
            // yields chars from -1 and fails the tag checks.
            String rootChunk = "" + ((char) input.read()) + ((char) input.read()) + ((char) input.read()) + ((char) input.read());
            if ("".equals(rootChunk)) {
                i3 = 0;
            } else if ("".equals(rootChunk)) {
                i3 = 1;
            } else {
                throw new RuntimeException("ERROR: Corrupt File Header, unsupported root chunk:".concat(rootChunk));
            }
            // The version is a little-endian short. Anything above 50, the number every writer
            // here stamps, is refused before any content is read.
            short shortValue = readShort(input);
            if (shortValue > 50) {
                throw new VersionTooNewException("The file you're trying to load is from a newer version of the application! Please update the application to the latest version.");
            }
            // Only the root-tag branch that sets i3 to 1 has an embedded sample block, and it must
            // be consumed before the song sections.
            if (i3 != 0) {
                loadSampleChunks(input, songDir, loadListener, loadThrowables);
            }
            // Versions up to 15 use the sample-table layout. The early return means none of the
            // later sections are read from those files.
            if (shortValue <= 15) {
                return createSongFromData(readSampleData(input), loadListener, loadThrowables);
            }
            Mixer song = new Mixer(AppLimits.MAX_TRACKS, AppLimits.MAX_PARTS, 0, 0);
            BaseToggleState songLoadListener = new BaseToggleState();
            // The include flags are stored from version 18. Flags added later are derived for
            // older files. For example, a version 20 file with includeTracks true and
            // includeTrackEffects false gets includeTrackStates and includeTrackMixer true, and
            // both name flags false. Before 18 every flag is true.
            if (shortValue >= 18) {
                songLoadListener.includeTracks = readBoolean(input);
                songLoadListener.includeTrackEffects = readBoolean(input);
                if (shortValue >= 21) {
                    songLoadListener.includeTrackStates = readBoolean(input);
                } else {
                    songLoadListener.includeTrackStates = songLoadListener.includeTrackEffects || songLoadListener.includeTracks;
                }
                if (shortValue >= 37) {
                    songLoadListener.includeTrackNames = readBoolean(input);
                } else {
                    songLoadListener.includeTrackNames = false;
                }
                if (shortValue >= 22) {
                    songLoadListener.includeTrackMixer = readBoolean(input);
                } else {
                    songLoadListener.includeTrackMixer = songLoadListener.includeTrackEffects || songLoadListener.includeTracks;
                }
                songLoadListener.includeParts = readBoolean(input);
                if (shortValue >= 21) {
                    songLoadListener.includePartStates = readBoolean(input);
                } else {
                    songLoadListener.includePartStates = songLoadListener.includeParts;
                }
                if (shortValue >= 37) {
                    songLoadListener.includePartNames = readBoolean(input);
                } else {
                    songLoadListener.includePartNames = false;
                }
                songLoadListener.includeSendEffects = readBoolean(input);
                songLoadListener.includeMasterEffects = readBoolean(input);
            } else {
                songLoadListener.includeTracks = true;
                songLoadListener.includeTrackEffects = true;
                songLoadListener.includeTrackStates = true;
                songLoadListener.includeTrackNames = true;
                songLoadListener.includeTrackMixer = true;
                songLoadListener.includeParts = true;
                songLoadListener.includePartStates = true;
                songLoadListener.includePartNames = true;
                songLoadListener.includeSendEffects = true;
                songLoadListener.includeMasterEffects = true;
            }
            song.listener = songLoadListener;
            // Before version 22 the four flag arrays are not stored and are cleared. The link
            // array's length bounds the loop, so the other three arrays must be at least that
            // long.
            boolean[] zArr = song.linkFlags;
            if (shortValue >= 22) {
                readBooleanArray(input, zArr);
                readBooleanArray(input, song.muteFlags);
                readBooleanArray(input, song.soloFlags);
                readBooleanArray(input, song.armFlags);
            } else {
                int length = zArr.length;
                for (int i4 = 0; i4 < length; i4++) {
                    song.linkFlags[i4] = false;
                    song.muteFlags[i4] = false;
                    song.soloFlags[i4] = false;
                    song.armFlags[i4] = false;
                }
            }
            // The four all-track toggles exist from version 40; older files get false for each.
            if (shortValue >= 40) {
                song.linkAll = readBoolean(input);
                song.muteAll = readBoolean(input);
                song.soloAll = readBoolean(input);
                song.armAll = readBoolean(input);
            } else {
                song.linkAll = false;
                song.muteAll = false;
                song.soloAll = false;
                song.armAll = false;
            }
            readChunkTag(input, "");
            // readWaveHeader resets the session's base and alt bytes to their init defaults and
            // then overlays as many stored bytes as fit.
            readWaveHeader(input, song.session);

            int length2 = song.tracks.length;
            // The track count is one byte. Slots it does not cover are given defaults after the
            // loop.
            int i2 = (byte) input.read();
            int i5 = 0;
            Entity noteTrack = null;
            // Entries beyond the available slots are read into a spare track and discarded
            while (i5 < i2) {
                Entity savedTrack;
                boolean z;
                // For an in-range index, noteTrack switches to the slot and the spare is parked in
                // savedTrack; the assignment at the end of the loop restores it, so the spare
                // survives. Trace with two slots and four stored tracks: indices 0 and 1 fill the
                // slots, index 2 creates the spare, and index 3 reuses it.
                if (i5 < length2) {
                    Entity slotTrack = song.tracks[i5];
                    savedTrack = noteTrack;
                    noteTrack = slotTrack;
                    z = true;
                } else {
                    if (noteTrack == null) {
                        noteTrack = new Entity(8, 16, null, null);
                    }
                    // With z false, readTrackHeader does not apply the sample to the spare, so
                    // overflow entries never touch the SampleIdHolder.
                    z = false;
                    savedTrack = noteTrack;
                }
                readChunkTag(input, "ATRK");
                // The active flag is stored from version 21; older tracks start inactive.
                if (shortValue < 21) {
                    noteTrack.active = false;
                } else {
                    noteTrack.active = readBoolean(input);
                }
                try {
                    // TrackLoadException comes from applyTrackPatch. Samples already attached to
                    // the song are released before it propagates.
                    readTrackHeader(input, noteTrack, z, loadListener, loadThrowables);
                } catch (TrackLoadException e) {
                    song.releaseSamples();
                    throw e;
                }
                readOptionalNameVersioned(input, noteTrack, shortValue);
                readWaveHeader(input, noteTrack);
                // Upgrade steps run after the header so they patch the freshly read bytes. Before
                // 18, base byte 27 is forced to 95; before 19, base byte 0 is rescaled through
                // convertVolume.
                if (shortValue < 18) {
                    noteTrack.baseBytes[27] = 95;
                }
                if (shortValue < 19) {
                    byte[] baseBytes = noteTrack.baseBytes;
                    baseBytes[0] = convertVolume(baseBytes[0]);
                }
                // Before 28, alt byte 11 is derived from alt byte 9 and byte 9 is then shifted
                // down. A stored 2 gives byte 11 = 1 and byte 9 = 1; a stored 3 gives 0 and 2. The
                // order matters because downgradeByte changes the value mapByteFlag reads.
                if (shortValue < 28) {
                    byte[] altBytes = noteTrack.altBytes;
                    altBytes[11] = mapByteFlag(altBytes[9]);
                    byte[] altBytes2 = noteTrack.altBytes;
                    altBytes2[9] = downgradeByte(altBytes2[9]);
                }
                // Insert effects are stored from version 30. Older files reset every insert slot
                // to default base and alt bytes.
                if (shortValue < 30) {
                    int length6 = noteTrack.tracks.length;
                    for (int i12 = 0; i12 < length6; i12++) {
                        ParamEffect effectSignal2 = noteTrack.tracks[i12];
                        effectSignal2.initBaseData();
                        effectSignal2.initAltData();
                    }
                } else {
                    int length5 = noteTrack.tracks.length;
                    // Overflow insert effects all go into one spare ParameterSequencer. Each still
                    // has its IETR tag and body consumed.
                    byte i6 = (byte) input.read();
                    ParameterSequencer effectSignal = null;
                    for (int i11 = 0; i11 < i6; i11++) {
                        ParamEffect filterProcessor;
                        if (i11 < length5) {
                            filterProcessor = noteTrack.tracks[i11];
                        } else {
                            if (effectSignal == null) {
                                effectSignal = new ParameterSequencer(8, 16, 2, null);
                            }
                            filterProcessor = effectSignal;
                        }
                        readChunkTag(input, "IETR");
                        // Kind 2 selects the part-template processor as the fallback provider in
                        // readEffect when the effect has no host.
                        readEffect(input, filterProcessor, 2, shortValue);
                    }
                }
                i5++;
                noteTrack = savedTrack;
            }
            // Tracks missing from the file get the getRimshotSample fallback, default bytes,
            // inactive state and default insert effects. In the first pass, applyTrackPatch only
            // records that sample's id.
            if (i2 < length2) {
                for (; i2 < length2; i2++) {
                    try {
                        SampleEntry sourceProfile2 = SampleLibrary.getRimshotSample();
                        Entity noteTrack2 = song.tracks[i2];
                        applyTrackPatch(sourceProfile2, noteTrack2, loadListener, loadThrowables);
                        noteTrack2.initBaseData();
                        noteTrack2.initAltData();
                        noteTrack2.active = false;
                        int length7 = noteTrack2.tracks.length;
                        for (int i13 = 0; i13 < length7; i13++) {
                            ParamEffect effectSignal3 = noteTrack2.tracks[i13];
                            effectSignal3.initBaseData();
                            effectSignal3.initAltData();
                        }
                    } catch (TrackLoadException e2) {
                        song.releaseSamples();
                        throw e2;
                    }
                }
            }

            // Parts use the same slot/spare swap as tracks. instrumentInRange decides whether
            // readEnvelopeGroups may record or load samples.
            int length8 = song.midiTracks.length;
            int i = (byte) input.read();
            PlayerPart playerPart = null;
            int i14 = 0;
            while (i14 < i) {
                PlayerPart savedPart;
                boolean instrumentInRange;
                if (i14 < length8) {
                    PlayerPart slotPart = song.midiTracks[i14];
                    savedPart = playerPart;
                    playerPart = slotPart;
                    instrumentInRange = true;
                } else {
                    if (playerPart == null) {
                        playerPart = new PlayerPart(8, 16, null, null);
                    }
                    savedPart = playerPart;
                    instrumentInRange = false;
                }
                readChunkTag(input, "");
                if (shortValue < 21) {
                    playerPart.active = false;
                } else {
                    playerPart.active = readBoolean(input);
                }
                // The part's own name is a short length followed by that many bytes, read through
                // readString.
                playerPart.customName = readString(input, readShort(input));
                // Sample groups exist from version 25; older parts keep the groups they already
                // had.
                if (shortValue >= 25) {
                    try {
                        readEnvelopeGroups(input, playerPart, instrumentInRange, shortValue, loadListener, loadThrowables);
                    } catch (TrackLoadException e3) {
                        song.releaseSamples();
                        throw e3;
                    }
                }
                readOptionalNameVersioned(input, playerPart, shortValue);
                // Both include arguments are true here, so readInstrumentFlags never sets base
                // bytes 1 and 3 or alt byte 0 to -2 for song parts.
                readInstrumentFlags(input, playerPart, true, true, shortValue);
                if (shortValue < 30) {
                    int length11 = playerPart.tracks.length;
                    for (int i22 = 0; i22 < length11; i22++) {
                        ParamEffect effectSignal5 = playerPart.tracks[i22];
                        effectSignal5.initBaseData();
                        effectSignal5.initAltData();
                    }
                } else {
                    int length10 = playerPart.tracks.length;
                    byte readByte = (byte) input.read();
                    ParameterSequencer effect1 = null;
                    for (int b10 = 0; b10 < readByte; b10++) {
                        ParamEffect effectSignal4;
                        if (b10 < length10) {
                            effectSignal4 = playerPart.tracks[b10];
                        } else {
                            if (effect1 == null) {
                                effect1 = new ParameterSequencer(8, 16, 2, null);
                            }
                            effectSignal4 = effect1;
                        }
                        readChunkTag(input, "IETR");
                        readEffect(input, effectSignal4, 2, shortValue);
                    }
                }
                i14++;
                playerPart = savedPart;
            }
            // Parts missing from the file are reset to defaults and made inactive. No sample is
            // assigned, unlike missing tracks.
            if (i < length8) {
                while (i < length8) {
                    PlayerPart playerPart2 = song.midiTracks[i];
                    playerPart2.initBaseData();
                    playerPart2.initAltData();
                    playerPart2.active = false;
                    int length12 = playerPart2.tracks.length;
                    for (int i23 = 0; i23 < length12; i23++) {
                        ParamEffect effectSignal6 = playerPart2.tracks[i23];
                        effectSignal6.initBaseData();
                        effectSignal6.initAltData();
                    }
                    i++;
                }
            }

            // Send effects use kind 0, and their overflow entries use a spare created with kind 0.
            int length13 = song.sendTracks.length;
            byte b11 = (byte) input.read();
            ParameterSequencer effectSignal7 = null;
            for (int b12 = 0; b12 < b11; b12++) {
                ParameterSequencer filterProcessor2;
                if (b12 < length13) {
                    filterProcessor2 = song.sendTracks[b12];
                } else {
                    if (effectSignal7 == null) {
                        effectSignal7 = new ParameterSequencer(8, 16, 0, null);
                    }
                    filterProcessor2 = effectSignal7;
                }
                readChunkTag(input, "ETRK");
                readEffect(input, filterProcessor2, 0, shortValue);
            }
            // Before version 17 there is a single master effect. One byte is skipped at the
            // position where newer versions store the count, the effect fills returnTracks[0], and
            // returnTracks[1] becomes the 2-band equalizer with fixed primary parameters and
            // default alt bytes.
            if (shortValue < 17) {
                input.read();
                readChunkTag(input, "");
                readEffect(input, song.returnTracks[0], 1, shortValue);
                ParamEffect effectSignal9 = song.returnTracks[1];
                effectSignal9.index = effectSignal9.host.findEffectIndex("Equalizer (2-Band)");
                song.returnTracks[1].setPrimaryParams(50, 50, true, 0, 100);
                song.returnTracks[1].initAltData();
            } else {
                int length14 = song.returnTracks.length;
                byte b13 = (byte) input.read();
                ParameterSequencer effectSignal10 = null;
                for (int b14 = 0; b14 < b13; b14++) {
                    ParameterSequencer effectSignal11;
                    if (b14 < length14) {
                        effectSignal11 = song.returnTracks[b14];
                    } else {
                        if (effectSignal10 == null) {
                            effectSignal10 = new ParameterSequencer(8, 16, 1, null);
                        }
                        effectSignal11 = effectSignal10;
                    }
                    readChunkTag(input, "");
                    readEffect(input, effectSignal11, 1, shortValue);
                }
            }
            readChunkTag(input, "");
            readWaveHeader(input, song.output);
            // Drops the pending sample cache that loadSampleChunks started. It is also reached
            // when the file had no sample block.
            SamplePool.clearPendingCache();
            return song;
        } catch (IOException e5) {
            // wrapIoException throws by itself; the throw keyword here only lets the method end
            // without a return.
            throw wrapIoException(e5);
        } finally {
            // The stream is closed after success and failure alike, and close errors are ignored.
            try {
                input.close();
            } catch (IOException e6) {
            }
        }
    }

    /**
     * Reads exactly iSize single bytes and decodes them with the platform default charset. A zero
     * size gives an empty string; at end of stream each missing byte becomes (byte) -1.
     */
    public static String readString(DataInputStream input, int iSize) throws IOException {
        byte[] bArr = new byte[iSize];
        for (int i = 0; i < iSize; i++) {
            bArr[i] = (byte) input.read();
        }
        return new String(bArr);
    }

    // First pass collects the samples that need loading, second pass loads the preset
    public static DataBundle loadPreset(ResettableInputStream audioInputStream, String filePath, boolean withSamples, boolean withEnvelope, ValueListener loadListener) {
        // The holder starts open, so the first readPreset only collects ids of samples that
        // SamplePool has not loaded.
        SampleIdHolder th = new SampleIdHolder();
        readPreset(audioInputStream, filePath, withSamples, withEnvelope, loadListener, th);
        // The listener receives the total number of samples to load only when commitRemovals
        // reports true and a listener exists.
        if (th.commitRemovals() && loadListener != null) {
            loadListener.onProgress(th.getSampleIdCount());
        }
        th.close();
        // readPreset closed the stream in its finally block, so it is reopened before the loading
        // pass. The second pass's result is the one returned.
        audioInputStream.reopen();
        return readPreset(audioInputStream, filePath, withSamples, withEnvelope, loadListener, th);
    }

    /**
     * Reads a preset written by writePreset: one part with its sample groups, instrument data and
     * insert effects. When withSamples is set and the version is at least 14, it also reads
     * session bytes, send and master effects and a final parameter set. loadPreset calls it once
     * per pass, and the stream is always closed on exit.
     */
    public static DataBundle readPreset(ResettableInputStream audioInputStream, String songDir, boolean withSamples, boolean withEnvelope, ValueListener loadListener, SampleIdHolder th) {
        try {
            int i3;
            String rootChunk = "" + ((char) audioInputStream.read()) + ((char) audioInputStream.read()) + ((char) audioInputStream.read()) + ((char) audioInputStream.read());
            if ("".equals(rootChunk)) {
                i3 = 0;
            } else if ("GSYP".equals(rootChunk)) {
                i3 = 1;
            } else {
                throw new RuntimeException("ERROR: Corrupt File Header, unsupported root chunk:".concat(rootChunk));
            }
            short s = readShort(audioInputStream);
            if (s > 50) {
                throw new VersionTooNewException("The file you're trying to load is from a newer version of the application! Please update the application to the latest version.");
            }
            // Only the GSYP root branch carries an embedded sample block; writePreset writes that
            // tag when it embeds samples.
            if (i3 != 0) {
                loadSampleChunks(audioInputStream, songDir, loadListener, th);
            }
            DataBundle presetData = new DataBundle();
            // The part is a new object and is passed as in range, so every group entry takes part
            // in sample recording or loading.
            PlayerPart playerPart = new PlayerPart(8, 16, null, null);
            readChunkTag(audioInputStream, "");
            if (s >= 25) {
                try {
                    // On a sample failure, the partly built part runs prepare before the exception
                    // is rethrown.
                    readEnvelopeGroups(audioInputStream, playerPart, true, s, loadListener, th);
                } catch (TrackLoadException e2) {
                    playerPart.prepare();
                    throw e2;
                }
            }
            // withSamples and withEnvelope pass through. When either is false, readInstrumentFlags
            // overwrites selected base and alt bytes with -2 after reading them.
            readInstrumentFlags(audioInputStream, playerPart, withSamples, withEnvelope, s);

            if (s < 30) {
                int length3 = playerPart.tracks.length;
                for (int i4 = 0; i4 < length3; i4++) {
                    ParamEffect effectSignal2 = playerPart.tracks[i4];
                    effectSignal2.initBaseData();
                    effectSignal2.initAltData();
                }
            } else {
                int length2 = playerPart.tracks.length;
                byte b = (byte) audioInputStream.read();
                ParameterSequencer spareEffect = null;
                for (int b2 = 0; b2 < b; b2++) {
                    ParamEffect effectSignal;
                    if (b2 < length2) {
                        effectSignal = playerPart.tracks[b2];
                    } else {
                        if (spareEffect == null) {
                            spareEffect = new ParameterSequencer(8, 16, 2, null);
                        }
                        effectSignal = spareEffect;
                    }
                    readChunkTag(audioInputStream, "IETR");
                    readEffect(audioInputStream, effectSignal, 2, s);
                }
            }

            presetData.header = playerPart;
            // The mixer part is read only when requested and present in the file. Otherwise it
            // stays unread, and the method returns without reading further.
            if (withSamples && s >= 14) {
                readChunkTag(audioInputStream, "");
                MixerSettings bundleSignal = new MixerSettings(8, 16, null);
                readWaveHeader(audioInputStream, bundleSignal);
                presetData.session = bundleSignal;
                // Send slots are sized by the session's current send count, not by the stored
                // count. Stored entries past that count go into one spare and are dropped.
                int N = ServiceHolder.session.getSendEffectCount();
                ParamEffect[] effectSignalArr = new ParamEffect[N];
                byte b3 = (byte) audioInputStream.read();
                ParameterSequencer effectSignal3 = null;
                for (int b4 = 0; b4 < b3; b4++) {
                    ParameterSequencer effectSignal4;
                    if (b4 < N) {
                        effectSignal4 = new ParameterSequencer(8, 16, 0, null);
                        effectSignalArr[b4] = effectSignal4;
                    } else {
                        if (effectSignal3 == null) {
                            effectSignal3 = new ParameterSequencer(8, 16, 0, null);
                        }
                        effectSignal4 = effectSignal3;
                    }
                    readChunkTag(audioInputStream, "ETRK");
                    readEffect(audioInputStream, effectSignal4, 0, s);
                }
                presetData.inputs = effectSignalArr;
                // Before version 17 the file holds one master effect after a skipped byte. A
                // 2-band equalizer with fixed parameters fills the second slot, so the session's
                // master effect count must be at least two.
                if (s < 17) {
                    audioInputStream.read();
                    readChunkTag(audioInputStream, "");
                    ParameterSequencer effectSignal5 = new ParameterSequencer(8, 16, 1, null);
                    readEffect(audioInputStream, effectSignal5, 1, s);
                    ParameterSequencer[] effectSignalArr2 = new ParameterSequencer[ServiceHolder.session.getMasterEffectCount()];
                    presetData.outputs = effectSignalArr2;
                    effectSignalArr2[0] = effectSignal5;
                    ParamEffect effectSignal6 = new ParameterSequencer(8, 16, 1, null);
                    effectSignal6.index = ServiceHolder.session.getMasterEffectProvider(1).findEffectIndex("Equalizer (2-Band)");
                    effectSignal6.setPrimaryParams(50, 50, true, 0, 100);
                    effectSignal6.initAltData();
                    presetData.outputs[1] = effectSignal6;
                } else {
                    int O = ServiceHolder.session.getMasterEffectCount();
                    ParameterSequencer[] effectSignalArr3 = new ParameterSequencer[O];
                    byte b5 = (byte) audioInputStream.read();
                    ParameterSequencer parameterSequencer = null;
                    for (int b6 = 0; b6 < b5; b6++) {
                        ParameterSequencer effectSignal1;
                        if (b6 < O) {
                            effectSignal1 = new ParameterSequencer(8, 16, 1, null);
                            effectSignalArr3[b6] = effectSignal1;
                        } else {
                            if (parameterSequencer == null) {
                                parameterSequencer = new ParameterSequencer(8, 16, 1, null);
                            }
                            effectSignal1 = parameterSequencer;
                        }
                        readChunkTag(audioInputStream, "");
                        readEffect(audioInputStream, effectSignal1, 1, s);
                    }
                    presetData.outputs = effectSignalArr3;
                }
                readChunkTag(audioInputStream, "");
                ParameterSet bundleTrack = new ParameterSet(8, 16, true, ServiceHolder.session);
                readWaveHeader(audioInputStream, bundleTrack);
                presetData.state = bundleTrack;
            } else {
                // Without the mixer part, inputs is an array of nulls sized to the session's send
                // count; outputs, session and state are not assigned here.
                int N2 = ServiceHolder.session.getSendEffectCount();
                ParameterSequencer[] effectSignalArr4 = new ParameterSequencer[N2];
                for (int i2 = 0; i2 < N2; i2++) {
                    effectSignalArr4[i2] = null;
                }
                presetData.inputs = effectSignalArr4;
            }
            SamplePool.clearPendingCache();
            return presetData;
        } catch (IOException e5) {
            throw wrapIoException(e5);
        } finally {
            try {
                audioInputStream.close();
            } catch (IOException e) {
            }
        }
    }

    /**
     * Reads a part's base and alt bytes, its index map and its sample table, upgrading older
     * layouts first. z false sets base byte 3 and alt byte 0 to -2, and z2 false sets base byte 1
     * to -2, after the stored values were read. Both song readers and readPreset use it.
     * writeInstrumentData writes this layout.
     */
    public static void readInstrumentFlags(DataInputStream dataInputStream, NoteGridEditor parameterBuffer, boolean z, boolean z2, short s) throws IOException {
        readWaveHeader(dataInputStream, parameterBuffer);
        // Up to version 23, three alt bytes go through remapChunkByte; a stored 15 becomes 19.
        if (s <= 23) {
            remapChunkByte(parameterBuffer, 19);
            remapChunkByte(parameterBuffer, 23);
            remapChunkByte(parameterBuffer, 49);
        }
        // Before 33, alt byte 57 becomes -1 unless alt byte 56 was 1. Then alt byte 56 is cleared
        // and base byte 0 set to 100. The check has to read byte 56 before it is cleared.
        if (s < 33) {
            byte[] bArr = parameterBuffer.altBytes;
            if (bArr[56] != 1) {
                bArr[57] = -1;
            }
            bArr[56] = 0;
            parameterBuffer.baseBytes[0] = 100;
        }
        if (!z) {
            parameterBuffer.baseBytes[3] = -2;
            parameterBuffer.altBytes[0] = -2;
        }
        if (!z2) {
            parameterBuffer.baseBytes[1] = -2;
        }
        // The index map is one count byte followed by that many little-endian ints.
        byte readByte = (byte) dataInputStream.read();
        int[] iArr = new int[readByte];
        for (int i = 0; i < readByte; i++) {
            iArr[i] = readInt(dataInputStream);
        }
        parameterBuffer.indexMap = iArr;
        // Before 27 no table is stored, so a copy of AudioSource's default table is used and
        // nothing more is read.
        if (s < 27) {
            parameterBuffer.settings2 = AudioSource.createTableCopy();
            return;
        }
        // Table entries are key/value int pairs. put receives the key first because Java evaluates
        // arguments left to right.
        byte readByte2 = (byte) dataInputStream.read();
        SparseIntArray2 loadSampleTable = AudioSource.createTable();
        for (int i2 = 0; i2 < readByte2; i2++) {
            loadSampleTable.put(readInt(dataInputStream), readInt(dataInputStream));
        }
        parameterBuffer.settings2 = loadSampleTable;
    }

    /**
     * Reads a part's sample groups: a short group count, then per group a short entry count and
     * entries of sample name, envelope bytes and two floats. Each entry is added to group i
     * through addEvent. z and the holder's open state decide whether the sample is only recorded,
     * loaded, or left alone. writeInstrumentGroups writes the same fields in the same order.
     */
    public static void readEnvelopeGroups(DataInputStream dataInputStream, NoteGridEditor parameterBuffer, boolean z, short s, ValueListener loadListener, SampleIdHolder th) throws IOException {
        ObjectArrayList[] objectArrayListArr = parameterBuffer.buffers;
        int length = objectArrayListArr.length;
        int readShort = readShort(dataInputStream);
        for (int i = 0; i < readShort; i++) {
            short readShort2 = readShort(dataInputStream);
            for (int s2 = 0; s2 < readShort2; s2++) {
                String readString = readString(dataInputStream, readShort(dataInputStream));
                boolean keepEnvelopeSkipped = true;
                SampleEntry sourceProfile;
                boolean skipEnvelope;
                try {
                    // A name that SampleLibrary cannot load falls back to getRimshotSample and
                    // marks the stored envelope as not to be applied.
                    sourceProfile = SampleLibrary.loadSample(readString);
                    skipEnvelope = false;
                } catch (RuntimeException e) {
                    sourceProfile = SampleLibrary.getRimshotSample();
                    skipEnvelope = true;
                }
                ViewStateHolder addEvent = parameterBuffer.addEvent(i);
                addEvent.activeSource = sourceProfile;
                // When z is false (an out-of-range part), samples are neither recorded nor loaded,
                // and the floats below are not applied.
                if (z) {
                    // First pass: the id is recorded if SamplePool has not loaded it, and nothing
                    // is loaded.
                    if (th.isOpen()) {
                        if (!SamplePool.isLoaded(sourceProfile.sampleId)) {
                            th.addSampleId(sourceProfile.sampleId);
                        }
                    } else {
                        // Second pass: replaceSource attaches the sample. When the source's
                        // selected flag is set, the stored envelope is skipped; otherwise the
                        // earlier fallback decision stands.
                        try {
                            addEvent.replaceSource(sourceProfile);
                            if (!sourceProfile.selected) {
                                keepEnvelopeSkipped = skipEnvelope;
                            }
                            // An id recorded in the first pass is removed once loaded, and each
                            // removal ticks onComplete. This matches the total sent through
                            // onProgress.
                            if (th.hasSampleId(sourceProfile.sampleId)) {
                                th.removeSampleId(sourceProfile.sampleId);
                                if (loadListener != null) {
                                    loadListener.onComplete();
                                }
                            }
                        } catch (RuntimeException e2) {
                            // Any RuntimeException becomes a TrackLoadException, so song callers
                            // can release the samples loaded so far.
                            throw new TrackLoadException(e2.getMessage(), e2);
                        }
                        skipEnvelope = keepEnvelopeSkipped;
                    }
                }
                EnvelopeSettings envelope = addEvent.state;
                if (skipEnvelope) {
                    // The stored envelope belongs to a sample that could not be used, so it is only consumed
                    dataInputStream.readByte();
                    dataInputStream.readByte();
                    dataInputStream.readByte();
                    // A fourth leading byte exists from version 26.
                    if (s >= 26) {
                        dataInputStream.readByte();
                    }
                    // Even on the skip path, pitch offset, both levels and the level scale are
                    // still taken from the file.
                    envelope.pitchOffset = dataInputStream.readByte();
                    envelope.maxLevel = dataInputStream.readByte();
                    envelope.minLevel = dataInputStream.readByte();
                    envelope.levelScale = dataInputStream.readByte();
                    dataInputStream.readByte();
                    readFloat(dataInputStream);
                    readFloat(dataInputStream);
                    dataInputStream.readByte();
                } else {
                    // Both readByte calls are evaluated left to right, which matches the write
                    // order of the two leading bytes in writeInstrumentGroups.
                    envelope.setDecayAndRelease(dataInputStream.readByte(), dataInputStream.readByte());
                    envelope.setVelocityOffset(dataInputStream.readByte());
                    if (s >= 26) {
                        envelope.setSustainRate(dataInputStream.readByte());
                    } else {
                        // Files before 26 have no sustain byte, so 0 is used.
                        envelope.setSustainRate((byte) 0);
                    }
                    envelope.pitchOffset = dataInputStream.readByte();
                    envelope.maxLevel = dataInputStream.readByte();
                    envelope.minLevel = dataInputStream.readByte();
                    envelope.levelScale = dataInputStream.readByte();
                    envelope.loopStart = dataInputStream.readByte();
                    // The two floats are applied only when the sample was loaded in the second
                    // pass. Otherwise they are read and discarded to keep the stream aligned.
                    if (z && !th.isOpen()) {
                        envelope.setStartValue(readFloat(dataInputStream));
                        envelope.setEndValue(readFloat(dataInputStream));
                    } else {
                        readFloat(dataInputStream);
                        readFloat(dataInputStream);
                    }
                    envelope.loopMode = dataInputStream.readByte();
                }
            }
        }
        // Groups the file does not mention get fresh empty buffers, replacing whatever they held
        // before.
        if (readShort < length) {
            while (readShort < length) {
                objectArrayListArr[readShort] = NoteGridEditor.newBuffer();
                readShort++;
            }
        }
    }

    /**
     * Shifts values 13 to 18 in one alt byte up by four and leaves other values unchanged. Each
     * value moves only once, so 13 becomes 17 and is not moved again.
     */
    public static void remapChunkByte(NoteGridEditor parameterBuffer, int index) {
        byte[] bArr = parameterBuffer.altBytes;
        switch (bArr[index]) {
            case 13:
                bArr[index] = 17;
                return;
            case 14:
                bArr[index] = 18;
                return;
            case 15:
                bArr[index] = 19;
                return;
            case 16:
                bArr[index] = 20;
                return;
            case 17:
                bArr[index] = 21;
                return;
            case 18:
                bArr[index] = 22;
                return;
            default:
                return;
        }
    }

    /**
     * Delegates to SampleLoader.skipFully to pass over j bytes of embedded audio.
     */
    public static void skipFully(DataInputStream dataInputStream, long j) throws IOException {
        SampleLoader.skipFully(dataInputStream, j);
    }

    /**
     * Values of 2 or more drop by one and lower values stay: 3 becomes 2, and 1 stays 1. In
     * version upgrades it runs after mapByteFlag has read the same byte.
     */
    public final static byte downgradeByte(byte b) {
        return b >= 2 ? (byte) (b - 1) : b;
    }

    /**
     * Returns 1 only for an input of 2, and 0 for any other value.
     */
    public final static byte mapByteFlag(byte b) {
        return b == 2 ? (byte) 1 : (byte) 0;
    }

    /**
     * Rescales an old volume byte: g = byteToGain(b), result = round(100 × (g / 125 × 1.25)^2.5).
     * If byteToGain returned 100, the base is 1.0 and the result is 100. If it returned 50,
     * 0.5^2.5 × 100 ≈ 17.7, plus 0.5 truncates to 18.
     */
    public static final byte convertVolume(byte b) {
        float byteToGain = MathTables2.byteToGain(b);
        return (byte) (0.5f + 100.0f * ((float) Math.pow((byteToGain / 125.0f) * 1.25f, 2.5d)));
    }

    /**
     * Always throws. A message starting with the ENOSPC write-failure text becomes
     * StorageFullException; anything else becomes a RuntimeException with the same message and
     * cause. The return type lets callers write throw wrapIoException(e).
     */
    public static RuntimeException wrapIoException(IOException iOException) {
        String message = iOException.getMessage();
        if (message != null) {
            String str = "write failed: ENOSPC";
            if (message.startsWith(str)) {
                throw new StorageFullException(
                        "Your device storage is FULL! You must free some space before you can save any further data!",
                        iOException);
            }
        }
        throw new RuntimeException(iOException.getMessage(), iOException);
    }

    /**
     * Writes the preset name as a short length plus bytes. It writes a zero length instead when
     * isWithKit is false or the name is null or empty, and readOptionalNameVersioned turns a zero
     * length back into null.
     */
    public static void writeOptionalName(DataOutputStream dataOutputStream, TrackBase trackMain, boolean isWithKit) throws IOException {
        if (isWithKit) {
            String str = trackMain.presetName;
            if (str != null && str.length() > 0) {
                writeShort((short) trackMain.presetName.length(), dataOutputStream);
                writeAscii(trackMain.presetName, dataOutputStream);
                return;
            }
        }
        writeShort((short) 0, dataOutputStream);
    }

    /**
     * Writes one byte, 1 or 0; readBoolean treats only 1 as true.
     */
    public static void writeBoolean(boolean val, DataOutputStream out) throws IOException {
        out.write(val ? 1 : 0);
    }

    /**
     * Writes the id of the track's current sample, with the embedded-path prefix removed so it
     * matches the names writeSampleEntries stores.
     */
    public static void writeTrackName(DataOutputStream dataOutputStream, TrackStateBase sampleBankAccessor) throws IOException {
        String str = sampleBankAccessor.currentSnapshot.sampleId;
        if (SamplePool.isEmbeddedPath(str)) {
            str = SamplePool.stripEmbeddedPrefix(str);
        }
        writeShort((short) str.length(), dataOutputStream);
        writeAscii(str, dataOutputStream);
    }

    /**
     * Writes the effect name and bytes, then the per-row marker tables; readEffectSlot reads this
     * pair back.
     */
    public static void writeEffectSlot(int maxBeats, ParamEffect parameterSignal, DataOutputStream dataOutputStream) throws IOException {
        writeEffect(parameterSignal, dataOutputStream);
        writeWaveTables(maxBeats, parameterSignal, dataOutputStream);
    }

    /**
     * The effect is stored by name rather than index. readEffect resolves it again with
     * findEffectIndex after applying its legacy renames.
     */
    public static void writeEffect(ParamEffect parameterSignal, DataOutputStream dataOutputStream) throws IOException {
        String Q = parameterSignal.host.getEffectName(parameterSignal.index);
        writeShort((short) Q.length(), dataOutputStream);
        writeAscii(Q, dataOutputStream);
        writeChannelBytes(parameterSignal, dataOutputStream);
    }

    /**
     * Writes the embedded sample block that loadSampleChunks reads: a tag, a short count, then per
     * sample a tag, its name and its audio data. Embedded samples are re-read from their parent
     * file through openAudioSampleHolder; all others are opened from their sample path.
     */
    public static void writeSampleEntries(ArrayList<SampleEntry> arrayList, DataOutputStream dataOutputStream, ValueListener loadListener) throws IOException {
        writeAscii("", dataOutputStream);
        writeShort((short) arrayList.size(), dataOutputStream);
        // The listener gets the total up front only when there is at least one sample, then one
        // onComplete per sample.
        if (loadListener != null && arrayList.size() > 0) {
            loadListener.onProgress(arrayList.size());
        }
        int size = arrayList.size();
        int i = 0;
        while (i < size) {
            SampleEntry sampleProfile = arrayList.get(i);
            i++;
            writeAscii("", dataOutputStream);
            String str = sampleProfile.sampleId;
            boolean isEmbeddedPath = SamplePool.isEmbeddedPath(str);
            String str2 = isEmbeddedPath ? SamplePool.stripEmbeddedPrefix(str) : str;
            writeShort((short) str2.length(), dataOutputStream);
            writeAscii(str2, dataOutputStream);
            SampleBuffer sampleSource;
            if (isEmbeddedPath) {
                sampleSource = openAudioSampleHolder(SamplePool.getParentFilePath(str), str2, null);
            } else {
                sampleSource = openSampleFromStream(sampleProfile.samplePath, null);
            }
            sampleSource.writeStream(dataOutputStream, null);
            if (loadListener != null) {
                loadListener.onComplete();
            }
        }
    }

    // Integers are stored little-endian
    public static void writeInt(int i, DataOutputStream dataOutputStream) throws IOException {
        // 513 is written as bytes 01 02 00 00, and readInt reverses this.
        byte[] bArr = new byte[4];
        bArr[0] = (byte) i;
        bArr[1] = (byte) (i >>> 8);
        bArr[2] = (byte) (i >>> 16);
        bArr[3] = (byte) (i >>> 24);
        dataOutputStream.write(bArr, 0, 4);
    }

    /**
     * Low byte first, as in writeInt; 4660 is written as bytes 34 12 in hex.
     */
    public static void writeShort(short s, DataOutputStream dataOutputStream) throws IOException {
        int i = s;
        byte[] bArr = new byte[2];
        bArr[0] = (byte) i;
        bArr[1] = (byte) (i >>> 8);
        dataOutputStream.write(bArr, 0, 2);
    }

    /**
     * Stores the IEEE bit pattern little-endian: 1.0f, bits 3F800000 in hex, is written as 00 00
     * 80 3F.
     */
    public static void writeFloat(float f, DataOutputStream dataOutputStream) throws IOException {
        int floatToIntBits = Float.floatToIntBits(f);
        byte[] bArr = new byte[4];
        bArr[0] = (byte) floatToIntBits;
        bArr[1] = (byte) (floatToIntBits >>> 8);
        bArr[2] = (byte) (floatToIntBits >>> 16);
        bArr[3] = (byte) (floatToIntBits >>> 24);
        dataOutputStream.write(bArr, 0, 4);
    }

    /**
     * Writes three little-endian ints per address: key, channel, group.
     */
    public static void writeRange(MidiAddress midiRange, DataOutputStream dataOutputStream) throws IOException {
        writeInt(midiRange.key, dataOutputStream);
        writeInt(midiRange.channel, dataOutputStream);
        writeInt(midiRange.group, dataOutputStream);
    }

    /**
     * The serialized form is written as a short length plus one byte per char.
     */
    public static void writeNamedItem(SlotTable pathHolder, DataOutputStream dataOutputStream) throws IOException {
        String e = pathHolder.serialize();
        writeShort((short) e.length(), dataOutputStream);
        writeAscii(e, dataOutputStream);
    }

    /**
     * Writes the voice settings in a fixed order: header tag and version 50, device and port ints,
     * trigger addresses with an int count, the start address, control addresses with an int count,
     * stop and tempo addresses, five bytes, three flags, latency and four serialized devices. The
     * stream is closed afterwards, even on failure.
     */
    public static void writeSongFile(VoiceState songData, DataOutputStream dataOutputStream) {
        try {
            writeAscii("", dataOutputStream);
            writeShort((short) 50, dataOutputStream);
            writeInt(songData.deviceId, dataOutputStream);
            writeInt(songData.inputPort, dataOutputStream);
            int length = songData.triggers.length;
            writeInt(length, dataOutputStream);
            for (int i = 0; i < length; i++) {
                writeRange(songData.triggers[i], dataOutputStream);
            }
            writeRange(songData.startAddress, dataOutputStream);
            int length2 = songData.controls.length;
            writeInt(length2, dataOutputStream);
            for (int i2 = 0; i2 < length2; i2++) {
                writeRange(songData.controls[i2], dataOutputStream);
            }
            writeRange(songData.stopAddress, dataOutputStream);
            writeRange(songData.tempoAddress, dataOutputStream);
            // writeByte keeps only the low eight bits of each value.
            dataOutputStream.writeByte(songData.channel);
            dataOutputStream.writeByte(songData.velocityCurve);
            dataOutputStream.writeByte(songData.octave);
            dataOutputStream.writeByte(songData.transpose);
            dataOutputStream.writeByte(songData.mode);
            writeBoolean(songData.syncEnabled, dataOutputStream);
            writeBoolean(songData.thruEnabled, dataOutputStream);
            writeBoolean(songData.clockEnabled, dataOutputStream);
            writeInt(songData.latency, dataOutputStream);
            writeNamedItem(songData.inputDevice, dataOutputStream);
            writeNamedItem(songData.outputDevice, dataOutputStream);
            writeNamedItem(songData.syncInDevice, dataOutputStream);
            writeNamedItem(songData.syncOutDevice, dataOutputStream);
        } catch (IOException e2) {
            throw wrapIoException(e2);
        } finally {
            try {
                dataOutputStream.close();
            } catch (IOException e4) {
            }
        }
    }

    /**
     * Writes one count byte, then one byte per flag. readBooleanArray reads this back and pads or
     * truncates to the target length.
     */
    public static void writeBooleanArray(DataOutputStream dataOutputStream, boolean[] zArr) throws IOException {
        int length = zArr.length;
        dataOutputStream.write((byte) length);
        for (int i = 0; i < length; i++) {
            writeBoolean(zArr[i], dataOutputStream);
        }
    }

    /**
     * Writes the full song, with its sample block when writeSamples is set. Only after a
     * successful write are the song's embedded sample paths updated in SamplePool for songDir. The
     * stream is always closed.
     */
    public static void saveSong(Mixer songMain, DataOutputStream dataOutputStream, String songDir, boolean writeSamples, ValueListener loadListener) {
        try {
            writeSong(songMain, dataOutputStream, writeSamples, true, loadListener);
            if (writeSamples) {
                SamplePool.updateEmbeddedPaths(SampleCollector.collectSlots(songMain), songDir);
            }
        } catch (IOException e) {
            throw wrapIoException(e);
        } finally {
            try {
                dataOutputStream.close();
            } catch (IOException e22) {
            }
        }
    }

    /**
     * Builds a song from the sample-table layout. Each track, up to the smaller of the table size
     * and the slot count, gets its sample, its stored base bytes (volume rescaled) and its alt
     * bytes, or defaults when a table is absent. Remaining tracks get the getRimshotSample
     * fallback and every part is reset. Only includeTracks and includeTrackEffects are set on the
     * new toggle state.
     */
    public static Mixer createSongFromData(SampleTableData sampleTableResult, ValueListener loadListener, SampleIdHolder th) {
        Mixer songMain = new Mixer(AppLimits.MAX_TRACKS, AppLimits.MAX_PARTS, 0, 0);
        BaseToggleState songDto = new BaseToggleState();
        songDto.includeTracks = true;
        songDto.includeTrackEffects = true;
        songMain.listener = songDto;

        SampleEntry[] pdSampleProfileArr = sampleTableResult.samples;
        byte[][] bArr = sampleTableResult.entryBytesA;
        byte[][] bArr2 = sampleTableResult.entryBytesB;

        int length = songMain.linkFlags.length;
        for (int i = 0; i < length; i++) {
            songMain.linkFlags[i] = false;
            songMain.muteFlags[i] = false;
            songMain.soloFlags[i] = false;
            songMain.armFlags[i] = false;
        }
        songMain.linkAll = false;
        songMain.muteAll = false;
        songMain.soloAll = false;
        songMain.armAll = false;

        int length2 = songMain.tracks.length;
        int length3 = pdSampleProfileArr.length;
        int min = length3 < length2 ? length3 : length2;

        for (int i2 = 0; i2 < min; i2++) {
            Entity track = songMain.tracks[i2];
            SampleEntry pdSampleProfile = pdSampleProfileArr[i2];
            try {
                applyTrackPatch(pdSampleProfile, track, loadListener, th);
            } catch (TrackLoadException e) {
                songMain.releaseSamples();
                throw e;
            }
            track.presetName = null;
            // The table row array becomes the track's base bytes by assignment, and byte 0 is then
            // rescaled in place.
            if (bArr != null) {
                byte[] bArr3 = bArr[i2];
                track.baseBytes = bArr3;
                bArr3[0] = convertVolume(bArr3[0]);
            } else {
                track.initBaseData();
            }
            // Byte 27 is forced to 95 whether the row came from the file or from defaults.
            track.baseBytes[27] = 95;
            if (bArr2 != null) {
                track.altBytes = bArr2[i2];
            } else {
                track.initAltData();
            }
            track.active = false;
        }

        // Slots beyond the table's sample count get the getRimshotSample fallback. They take part
        // in the two-pass sample counting like any other track.
        if (length3 < length2) {
            while (length3 < length2) {
                try {
                    SampleEntry pdSampleProfile = SampleLibrary.getRimshotSample();
                    Entity track = songMain.tracks[length3];
                    applyTrackPatch(pdSampleProfile, track, loadListener, th);
                    track.initBaseData();
                    track.initAltData();
                    track.active = false;
                    length3++;
                } catch (TrackLoadException e2) {
                    songMain.releaseSamples();
                    throw e2;
                }
            }
        }

        // This layout stores no part data, so every part is reset and marked inactive.
        int length5 = songMain.midiTracks.length;
        if (length5 > 0) {
            for (int i4 = 0; i4 < length5; i4++) {
                PlayerPart channel = songMain.midiTracks[i4];
                channel.presetName = null;
                channel.initBaseData();
                channel.initAltData();
                channel.active = false;
            }
        }
        return songMain;
    }

    /**
     * Writes the layout readSong reads. writeHeader true writes the root tag, version and, with
     * writeSamples, the sample block. writeHeader false writes the short tag-plus-version header
     * that readSong expects when isFullFile is false, which writeProject uses per song.
     * songMain.position sets the number of rows written for every track, part and effect.
     */
    public static void writeSong(Mixer songMain, DataOutputStream dataOutputStream, boolean writeSamples, boolean writeHeader, ValueListener loadListener) throws IOException {
        if (writeHeader) {
            if (writeSamples) {
                writeAscii("", dataOutputStream);
                writeShort((short) 50, dataOutputStream);
                writeSampleEntries(SampleCollector.collectSamples(songMain), dataOutputStream, loadListener);
            } else {
                writeAscii("", dataOutputStream);
                writeShort((short) 50, dataOutputStream);
            }
        } else {
            writeAscii("", dataOutputStream);
            writeShort((short) 50, dataOutputStream);
        }
        writeAscii("", dataOutputStream);
        String str = songMain.title;
        // A null or empty title is stored as a zero length.
        if (str != null && str.length() > 0) {
            writeShort((short) songMain.title.length(), dataOutputStream);
            writeAscii(songMain.title, dataOutputStream);
        } else {
            writeShort((short) 0, dataOutputStream);
        }
        writeFloat(songMain.tempo, dataOutputStream);
        // swing, position, limit and spread are single bytes; readSong restores position through
        // setPosition.
        dataOutputStream.write((byte) songMain.swing);
        dataOutputStream.write((byte) songMain.position);
        dataOutputStream.write((byte) songMain.limit);
        dataOutputStream.write((byte) songMain.spread);
        int length = songMain.optionFlags.length;
        dataOutputStream.write((byte) length);
        for (int i = 0; i < length; i++) {
            writeBoolean(songMain.optionFlags[i], dataOutputStream);
        }
        writeBoolean(songMain.globalFlag, dataOutputStream);
        int length2 = songMain.patternFlags.length;
        dataOutputStream.write((byte) length2);
        for (int i2 = 0; i2 < length2; i2++) {
            writeBoolean(songMain.patternFlags[i2], dataOutputStream);
        }
        int length3 = songMain.sceneFlags.length;
        dataOutputStream.write((byte) length3);
        for (int i3 = 0; i3 < length3; i3++) {
            writeBoolean(songMain.sceneFlags[i3], dataOutputStream);
        }
        writeBooleanArray(dataOutputStream, songMain.linkFlags);
        writeBooleanArray(dataOutputStream, songMain.muteFlags);
        writeBooleanArray(dataOutputStream, songMain.soloFlags);
        writeBooleanArray(dataOutputStream, songMain.armFlags);
        writeBoolean(songMain.linkAll, dataOutputStream);
        writeBoolean(songMain.muteAll, dataOutputStream);
        writeBoolean(songMain.soloAll, dataOutputStream);
        writeBoolean(songMain.armAll, dataOutputStream);
        writeAscii("", dataOutputStream);
        MixerSettings channelData = songMain.session;
        writeMixerBlock(songMain.position, channelData, dataOutputStream);

        // Each track is written as the ATRK tag, then flags, colour, channel, choke flag, sample
        // name, preset name, channel bytes, the row count with each row's note slots, and finally
        // the insert effects.
        int length4 = songMain.tracks.length;
        dataOutputStream.write((byte) length4);
        for (int i5 = 0; i5 < length4; i5++) {
            Entity noteTrack3 = songMain.tracks[i5];
            writeAscii("ATRK", dataOutputStream);
            writeBoolean(noteTrack3.armed, dataOutputStream);
            writeBoolean(noteTrack3.soloed, dataOutputStream);
            writeBoolean(noteTrack3.locked, dataOutputStream);
            writeInt(noteTrack3.color, dataOutputStream);
            writeBoolean(noteTrack3.active, dataOutputStream);
            dataOutputStream.write((byte) noteTrack3.channel);
            writeBoolean(noteTrack3.chokeEnabled, dataOutputStream);
            writeTrackName(dataOutputStream, noteTrack3);
            writeOptionalName(dataOutputStream, noteTrack3, true);
            writeChannelBytes(noteTrack3, dataOutputStream);
            // The row count is the song position, not the cell array length, so cells must hold at
            // least that many rows.
            int i6 = songMain.position;
            dataOutputStream.write((byte) i6);
            for (int i7 = 0; i7 < i6; i7++) {
                int length5 = noteTrack3.cells[i7].length;
                dataOutputStream.write((byte) length5);
                for (int i8 = 0; i8 < length5; i8++) {
                    NoteSlot noteSlot = noteTrack3.cells[i7][i8];
                    writeBoolean(noteSlot.locked, dataOutputStream);
                    writeBoolean(noteSlot.dirty, dataOutputStream);
                    dataOutputStream.write(noteSlot.level);
                    dataOutputStream.write(noteSlot.cycle);
                    dataOutputStream.write(noteSlot.phase);
                    // Markers carry their own length byte; readSong reads that many bytes into the
                    // slot's existing markers array.
                    int b = noteSlot.markers.length;
                    dataOutputStream.write((byte) b);
                    dataOutputStream.write(noteSlot.markers, 0, b);
                }
            }

            // Insert effects of each track also carry their marker tables, written with the same
            // row count.
            int length6 = noteTrack3.tracks.length;
            dataOutputStream.write((byte) length6);
            for (int i10 = 0; i10 < length6; i10++) {
                ParamEffect filterProcessor = noteTrack3.tracks[i10];
                writeAscii("IETR", dataOutputStream);
                writeEffectSlot(songMain.position, filterProcessor, dataOutputStream);
            }
        }

        // Parts are written as a tag, flags, colour, active flag, own name, sample groups, preset
        // name, instrument data, note rows and insert effects.
        int length7 = songMain.midiTracks.length;
        dataOutputStream.write((byte) length7);
        for (int i11 = 0; i11 < length7; i11++) {
            PlayerPart instrument = songMain.midiTracks[i11];
            writeAscii("", dataOutputStream);
            writeBoolean(instrument.armed, dataOutputStream);
            writeBoolean(instrument.soloed, dataOutputStream);
            writeBoolean(instrument.locked, dataOutputStream);
            writeInt(instrument.color, dataOutputStream);
            writeBoolean(instrument.active, dataOutputStream);
            String str2 = instrument.customName;
            if (str2 != null && str2.length() > 0) {
                writeShort((short) str2.length(), dataOutputStream);
                writeAscii(str2, dataOutputStream);
            } else {
                writeShort((short) 0, dataOutputStream);
            }
            writeInstrumentGroups(dataOutputStream, instrument);
            writeOptionalName(dataOutputStream, instrument, true);
            writeInstrumentData(instrument, dataOutputStream);
            int i12 = songMain.position;
            dataOutputStream.write((byte) i12);
            for (int i13 = 0; i13 < i12; i13++) {
                int length8 = instrument.cells[i13].length;
                dataOutputStream.write((byte) length8);
                for (int i14 = 0; i14 < length8; i14++) {
                    NoteSlot noteSlot2 = instrument.cells[i13][i14];
                    // Each part slot stores its event count as an int, then again as a byte before
                    // each of the weight, key, level and time arrays. readSong takes the int as
                    // the count and each byte as that array's length.
                    writeInt(noteSlot2.size, dataOutputStream);
                    int i15 = noteSlot2.size;
                    byte b2 = (byte) i15;
                    dataOutputStream.write(b2);
                    if (i15 > 0) {
                        for (int i16 = 0; i16 < i15; i16++) {
                            writeShort(noteSlot2.weights[i16], dataOutputStream);
                        }
                    }
                    dataOutputStream.write(b2);
                    if (i15 > 0) {
                        dataOutputStream.write(noteSlot2.keys, 0, i15);
                    }
                    dataOutputStream.write(b2);
                    if (i15 > 0) {
                        dataOutputStream.write(noteSlot2.levels, 0, i15);
                    }
                    dataOutputStream.write(b2);
                    if (i15 > 0) {
                        dataOutputStream.write(noteSlot2.times, 0, i15);
                    }
                    int b3 = noteSlot2.markers.length;
                    dataOutputStream.write((byte) b3);
                    dataOutputStream.write(noteSlot2.markers, 0, b3);
                }
            }

            // Part insert effects are written with marker tables, as for tracks.
            int length9 = instrument.tracks.length;
            dataOutputStream.write((byte) length9);
            for (int i18 = 0; i18 < length9; i18++) {
                ParamEffect filterProcessor3 = instrument.tracks[i18];
                writeAscii("IETR", dataOutputStream);
                writeEffectSlot(songMain.position, filterProcessor3, dataOutputStream);
            }
        }

        int length10 = songMain.sendTracks.length;
        dataOutputStream.write((byte) length10);
        for (int i19 = 0; i19 < length10; i19++) {
            ParameterSequencer filterProcessor4 = songMain.sendTracks[i19];
            writeAscii("ETRK", dataOutputStream);
            writeEffectSlot(songMain.position, filterProcessor4, dataOutputStream);
        }

        int length11 = songMain.returnTracks.length;
        dataOutputStream.write((byte) length11);
        for (int i20 = 0; i20 < length11; i20++) {
            ParameterSequencer filterProcessor5 = songMain.returnTracks[i20];
            writeAscii("", dataOutputStream);
            writeEffectSlot(songMain.position, filterProcessor5, dataOutputStream);
        }

        writeAscii("", dataOutputStream);
        ParameterSet globalTrack = songMain.output;
        writeMixerBlock(songMain.position, globalTrack, dataOutputStream);
    }

    /**
     * Returns true when the named sample resolves in SampleLibrary and AudioFileIo recognises its
     * file header as RIFF or FORM. Any exception, including an unknown name, yields false, and the
     * header stream is closed in every case. loadSampleChunks uses the result to decide whether
     * the embedded copy is needed.
     */
    public static boolean isValidSongFile(String str) {
        ResettableInputStream readSampleHeader = null;
        try {
            readSampleHeader = SampleFiles.readSampleHeader(SampleLibrary.loadSample(str).samplePath);
            return AudioFileIo.isRiffOrForm(readSampleHeader);
        } catch (Exception e) {
            return false;
        } finally {
            if (readSampleHeader != null) {
                try {
                    readSampleHeader.close();
                } catch (IOException e2) {
                }
            }
        }
    }

    /**
     * Writes the program file that loadProject reads. It writes a header with optional samples,
     * the two program flags, a tag, a song count byte, and each song through writeSong. Then come
     * the SONG tag, a short entry count and three values per entry. The listener ticks once per
     * song and once after the entries, and the stream is always closed.
     */
    public static void writeProject(ProgramData songsData, DataOutputStream dataOutputStream, String songDir, boolean writeSamples, ValueListener loadListener) {
        try {
            if (writeSamples) {
                writeAscii("", dataOutputStream);
                writeShort((short) 50, dataOutputStream);
                writeSampleEntries(SampleCollector.collectProgramSamples(songsData), dataOutputStream, loadListener);
            } else {
                writeAscii("", dataOutputStream);
                writeShort((short) 50, dataOutputStream);
            }
            writeBoolean(songsData.pitchBend, dataOutputStream);
            writeBoolean(songsData.sustainOn, dataOutputStream);
            writeAscii("", dataOutputStream);
            dataOutputStream.write((byte) songsData.patterns.length);
            Mixer[] songArr = songsData.patterns;
            int length = songArr.length;
            // writeHeader false gives each song only the short header and no sample block of its
            // own.
            for (int i = 0; i < length; i++) {
                writeSong(songArr[i], dataOutputStream, writeSamples, false, null);
                if (loadListener != null) {
                    loadListener.onComplete();
                }
            }
            writeAscii("SONG", dataOutputStream);
            int length2 = songsData.entries.length;
            writeShort((short) length2, dataOutputStream);
            PendingState[] pendingStateArr = songsData.entries;
            for (int i2 = 0; i2 < length2; i2++) {
                PendingState pendingStateDto = pendingStateArr[i2];
                // The entry index is stored as a single byte.
                dataOutputStream.write((byte) pendingStateDto.index);
                writeBoolean(pendingStateDto.pending, dataOutputStream);
                writeBoolean(pendingStateDto.dirty, dataOutputStream);
            }
            if (loadListener != null) {
                loadListener.onComplete();
            }
            if (writeSamples) {
                SamplePool.updateEmbeddedPaths(SampleCollector.collectProgramSlots(songsData), songDir);
            }
        } catch (IOException e) {
            throw wrapIoException(e);
        } finally {
            try {
                dataOutputStream.close();
            } catch (IOException e2) {
            }
        }
    }

    /**
     * While the holder is open (first pass), it only records the sample id when SamplePool has not
     * loaded it. Once the holder is closed, it loads the sample into the track through
     * loadSnapshot. If the id was recorded earlier, it removes it and reports onComplete. Failures
     * are rethrown as TrackLoadException so callers can release the song's samples.
     */
    public static void applyTrackPatch(SampleEntry sourceProfile, TrackStateBase sampleBankAccessor, ValueListener loadListener, SampleIdHolder th) {
        if (th.isOpen()) {
            if (!SamplePool.isLoaded(sourceProfile.sampleId)) {
                th.addSampleId(sourceProfile.sampleId);
            }
            return;
        }
        try {
            sampleBankAccessor.loadSnapshot(sourceProfile);
            if (th.hasSampleId(sourceProfile.sampleId)) {
                th.removeSampleId(sourceProfile.sampleId);
                if (loadListener != null) {
                    loadListener.onComplete();
                }
            }
        } catch (RuntimeException e) {
            throw new TrackLoadException(e.getMessage(), e);
        }
    }

    /**
     * Writes channel bytes, then maxBeats rows of marker tables; readWaveData reads this back.
     */
    public static void writeMixerBlock(int maxBeats, TileGrid channelMixer, DataOutputStream dataOutputStream) throws IOException {
        writeChannelBytes(channelMixer, dataOutputStream);
        writeWaveTables(maxBeats, channelMixer, dataOutputStream);
    }

    /**
     * Preset names exist from version 37. A zero length, or any older file, leaves presetName
     * null.
     */
    public static void readOptionalNameVersioned(DataInputStream dataInputStream, TrackBase trackMain, int s) throws IOException {
        if (s >= 37) {
            short readShort = readShort(dataInputStream);
            String readString = readString(dataInputStream, readShort);
            trackMain.presetName = readShort > 0 ? readString : null;
            return;
        }
        trackMain.presetName = null;
    }

    /**
     * Writes cellSize base bytes and pitch alt bytes, each after a count byte, creating default
     * arrays first when they are missing. readWaveHeader reads this layout. The arrays must be at
     * least cellSize and pitch long.
     */
    public static void writeChannelBytes(TileGrid channelMixer, DataOutputStream dataOutputStream) throws IOException {
        int i = channelMixer.cellSize;
        dataOutputStream.write((byte) i);
        if (channelMixer.baseBytes == null) {
            channelMixer.initBaseData();
        }
        dataOutputStream.write(channelMixer.baseBytes, 0, i);
        int i2 = channelMixer.pitch;
        dataOutputStream.write((byte) i2);
        if (channelMixer.altBytes == null) {
            channelMixer.initAltData();
        }
        dataOutputStream.write(channelMixer.altBytes, 0, i2);
    }

    /**
     * Only a byte of exactly 1 is true. 0, any other value and end of stream (-1) are false.
     */
    public static boolean readBoolean(InputStream inputStream) throws IOException {
        return ((byte) inputStream.read()) == 1;
    }

    /**
     * Rows beyond maxBeats are not written, and every row below maxBeats must exist in cells.
     */
    public static void writeWaveTables(int maxBeats, TileGrid channelMixer, DataOutputStream dataOutputStream) throws IOException {
        dataOutputStream.write((byte) maxBeats);
        for (int i = 0; i < maxBeats; i++) {
            int length = channelMixer.cells[i].length;
            dataOutputStream.write((byte) length);
            for (int i2 = 0; i2 < length; i2++) {
                NoteSlot noteSlot = channelMixer.cells[i][i2];
                int b = noteSlot.markers.length;
                dataOutputStream.write((byte) b);
                dataOutputStream.write(noteSlot.markers, 0, b);
            }
        }
    }

    /**
     * Loops because a single read may return fewer bytes than asked. At end of stream it stops
     * quietly and leaves the rest of the target range as it was. A zero or negative length reads
     * nothing.
     */
    public static void readFully(DataInputStream input, byte[] bArr, int offset, int length) throws IOException {
        int remaining = length;
        int relOffset = offset;
        while (remaining > 0) {
            int read = input.read(bArr, relOffset, remaining);
            if (read < 0) {
                break;
            }
            remaining -= read;
            relOffset += read;
        }
    }

    /**
     * Writes the layout loadSongFromReader reads: include flags, flag arrays, session bytes,
     * tracks, parts, sends, masters and output, with no note rows or marker tables. Active flags
     * are written only when includeTrackStates or includePartStates allow them. Preset names
     * follow includeTrackNames and includePartNames. The stream is always closed.
     */
    public static void writeSongLegacy(Mixer songMain, DataOutputStream dataOutputStream, boolean writeSamples, ValueListener loadListener) {
        try {
            if (writeSamples) {
                writeAscii("", dataOutputStream);
                writeShort((short) 50, dataOutputStream);
                writeSampleEntries(SampleCollector.collectSamples(songMain), dataOutputStream, loadListener);
            } else {
                writeAscii("", dataOutputStream);
                writeShort((short) 50, dataOutputStream);
            }
            BaseToggleState songDto = songMain.listener;
            writeBoolean(songDto.includeTracks, dataOutputStream);
            writeBoolean(songDto.includeTrackEffects, dataOutputStream);
            writeBoolean(songDto.includeTrackStates, dataOutputStream);
            writeBoolean(songDto.includeTrackNames, dataOutputStream);
            writeBoolean(songDto.includeTrackMixer, dataOutputStream);
            writeBoolean(songDto.includeParts, dataOutputStream);
            writeBoolean(songDto.includePartStates, dataOutputStream);
            writeBoolean(songDto.includePartNames, dataOutputStream);
            writeBoolean(songDto.includeSendEffects, dataOutputStream);
            writeBoolean(songDto.includeMasterEffects, dataOutputStream);
            writeBooleanArray(dataOutputStream, songMain.linkFlags);
            writeBooleanArray(dataOutputStream, songMain.muteFlags);
            writeBooleanArray(dataOutputStream, songMain.soloFlags);
            writeBooleanArray(dataOutputStream, songMain.armFlags);
            writeBoolean(songMain.linkAll, dataOutputStream);
            writeBoolean(songMain.muteAll, dataOutputStream);
            writeBoolean(songMain.soloAll, dataOutputStream);
            writeBoolean(songMain.armAll, dataOutputStream);
            writeAscii("", dataOutputStream);
            writeChannelBytes(songMain.session, dataOutputStream);

            int length = songMain.tracks.length;
            dataOutputStream.write((byte) length);
            for (int i2 = 0; i2 < length; i2++) {
                Entity noteTrack3 = songMain.tracks[i2];
                writeAscii("ATRK", dataOutputStream);
                writeBoolean(songDto.includeTrackStates ? noteTrack3.active : false, dataOutputStream);
                writeTrackName(dataOutputStream, noteTrack3);
                writeOptionalName(dataOutputStream, noteTrack3, songDto.includeTrackNames);
                writeChannelBytes(noteTrack3, dataOutputStream);

                int length2 = noteTrack3.tracks.length;
                dataOutputStream.write((byte) length2);
                for (int i3 = 0; i3 < length2; i3++) {
                    ParamEffect parameterSignal = noteTrack3.tracks[i3];
                    writeAscii("IETR", dataOutputStream);
                    writeEffect(parameterSignal, dataOutputStream);
                }
            }

            int length3 = songMain.midiTracks.length;
            dataOutputStream.write((byte) length3);
            for (int i4 = 0; i4 < length3; i4++) {
                PlayerPart playerPart = songMain.midiTracks[i4];
                writeAscii("", dataOutputStream);
                writeBoolean(songDto.includePartStates ? playerPart.active : false, dataOutputStream);
                String name = playerPart.customName;
                // An empty name takes the non-null branch and writes a zero length, which gives
                // the same bytes as the null case.
                if (name != null) {
                    writeShort((short) name.length(), dataOutputStream);
                    writeAscii(name, dataOutputStream);
                } else {
                    writeShort((short) 0, dataOutputStream);
                }
                writeInstrumentGroups(dataOutputStream, playerPart);
                writeOptionalName(dataOutputStream, playerPart, songDto.includePartNames);
                writeInstrumentData(playerPart, dataOutputStream);

                int length4 = playerPart.tracks.length;
                dataOutputStream.write((byte) length4);
                for (int i5 = 0; i5 < length4; i5++) {
                    ParamEffect parameterSignal2 = playerPart.tracks[i5];
                    writeAscii("IETR", dataOutputStream);
                    writeEffect(parameterSignal2, dataOutputStream);
                }
            }

            int length5 = songMain.sendTracks.length;
            dataOutputStream.write((byte) length5);
            for (int i6 = 0; i6 < length5; i6++) {
                ParameterSequencer parameterSignal3 = songMain.sendTracks[i6];
                writeAscii("ETRK", dataOutputStream);
                writeEffect(parameterSignal3, dataOutputStream);
            }

            int length6 = songMain.returnTracks.length;
            dataOutputStream.write((byte) length6);
            for (int i7 = 0; i7 < length6; i7++) {
                ParameterSequencer parameterSignal4 = songMain.returnTracks[i7];
                writeAscii("", dataOutputStream);
                writeEffect(parameterSignal4, dataOutputStream);
            }

            writeAscii("", dataOutputStream);
            writeChannelBytes(songMain.output, dataOutputStream);
        } catch (IOException e) {
            throw wrapIoException(e);
        } finally {
            try {
                dataOutputStream.close();
            } catch (IOException e2) {
            }
        }
    }

    /**
     * Reads four bytes as chars and compares them with the expected tag. A mismatch throws with
     * both values in the message and stops the load.
     */
    public static String readChunkTag(DataInputStream dataInputStream, String str) throws IOException {
        String str2 = "" + ((char) dataInputStream.read()) + ((char) dataInputStream.read()) + ((char) dataInputStream.read()) + ((char) dataInputStream.read());
        if (str.equals(str2)) {
            return str2;
        }
        throw new RuntimeException("ERROR: Unsupported " + str + " Chunk: " + str2);
    }

    /**
     * Each char is cut to its low byte, so only chars up to 255 round-trip. The length prefix
     * written by callers is the char count, which equals the byte count written here.
     */
    public static void writeAscii(String str, DataOutputStream dataOutputStream) throws IOException {
        int length = str.length();
        for (int i = 0; i < length; i++) {
            dataOutputStream.writeByte((byte) str.charAt(i));
        }
    }

    /**
     * Reads the sample name and always stores the resolved profile as currentSnapshot; a name that
     * cannot be loaded falls back to getRimshotSample. Only in-range entries (z true) go through
     * applyTrackPatch.
     */
    public static void readTrackHeader(DataInputStream dataInputStream, TrackStateBase sampleBankAccessor, boolean z, ValueListener loadListener, SampleIdHolder th) throws IOException {
        String readString = readString(dataInputStream, readShort(dataInputStream));
        SampleEntry pdSampleProfile;
        try {
            pdSampleProfile = SampleLibrary.loadSample(readString);
        } catch (RuntimeException e) {
            pdSampleProfile = SampleLibrary.getRimshotSample();
        }
        sampleBankAccessor.currentSnapshot = pdSampleProfile;
        if (z) {
            applyTrackPatch(pdSampleProfile, sampleBankAccessor, loadListener, th);
        }
    }

    /**
     * Writes what readPreset reads. It writes the GSYP root plus samples collected from the part
     * when withSamples is set, then the part's groups, instrument data and insert effects. After
     * those come session bytes, send effects, master effects and the parameter set. session,
     * inputs, outputs and state must all be set, because they are written unconditionally.
     */
    public static void writePreset(DataBundle presetData, DataOutputStream dataOutputStream, boolean withSamples, ValueListener loadListener) {
        try {
            if (withSamples) {
                writeAscii("GSYP", dataOutputStream);
                writeShort((short) 50, dataOutputStream);
                writeSampleEntries(SampleCollector.collectChannelSamples(presetData.header), dataOutputStream, loadListener);
            } else {
                writeAscii("", dataOutputStream);
                writeShort((short) 50, dataOutputStream);
            }
            writeAscii("", dataOutputStream);
            writeInstrumentGroups(dataOutputStream, presetData.header);
            writeInstrumentData(presetData.header, dataOutputStream);
            int length = presetData.header.tracks.length;
            dataOutputStream.write((byte) length);
            for (int i = 0; i < length; i++) {
                ParamEffect parameterSignal = presetData.header.tracks[i];
                writeAscii("IETR", dataOutputStream);
                writeEffect(parameterSignal, dataOutputStream);
            }
            writeAscii("", dataOutputStream);
            writeChannelBytes(presetData.session, dataOutputStream);
            int length2 = presetData.inputs.length;
            dataOutputStream.write((byte) length2);
            for (int i2 = 0; i2 < length2; i2++) {
                ParamEffect parameterSignal2 = presetData.inputs[i2];
                writeAscii("ETRK", dataOutputStream);
                writeEffect(parameterSignal2, dataOutputStream);
            }
            int length3 = presetData.outputs.length;
            dataOutputStream.write((byte) length3);
            for (int i3 = 0; i3 < length3; i3++) {
                ParamEffect parameterSignal3 = presetData.outputs[i3];
                writeAscii("", dataOutputStream);
                writeEffect(parameterSignal3, dataOutputStream);
            }
            writeAscii("", dataOutputStream);
            writeChannelBytes(presetData.state, dataOutputStream);
        } catch (IOException e) {
            throw wrapIoException(e);
        } finally {
            try {
                dataOutputStream.close();
            } catch (IOException e2) {
            }
        }
    }

    /**
     * Reads effect bytes, then marker tables; this mirrors writeEffectSlot.
     */
    public static void readEffectSlot(DataInputStream stream, ParamEffect effect, int kind, int version) throws IOException {
        readEffect(stream, effect, kind, version);
        readWaveSamples(stream, effect);
    }

    /**
     * Writes channel bytes, then the index map as a count byte plus ints, then the table's first
     * size key/value pairs. readInstrumentFlags reads this.
     */
    public static void writeInstrumentData(NoteGridEditor instrument, DataOutputStream dataOutputStream) throws IOException {
        writeChannelBytes(instrument, dataOutputStream);
        int length = instrument.indexMap.length;
        dataOutputStream.write((byte) length);
        for (int i = 0; i < length; i++) {
            writeInt(instrument.indexMap[i], dataOutputStream);
        }
        SparseIntArray2 sparseIntArray = instrument.settings2;
        int i2 = sparseIntArray.size;
        dataOutputStream.write((byte) i2);
        for (int i3 = 0; i3 < i2; i3++) {
            writeInt(sparseIntArray.keys[i3], dataOutputStream);
            writeInt(sparseIntArray.values[i3], dataOutputStream);
        }
    }

    // kind: 0 = send effect, 1 = master effect, 2 = insert effect
    public static void readEffect(DataInputStream stream, ParamEffect effect, int kind, int version) throws IOException {
        // Legacy names are rewritten before the index lookup, each rule gated by a version. Rules
        // run in order, so a renamed name is what the later checks see.
        String name = readString(stream, readShort(stream));
        if (version <= 12) {
            if ("Compressor".equals(name)) {
                name = "Compressor (simple)";
            } else if ("Limiter".equals(name)) {
                name = "Limiter (simple)";
            }
        }
        if (version <= 19 && "Vibrato".equals(name)) {
            name = "Tremolo";
        }
        boolean replacedVocoder;
        // Vocoders are replaced only among master effects (kind 1) before version 29. The flag
        // later loads fixed equalizer base values.
        if (kind == 1 && version < 29 && ("Vocoder A (8-Band)".equals(name) || "Vocoder B (8-Band)".equals(name)
                || "Vocoder C (8-Band)".equals(name) || "Vocoder D (8-Band)".equals(name))) {
            name = "Equalizer (2-Band)";
            replacedVocoder = true;
        } else {
            replacedVocoder = false;
        }
        if (version < 31 && "Stereo Delay II".equals(name)) {
            name = "Stereo Delay";
        }
        if (version < 32) {
            if ("Pitch Shifter".equals(name)) {
                name = "Dual Pitch Shifter";
            } else if ("X-Delay".equals(name)) {
                name = "";
            }
        }
        // An effect without a host resolves names against provider 0 of its kind. A kind outside 0
        // to 2 leaves provider null.
        EfxProvider provider = effect.host;
        if (provider == null) {
            if (kind == 0) {
                provider = ServiceHolder.session.getSendEffectProvider(0);
            } else if (kind == 1) {
                provider = ServiceHolder.session.getMasterEffectProvider(0);
            } else if (kind == 2) {
                provider = ServiceHolder.session.getPartTemplate(0).processors[0];
            }
        }
        effect.index = provider.findEffectIndex(name);
        // The stored base bytes are read in full, and only as many as fit in cellSize are copied
        // over the initBaseData defaults. With 12 stored bytes and a cellSize of 10, 10 are copied
        // and 2 are dropped.
        int baseLength = effect.cellSize;
        effect.initBaseData();
        byte[] base = effect.baseBytes;
        byte baseCount = (byte) stream.read();
        byte[] storedBase = new byte[baseCount];
        readFully(stream, storedBase, 0, baseCount);
        System.arraycopy(storedBase, 0, base, 0, baseLength >= baseCount ? (int) baseCount : baseLength);
        int level = 100;
        int mix = 50;
        if (replacedVocoder) {
            base[0] = 50;
            base[1] = 50;
            base[3] = 0;
            base[4] = 100;
            base[2] = 1;
        }
        // For files before version 12, base bytes 3 and 4 are set by effect name. Stereo Enhancer
        // gets level 0 and mix 50; the seven listed names get 0 and 0; the 2-band equalizer gets
        // level 100 and mix 0; the simple compressor gets level 0 and mix 11; any other effect
        // gets level 50 and mix 50.
        if (version < 12) {
            if ("Stereo Enhancer".equals(name)) {
                level = 0;
            } else if (!"Chorus/Flanger".equals(name) && !"Phaser".equals(name) && !"Static Phaser".equals(name)
                    && !"Reverb".equals(name) && !"Pitch Shifter".equals(name) && !"Auto Panner".equals(name)
                    && !"Tremolo".equals(name)) {
                if ("Equalizer (2-Band)".equals(name)) {
                    mix = 0;
                } else if ("Compressor (simple)".equals(name)) {
                    level = 0;
                    mix = 11;
                } else {
                    level = 50;
                }
            } else {
                level = 0;
                mix = 0;
            }
            base[3] = (byte) mix;
            base[4] = (byte) level;
        }
        effect.baseBytes = base;
        int altLength = effect.pitch;
        effect.initAltData();
        byte[] alt = effect.altBytes;
        byte altCount = (byte) stream.read();
        byte[] storedAlt = new byte[altCount];
        readFully(stream, storedAlt, 0, altCount);
        System.arraycopy(storedAlt, 0, alt, 0, altLength >= altCount ? (int) altCount : altLength);
        effect.altBytes = alt;
        // Before 11, base byte 2 is taken from stored alt byte 2.
        if (version < 11) {
            base[2] = storedAlt[2];
        }
        // Before 28, alt byte 4 is derived from alt byte 3 before byte 3 is shifted down. The
        // order matters because downgradeByte changes the value mapByteFlag reads.
        if (version < 28) {
            alt[4] = mapByteFlag(alt[3]);
            byte[] alt2 = effect.altBytes;
            alt2[3] = downgradeByte(alt2[3]);
        }
    }

    /**
     * Writes groups as readEnvelopeGroups reads them: short counts, the sample id with its
     * embedded prefix stripped, nine envelope bytes, two floats and the loop mode byte.
     */
    public static void writeInstrumentGroups(DataOutputStream dataOutputStream, NoteGridEditor instrument) throws IOException {
        ObjectArrayList[] groups = instrument.buffers;
        int length = groups.length;
        writeShort((short) length, dataOutputStream);
        for (int i = 0; i < length; i++) {
            ObjectArrayList group = groups[i];
            int size = group.size;
            writeShort((short) size, dataOutputStream);
            for (int i1 = 0; i1 < size; i1++) {
                // The group's backing elements array is cast to ViewStateHolder[], and only its
                // first size entries are written.
                ViewStateHolder event = ((ViewStateHolder[]) group.elements)[i1];
                String path = event.activeSource.sampleId;
                if (SamplePool.isEmbeddedPath(path)) {
                    path = SamplePool.stripEmbeddedPrefix(path);
                }
                writeShort((short) path.length(), dataOutputStream);
                writeAscii(path, dataOutputStream);
                EnvelopeSettings envelope = event.state;
                dataOutputStream.writeByte(envelope.decayTime);
                dataOutputStream.writeByte(envelope.releaseLevel);
                dataOutputStream.writeByte(envelope.velocityOffset);
                dataOutputStream.writeByte(envelope.sustainRate);
                dataOutputStream.writeByte(envelope.pitchOffset);
                dataOutputStream.writeByte(envelope.maxLevel);
                dataOutputStream.writeByte(envelope.minLevel);
                dataOutputStream.writeByte(envelope.levelScale);
                dataOutputStream.writeByte((byte) envelope.loopStart);
                writeFloat(envelope.getMinValue(), dataOutputStream);
                writeFloat(envelope.getMaxValue(), dataOutputStream);
                dataOutputStream.writeByte((byte) envelope.loopMode);
            }
        }
    }

    /**
     * Consumes the embedded sample block: a tag, a short count, and per sample a tag, name and
     * audio data. startPendingCache returns the map that the second pass fills, keyed by embedded
     * path. Each entry's audio is either skipped, using the length from its audio header, or
     * handed to a SampleLoader.
     */
    public static void loadSampleChunks(ResettableInputStream audioInputStream, String songDir, ValueListener loadListener, SampleIdHolder th) throws IOException {
        readChunkTag(audioInputStream, "");
        short readShort2 = readShort(audioInputStream);
        HashMap sampleCache = SamplePool.startPendingCache(songDir, readShort2);
        for (int i = 0; i < readShort2; i++) {
            readChunkTag(audioInputStream, "");
            String readString = readString(audioInputStream, readShort(audioInputStream));
            // A name that resolves to a usable library file needs no embedded copy, so its data is
            // skipped. The first pass still records it when it is not loaded.
            if (isValidSongFile(readString)) {
                skipFully(audioInputStream, AudioFileIo.readAudioHeader(audioInputStream).dataLength);
                if (th.isOpen() && !SamplePool.isLoaded(readString)) {
                    th.addSampleId(readString);
                }
            } else if (th.isOpen()) {
                skipFully(audioInputStream, AudioFileIo.readAudioHeader(audioInputStream).dataLength);
                if (SamplePool.isLoaded(SamplePool.toEmbeddedPath(readString))) {
                    th.markForRemoval(readString);
                } else {
                    th.addSampleId(readString);
                }
            } else {
                String embeddedPath = SamplePool.toEmbeddedPath(readString);
                if (SamplePool.isLoaded(embeddedPath)) {
                    skipFully(audioInputStream, AudioFileIo.readAudioHeader(audioInputStream).dataLength);
                    sampleCache.put(embeddedPath, SamplePool.getSample(embeddedPath));
                } else {
                    sampleCache.put(embeddedPath, new SampleLoader(audioInputStream, false, null));
                    if (loadListener != null && th.hasSampleId(readString)) {
                        th.removeSampleId(readString);
                        loadListener.onComplete();
                    }
                }
            }
        }
    }

    /**
     * Reads a little-endian float. If any of the four reads returns -1 (end of stream),
     * EOFException is thrown; OR-ing the values detects this because only -1 sets the sign bit.
     */
    public static float readFloat(InputStream inputStream) throws IOException {
        int read = inputStream.read();
        int read2 = inputStream.read();
        int read3 = inputStream.read();
        int read4 = inputStream.read();
        if ((read | read2 | read3 | read4) < 0) {
            throw new EOFException();
        }
        return Float.intBitsToFloat((read4 << 24) + (read3 << 16) + (read2 << 8) + read);
    }

    /**
     * Bytes 01 02 00 00 give 513.
     */
    public static int readInt(InputStream inputStream) throws IOException {
        int read = inputStream.read();
        int read2 = inputStream.read();
        int read3 = inputStream.read();
        int read4 = inputStream.read();
        if ((read | read2 | read3 | read4) < 0) {
            throw new EOFException();
        }
        return (read4 << 24) + (read3 << 16) + (read2 << 8) + read;
    }

    /**
     * The result is cut to a short: bytes FF FF give -1, and bytes 34 12 give 4660.
     */
    public static short readShort(InputStream inputStream) throws IOException {
        int read = inputStream.read();
        int read2 = inputStream.read();
        if ((read | read2) < 0) {
            throw new EOFException();
        }
        return (short) ((read2 << 8) + read);
    }

    /**
     * Reads a count byte and that many flags, storing only those that fit; missing positions
     * become false. A 4-element array with 6 stored flags keeps the first 4 and drops 2. With 2
     * stored flags it ends as [a, b, false, false].
     */
    public static void readBooleanArray(DataInputStream dataInputStream, boolean[] zArr) throws IOException {
        int length = zArr.length;
        int readByte = (byte) dataInputStream.read();
        for (int i = 0; i < readByte; i++) {
            boolean readBoolean = readBoolean(dataInputStream);
            if (i < length) {
                zArr[i] = readBoolean;
            }
        }
        if (readByte < length) {
            for (; readByte < length; readByte++) {
                zArr[readByte] = false;
            }
        }
    }

    // First pass collects the samples that need loading, second pass loads the song
    public static Mixer loadSongFile(ResettableInputStream audioInputStream, String filePath, String targetDir, ValueListener loadListener) {
        // Uses the same two-pass scheme as loadSong, with readSong's layout reached through
        // loadSongSafe.
        SampleIdHolder th = new SampleIdHolder();
        loadSongSafe(audioInputStream, filePath, targetDir, loadListener, th);
        if (th.commitRemovals() && loadListener != null) {
            loadListener.onProgress(th.getSampleIdCount());
        }
        th.close();
        audioInputStream.reopen();
        return loadSongSafe(audioInputStream, filePath, targetDir, loadListener, th);
    }

    /**
     * Runs one pass of readSong on a full file. It clears the pending sample cache after a
     * successful read and always closes the stream. When songTitle is not null, it replaces the
     * title stored in the file.
     */
    public static Mixer loadSongSafe(ResettableInputStream audioInputStream, String songDir, String songTitle, ValueListener loadListener, SampleIdHolder th) {
        Mixer songMain;
        try {
            songMain = readSong(audioInputStream, songDir, songTitle, true, loadListener, th);
            SamplePool.clearPendingCache();
        } catch (IOException e2) {
            throw wrapIoException(e2);
        } finally {
            try {
                audioInputStream.close();
            } catch (IOException e3) {
            }
        }
        return songMain;
    }

    /**
     * Reads the layout writeSong writes into a new default pattern. isFullFile true expects a file
     * root tag and an optional sample block; false expects the short per-song header used inside
     * project files. Older versions are upgraded section by section: before 15 the part section is
     * absent, and before 10 the session and output use fixed short blocks. It throws IOException
     * and leaves closing the stream to the caller.
     */
    public static Mixer readSong(ResettableInputStream audioInputStream, String songDir, String songTitle, boolean isFullFile, ValueListener loadListener, SampleIdHolder th) throws IOException {
        short readShort2;
        if (isFullFile) {
            String str = "" + ((char) audioInputStream.read()) + ((char) audioInputStream.read()) + ((char) audioInputStream.read()) + ((char) audioInputStream.read());
            int i15;
            if ("".equals(str)) {
                i15 = 0;
            } else {
                if (!"".equals(str)) {
                    // If ErrorUtil.fail returns, the read stops with a null song.
                    ErrorUtil.fail("ERROR: Corrupt File Header, unsupported root chunk:".concat(str));
                    return null;
                }
                i15 = 1;
            }
            readShort2 = readShort(audioInputStream);
            if (readShort2 > 50) {
                throw new VersionTooNewException("The file you're trying to load is from a newer version of the application! Please update the application to the latest version.");
            }
            if (i15 != 0) {
                loadSampleChunks(audioInputStream, songDir, loadListener, th);
            }
        } else {
            String str2 = "" + ((char) audioInputStream.read()) + ((char) audioInputStream.read()) + ((char) audioInputStream.read()) + ((char) audioInputStream.read());
            if (!"".equals(str2)) {
                ErrorUtil.fail("ERROR: Corrupt File Header, unsupported root chunk:".concat(str2));
                return null;
            }
            readShort2 = readShort(audioInputStream);
            if (readShort2 > 50) {
                throw new VersionTooNewException("The file you're trying to load is from a newer version of the application! Please update the application to the latest version.");
            }
        }
        // Starts from the engine's default pattern, so fields the file does not store keep their
        // defaults.
        Mixer songMain = PlaybackEngine.createDefaultPattern();
        readChunkTag(audioInputStream, "");
        String readString = readString(audioInputStream, readShort(audioInputStream));
        if (songTitle != null) {
            songMain.title = songTitle;
        } else {
            songMain.title = readString;
        }
        // Before 10, the session's only stored value is one byte placed in base byte 0 after both
        // arrays are reset. Versions 10 to 17 have a flag here that is consumed and ignored.
        if (readShort2 < 10) {
            MixerSettings channelData = songMain.session;
            channelData.initBaseData();
            channelData.initAltData();
            byte b = (byte) audioInputStream.read();
            channelData.baseBytes[0] = b;
        } else if (readShort2 < 18) {
            readBoolean(audioInputStream);
        }
        // Two more flags exist before 18 and are consumed and ignored.
        if (readShort2 < 18) {
            readBoolean(audioInputStream);
            readBoolean(audioInputStream);
        }
        songMain.tempo = readFloat(audioInputStream);
        songMain.swing = (byte) audioInputStream.read();
        // Position goes through setPosition, and its value later sets the rows written by
        // writeSong.
        songMain.setPosition((byte) audioInputStream.read());
        songMain.limit = (byte) audioInputStream.read();
        songMain.spread = (byte) audioInputStream.read();
        int length8 = songMain.optionFlags.length;
        // Option flags beyond the array are consumed and dropped. Unlike pattern and scene flags,
        // option flags the file does not cover keep their previous values.
        byte readByte = (byte) audioInputStream.read();
        for (int i16 = 0; i16 < readByte; i16++) {
            boolean readBoolean4 = readBoolean(audioInputStream);
            if (i16 < length8) {
                songMain.optionFlags[i16] = readBoolean4;
            }
        }
        songMain.globalFlag = readBoolean(audioInputStream);
        int length9 = songMain.patternFlags.length;
        int readByte2 = (byte) audioInputStream.read();
        for (int i17 = 0; i17 < readByte2; i17++) {
            boolean readBoolean5 = readBoolean(audioInputStream);
            if (i17 < length9) {
                songMain.patternFlags[i17] = readBoolean5;
            }
        }
        if (readByte2 < length9) {
            for (; readByte2 < length9; readByte2++) {
                songMain.patternFlags[readByte2] = false;
            }
        }
        int i14;
        // Scene flags exist from version 15; for older files the count is 0 and every scene flag
        // is cleared.
        if (readShort2 >= 15) {
            i14 = (byte) audioInputStream.read();
        } else {
            i14 = 0;
        }
        int length10 = songMain.sceneFlags.length;
        for (int i18 = 0; i18 < i14; i18++) {
            boolean readBoolean6 = readBoolean(audioInputStream);
            if (i18 < length10) {
                songMain.sceneFlags[i18] = readBoolean6;
            }
        }
        if (i14 < length10) {
            for (; i14 < length10; i14++) {
                songMain.sceneFlags[i14] = false;
            }
        }
        boolean[] zArr = songMain.linkFlags;
        if (readShort2 < 22) {
            int length = zArr.length;
            for (int i19 = 0; i19 < length; i19++) {
                songMain.linkFlags[i19] = false;
                songMain.muteFlags[i19] = false;
                songMain.soloFlags[i19] = false;
                songMain.armFlags[i19] = false;
            }
        } else {
            readBooleanArray(audioInputStream, zArr);
            readBooleanArray(audioInputStream, songMain.muteFlags);
            readBooleanArray(audioInputStream, songMain.soloFlags);
            readBooleanArray(audioInputStream, songMain.armFlags);
        }
        if (readShort2 >= 40) {
            songMain.linkAll = readBoolean(audioInputStream);
            songMain.muteAll = readBoolean(audioInputStream);
            songMain.soloAll = readBoolean(audioInputStream);
            songMain.armAll = readBoolean(audioInputStream);
        } else {
            songMain.linkAll = false;
            songMain.muteAll = false;
            songMain.soloAll = false;
            songMain.armAll = false;
        }
        // From version 10 the session block is channel bytes plus marker tables.
        if (readShort2 >= 10) {
            readChunkTag(audioInputStream, "");
            readWaveData(audioInputStream, songMain.session);
        }

        int length3 = songMain.tracks.length;
        int i2 = (byte) audioInputStream.read();
        Entity spareTrack = null;
        for (int i4 = 0; i4 < i2; i4++) {
            Entity track;
            boolean inRange;
            // Out-of-range tracks share one spare and pass inRange false, so they skip sample
            // loading.
            if (i4 < length3) {
                track = songMain.tracks[i4];
                inRange = true;
            } else {
                // The spare is created once and given the song position through setActiveRows
                // before use.
                if (spareTrack == null) {
                    spareTrack = new Entity(8, 16, null, null);
                    spareTrack.setActiveRows(songMain.position);
                }
                track = spareTrack;
                inRange = false;
            }
            readChunkTag(audioInputStream, "ATRK");
            track.armed = readBoolean(audioInputStream);
            // The solo value is applied through setTrackSoloed only for real slots; the spare's
            // solo value is dropped.
            boolean readBoolean7 = readBoolean(audioInputStream);
            if (inRange) {
                songMain.setTrackSoloed(i4, readBoolean7);
            }
            // Before 18 an extra flag sits here and is discarded.
            if (readShort2 < 18) {
                readBoolean(audioInputStream);
            }
            track.locked = readBoolean(audioInputStream);
            // Colour is stored from version 39; older tracks get 0.
            if (readShort2 >= 39) {
                track.color = readInt(audioInputStream);
            } else {
                track.color = 0;
            }
            if (readShort2 < 21) {
                track.active = false;
            } else {
                track.active = readBoolean(audioInputStream);
            }
            track.channel = (byte) audioInputStream.read();
            track.chokeEnabled = readBoolean(audioInputStream);
            try {
                readTrackHeader(audioInputStream, track, inRange, loadListener, th);
            } catch (TrackLoadException e) {
                songMain.releaseSamples();
                throw e;
            }
            readOptionalNameVersioned(audioInputStream, track, readShort2);
            readWaveHeader(audioInputStream, track);
            // Before 18, base byte 27 is set to 85 here.
            if (readShort2 < 18) {
                track.baseBytes[27] = 85;
            }
            if (readShort2 < 19) {
                byte[] baseBytes = track.baseBytes;
                baseBytes[0] = convertVolume(baseBytes[0]);
            }
            if (readShort2 < 28) {
                byte[] altBytes = track.altBytes;
                altBytes[11] = mapByteFlag(altBytes[9]);
                byte[] altBytes2 = track.altBytes;
                altBytes2[9] = downgradeByte(altBytes2[9]);
            }
            // Note rows: slotAt returns null for rows or slots outside the track's grid, and those
            // entries are read and dropped so the stream stays aligned. The first byte defaults to
            // 127 before version 35, and the next two default to 0 before 36.
            byte rowCount = (byte) audioInputStream.read();
            for (int i20 = 0; i20 < rowCount; i20++) {
                byte slotCount = (byte) audioInputStream.read();
                for (int i21 = 0; i21 < slotCount; i21++) {
                    NoteSlot noteSlot2 = slotAt(track, i20, i21);
                    boolean slotEnabled = readBoolean(audioInputStream);
                    boolean slotMuted = readBoolean(audioInputStream);
                    byte slotVelocity;
                    byte slotPan;
                    byte slotPitch;
                    if (readShort2 >= 35) {
                        slotVelocity = (byte) audioInputStream.read();
                    } else {
                        slotVelocity = 127;
                    }
                    if (readShort2 >= 36) {
                        slotPan = (byte) audioInputStream.read();
                        slotPitch = (byte) audioInputStream.read();
                    } else {
                        slotPan = 0;
                        slotPitch = 0;
                    }
                    byte dataLength = (byte) audioInputStream.read();
                    if (noteSlot2 == null) {
                        // The flag and value bytes were already read above, so only the marker
                        // bytes remain to drop.
                        discardBytes(audioInputStream, dataLength);
                        continue;
                    }
                    noteSlot2.locked = slotEnabled;
                    noteSlot2.dirty = slotMuted;
                    noteSlot2.level = slotVelocity;
                    noteSlot2.cycle = slotPan;
                    noteSlot2.phase = slotPitch;
                    // Markers are read into the slot's existing array, so dataLength must not
                    // exceed its length.
                    readFully(audioInputStream, noteSlot2.markers, 0, dataLength);
                }
            }
            if (readShort2 < 30) {
                int length4 = track.tracks.length;
                for (int i22 = 0; i22 < length4; i22++) {
                    ParamEffect effect = track.tracks[i22];
                    effect.initBaseData();
                    effect.initAltData();
                }
            } else {
                int length7 = track.tracks.length;
                byte readByte4 = (byte) audioInputStream.read();
                ParameterSequencer spareEffect = null;
                for (int i13 = 0; i13 < readByte4; i13++) {
                    ParamEffect channelMixer;
                    if (i13 < length7) {
                        channelMixer = track.tracks[i13];
                    } else {
                        if (spareEffect == null) {
                            spareEffect = new ParameterSequencer(8, 16, 2, null);
                            spareEffect.setActiveRows(songMain.position);
                        }
                        channelMixer = spareEffect;
                    }
                    readChunkTag(audioInputStream, "IETR");
                    // Insert effects in this layout carry marker tables, read through
                    // readEffectSlot.
                    readEffectSlot(audioInputStream, channelMixer, 2, readShort2);
                }
            }
        }
        // Tracks missing from the file get the getRimshotSample fallback, default bytes, inactive
        // state and default insert effects.
        if (i2 < length3) {
            for (; i2 < length3; i2++) {
                try {
                    SampleEntry fallback = SampleLibrary.getRimshotSample();
                    Entity track = songMain.tracks[i2];
                    applyTrackPatch(fallback, track, loadListener, th);
                    track.initBaseData();
                    track.initAltData();
                    track.active = false;
                    int length4 = track.tracks.length;
                    for (int i3 = 0; i3 < length4; i3++) {
                        ParamEffect effect = track.tracks[i3];
                        effect.initBaseData();
                        effect.initAltData();
                    }
                } catch (TrackLoadException e) {
                    songMain.releaseSamples();
                    throw e;
                }
            }
        }

        // Parts exist from version 15; for older files every part keeps the default pattern's
        // state.
        if (readShort2 >= 15) {
            // A scratch buffer shared by the key, level and time arrays of each part slot.
            byte[] buffer = new byte[12];
            int partSlots = songMain.midiTracks.length;
            int partCount = (byte) audioInputStream.read();
            PlayerPart playerPart = null;
            int partIndex = 0;
            while (partIndex < partCount) {
                boolean inRange;
                PlayerPart savedPart;
                if (partIndex < partSlots) {
                    PlayerPart slotPart = songMain.midiTracks[partIndex];
                    savedPart = playerPart;
                    playerPart = slotPart;
                    inRange = true;
                } else {
                    if (playerPart == null) {
                        playerPart = new PlayerPart(8, 16, null, null);
                        playerPart.setActiveRows(songMain.position);
                    }
                    savedPart = playerPart;
                    inRange = false;
                }
                readChunkTag(audioInputStream, "");
                // The part header mirrors the track header. It holds armed, solo (applied through
                // setPartSoloed for real slots only), an extra flag before 18, locked, colour from
                // 39 and active from 21.
                playerPart.armed = readBoolean(audioInputStream);
                boolean soloed = readBoolean(audioInputStream);
                if (inRange) {
                    songMain.setPartSoloed(partIndex, soloed);
                }
                if (readShort2 < 18) {
                    readBoolean(audioInputStream);
                }
                playerPart.locked = readBoolean(audioInputStream);
                if (readShort2 >= 39) {
                    playerPart.color = readInt(audioInputStream);
                } else {
                    playerPart.color = 0;
                }
                if (readShort2 < 21) {
                    playerPart.active = false;
                } else {
                    playerPart.active = readBoolean(audioInputStream);
                }
                playerPart.customName = readString(audioInputStream, readShort(audioInputStream));
                if (readShort2 >= 25) {
                    try {
                        readEnvelopeGroups(audioInputStream, playerPart, inRange, readShort2, loadListener, th);
                    } catch (TrackLoadException e) {
                        songMain.releaseSamples();
                        throw e;
                    }
                }
                readOptionalNameVersioned(audioInputStream, playerPart, readShort2);
                readInstrumentFlags(audioInputStream, playerPart, true, true, readShort2);
                byte rowCount = (byte) audioInputStream.read();
                for (int row = 0; row < rowCount; row++) {
                    byte slotCount = (byte) audioInputStream.read();
                    for (int slot = 0; slot < slotCount; slot++) {
                        NoteSlot noteSlot3 = slotAt(playerPart, row, slot);
                        // For out-of-range slots, the int count, the shorts and each byte array
                        // are consumed and dropped; the time array exists from version 38.
                        if (noteSlot3 == null) {
                            readInt(audioInputStream);
                            byte skippedCount = (byte) audioInputStream.read();
                            for (int k = 0; k < skippedCount; k++) {
                                readShort(audioInputStream);
                            }
                            discardBytes(audioInputStream, (byte) audioInputStream.read());
                            discardBytes(audioInputStream, (byte) audioInputStream.read());
                            if (readShort2 >= 38) {
                                discardBytes(audioInputStream, (byte) audioInputStream.read());
                            }
                            discardBytes(audioInputStream, (byte) audioInputStream.read());
                            continue;
                        }
                        // The stored count is clamped to the slot's capacity. With 10 stored
                        // events and capacity 8, the first 8 are kept. All stored weights are
                        // still read.
                        int readInt = readInt(audioInputStream);
                        byte storedCount = (byte) audioInputStream.read();
                        byte capacity = noteSlot3.capacity;
                        if (readInt > capacity) {
                            readInt = capacity;
                        }
                        short[] sArr4 = new short[readInt];
                        byte[] bArr10 = new byte[readInt];
                        byte[] bArr11 = new byte[readInt];
                        byte[] bArr12 = new byte[readInt];
                        for (int i39 = 0; i39 < storedCount; i39++) {
                            short readShort3 = readShort(audioInputStream);
                            if (i39 < capacity) {
                                sArr4[i39] = readShort3;
                            }
                        }
                        // Each byte array is read into the shared buffer, and its first readInt
                        // bytes are copied out.
                        readFully(audioInputStream, buffer, 0, (byte) audioInputStream.read());
                        System.arraycopy(buffer, 0, bArr10, 0, readInt);
                        readFully(audioInputStream, buffer, 0, (byte) audioInputStream.read());
                        System.arraycopy(buffer, 0, bArr11, 0, readInt);
                        if (readShort2 >= 38) {
                            readFully(audioInputStream, buffer, 0, (byte) audioInputStream.read());
                            System.arraycopy(buffer, 0, bArr12, 0, readInt);
                        } else {
                            // Before 38 there is no time array, so every time is 0.
                            for (int i40 = 0; i40 < readInt; i40++) {
                                bArr12[i40] = 0;
                            }
                        }
                        // Events are passed to add in stored order, one value taken from each
                        // array.
                        for (int i41 = 0; i41 < readInt; i41++) {
                            noteSlot3.add(sArr4[i41], bArr10[i41], bArr11[i41], bArr12[i41]);
                        }
                        byte readByte7 = (byte) audioInputStream.read();
                        readFully(audioInputStream, noteSlot3.markers, 0, readByte7);
                        // Before 33, marker byte 0 is set to -128 after the read.
                        if (readShort2 < 33) {
                            noteSlot3.markers[0] = -128;
                        }
                    }
                }
                if (readShort2 < 30) {
                    int length5 = playerPart.tracks.length;
                    for (int i7 = 0; i7 < length5; i7++) {
                        ParamEffect effect = playerPart.tracks[i7];
                        effect.initBaseData();
                        effect.initAltData();
                    }
                } else {
                    int length5 = playerPart.tracks.length;
                    byte effectCount = (byte) audioInputStream.read();
                    ParameterSequencer spareEffect = null;
                    for (int i7 = 0; i7 < effectCount; i7++) {
                        ParamEffect effect;
                        if (i7 < length5) {
                            effect = playerPart.tracks[i7];
                        } else {
                            if (spareEffect == null) {
                                spareEffect = new ParameterSequencer(8, 16, 2, null);
                                spareEffect.setActiveRows(songMain.position);
                            }
                            effect = spareEffect;
                        }
                        readChunkTag(audioInputStream, "IETR");
                        readEffectSlot(audioInputStream, effect, 2, readShort2);
                    }
                }
                partIndex++;
                playerPart = savedPart;
            }
            // Parts missing from the file are reset to defaults and made inactive, along with
            // their insert effects.
            if (partCount < partSlots) {
                for (; partCount < partSlots; partCount++) {
                    PlayerPart part = songMain.midiTracks[partCount];
                    part.initBaseData();
                    part.initAltData();
                    part.active = false;
                    int length5 = part.tracks.length;
                    for (int i7 = 0; i7 < length5; i7++) {
                        ParamEffect effect = part.tracks[i7];
                        effect.initBaseData();
                        effect.initAltData();
                    }
                }
            }
        }

        // Send effects are read with kind 0 and their marker tables; overflow entries share one
        // spare.
        int sendSlots = songMain.sendTracks.length;
        byte sendCount = (byte) audioInputStream.read();
        ParameterSequencer spareSend = null;
        for (int i3 = 0; i3 < sendCount; i3++) {
            ParameterSequencer effect;
            if (i3 < sendSlots) {
                effect = songMain.sendTracks[i3];
            } else {
                if (spareSend == null) {
                    spareSend = new ParameterSequencer(8, 16, 0, null);
                    spareSend.setActiveRows(songMain.position);
                }
                effect = spareSend;
            }
            readChunkTag(audioInputStream, "ETRK");
            readEffectSlot(audioInputStream, effect, 0, readShort2);
        }
        if (readShort2 < 17) {
            audioInputStream.read();
            readChunkTag(audioInputStream, "");
            // Before 17, the single master effect fills slot 0 and slot 1 becomes a fixed 2-band
            // equalizer.
            readEffectSlot(audioInputStream, songMain.returnTracks[0], 1, readShort2);
            ParamEffect equalizer = songMain.returnTracks[1];
            equalizer.index = equalizer.host.findEffectIndex("Equalizer (2-Band)");
            songMain.returnTracks[1].setPrimaryParams(50, 50, true, 0, 100);
            songMain.returnTracks[1].initAltData();
        } else {
            // Master effects use the slot/spare swap: an in-range index parks the spare in
            // savedEffect, and the end of the loop restores it.
            int masterSlots = songMain.returnTracks.length;
            byte masterCount = (byte) audioInputStream.read();
            int i3 = 0;
            ParameterSequencer effect = null;
            while (i3 < masterCount) {
                ParameterSequencer savedEffect;
                if (i3 < masterSlots) {
                    ParameterSequencer slotEffect = songMain.returnTracks[i3];
                    savedEffect = effect;
                    effect = slotEffect;
                } else {
                    if (effect == null) {
                        effect = new ParameterSequencer(8, 16, 1, null);
                        effect.setActiveRows(songMain.position);
                    }
                    savedEffect = effect;
                }
                readChunkTag(audioInputStream, "");
                readEffectSlot(audioInputStream, effect, 1, readShort2);
                i3++;
                effect = savedEffect;
            }
        }
        if (readShort2 < 10) {
            // Very old files keep a short fixed block that is spread over the global parameters
            byte b15 = (byte) audioInputStream.read();
            byte[] bArr8 = new byte[5];
            byte[] bArr9 = new byte[b15];
            readFully(audioInputStream, bArr9, 0, b15);
            // At most five stored bytes are used. Bytes 3 and 4 become base bytes 0 and 1, bytes 0
            // and 2 become alt bytes 0 and 1, and byte 1 is unused. The new arrays are zero
            // elsewhere and replace the output's arrays.
            System.arraycopy(bArr9, 0, bArr8, 0, 5 < b15 ? 5 : (int) b15);
            TileGrid tileGrid = songMain.output;
            byte[] bArr10 = new byte[tileGrid.cellSize];
            bArr10[0] = bArr8[3];
            bArr10[1] = bArr8[4];
            tileGrid.baseBytes = bArr10;
            byte[] bArr11 = new byte[tileGrid.pitch];
            bArr11[0] = bArr8[0];
            bArr11[1] = bArr8[2];
            tileGrid.altBytes = bArr11;
            return songMain;
        }
        // From version 10 the output is channel bytes plus marker tables.
        readChunkTag(audioInputStream, "");
        readWaveData(audioInputStream, songMain.output);
        return songMain;
    }

    /**
     * Reads the file writeProject writes into a ProgramData. The sample holder is closed at once,
     * so this is a single pass that loads samples as they are met. Each stored song goes through
     * readSong; a failing song is replaced by the engine's empty song and marks the program dirty,
     * unless the failure wraps a LoadCancelledException. The stream is always closed.
     */
    public static ProgramData loadProject(ResettableInputStream input, String songDir, String name, ValueListener loadListener) {
        SampleIdHolder th = new SampleIdHolder();
        th.close();
        try {
            String rootChunk = "" + ((char) input.read()) + ((char) input.read()) + ((char) input.read()) + ((char) input.read());
            int hasSamples;
            if ("".equals(rootChunk)) {
                hasSamples = 0;
            } else {
                if (!"".equals(rootChunk)) {
                    throw new RuntimeException("ERROR: Corrupt File Header, unsupported root chunk:".concat(rootChunk));
                }
                hasSamples = 1;
            }
            short version = readShort(input);
            if (version > 50) {
                throw new VersionTooNewException("The file you're trying to load is from a newer version of the application! Please update the application to the latest version.");
            }
            if (hasSamples != 0) {
                loadSampleChunks(input, songDir, loadListener, th);
            }
            PlaybackEngine engine = MidiHost.instance;
            ProgramData program = new ProgramData();
            program.sourceName = name;
            // pitchBend is stored from version 49 and sustainOn from 50; older files get false.
            if (version >= 49) {
                program.pitchBend = readBoolean(input);
            } else {
                program.pitchBend = false;
            }
            if (version >= 50) {
                program.sustainOn = readBoolean(input);
            } else {
                program.sustainOn = false;
            }
            int songSlots = AppLimits.MAX_SONGS;
            readChunkTag(input, "");
            // Songs beyond MAX_SONGS are still read, which advances the stream, and are then
            // dropped.
            int songCount = (byte) input.read();
            Mixer[] songs = new Mixer[songSlots];
            for (int i = 0; i < songCount; i++) {
                try {
                    Mixer song = readSong(input, null, null, false, null, th);
                    if (i < songSlots) {
                        songs[i] = song;
                        if (loadListener != null) {
                            loadListener.onComplete();
                        }
                    }
                } catch (TrackLoadException e) {
                    if (e.getCause() instanceof LoadCancelledException) {
                        throw e;
                    }
                    if (i < songSlots) {
                        songs[i] = engine != null ? engine.createEmptySong() : null;
                        program.dirty = true;
                    }
                } catch (Exception e) {
                    if (i < songSlots) {
                        songs[i] = engine != null ? engine.createEmptySong() : null;
                        program.dirty = true;
                    }
                }
            }
            // Unused song slots get empty songs, with one onComplete each.
            if (songCount < songSlots) {
                for (; songCount < songSlots; songCount++) {
                    songs[songCount] = engine != null ? engine.createEmptySong() : null;
                    if (loadListener != null) {
                        loadListener.onComplete();
                    }
                }
            }
            program.patterns = songs;
            // Any failure while reading the SONG section marks the program dirty and leaves
            // entries unassigned.
            try {
                readChunkTag(input, "SONG");
                short pendingCount = readShort(input);
                PendingState[] states = new PendingState[pendingCount];
                for (int i = 0; i < pendingCount; i++) {
                    PendingState state = new PendingState();
                    state.index = (byte) input.read();
                    // Pending and dirty flags per entry exist from version 4.
                    if (version >= 4) {
                        state.pending = readBoolean(input);
                        state.dirty = readBoolean(input);
                    } else {
                        state.pending = false;
                        state.dirty = false;
                    }
                    states[i] = state;
                }
                program.entries = states;
            } catch (Exception e) {
                program.dirty = true;
            }
            SamplePool.clearPendingCache();
            return program;
        } catch (IOException e) {
            throw wrapIoException(e);
        } finally {
            try {
                input.close();
            } catch (IOException e) {
            }
        }
    }

    /**
     * Reads the sample table used by files up to version 15: an SMPE tag and a byte count of
     * sample names, then two byte-counted row lists. Each row is a length byte plus data, read
     * into a 33-byte array for the first list and a 14-byte array for the second. Names resolve
     * through SampleLibrary with getRimshotSample as the fallback. An empty list yields null, so
     * createSongFromData falls back to defaults.
     */
    public static SampleTableData readSampleData(DataInputStream dataInputStream) throws IOException {
        readChunkTag(dataInputStream, "SMPE");
        int i3 = AppLimits.MAX_TRACKS;
        byte readByte = (byte) dataInputStream.read();
        SampleEntry[] pdSampleProfileArr = new SampleEntry[readByte];
        for (int i4 = 0; i4 < readByte; i4++) {
            String readString = readString(dataInputStream, readShort(dataInputStream));
            // Names beyond MAX_TRACKS are read but left null in the array.
            if (i4 < i3) {
                SampleEntry sourceProfile;
                try {
                    sourceProfile = SampleLibrary.loadSample(readString);
                } catch (RuntimeException e) {
                    sourceProfile = SampleLibrary.getRimshotSample();
                }
                pdSampleProfileArr[i4] = sourceProfile;
            }
        }
        readChunkTag(dataInputStream, "");
        int slotsA = AppLimits.MAX_TRACKS;
        byte readByte2 = (byte) dataInputStream.read();
        byte[][] bArr;
        if (readByte2 > 0) {
            bArr = new byte[readByte2][];
            for (int i5 = 0; i5 < readByte2; i5++) {
                byte readByte3 = (byte) dataInputStream.read();
                byte[] bArr5 = new byte[33];
                readFully(dataInputStream, bArr5, 0, readByte3);
                if (i5 < slotsA) {
                    bArr[i5] = bArr5;
                }
            }
        } else {
            bArr = null;
        }
        int slotsB = AppLimits.MAX_TRACKS;
        byte readByte4 = (byte) dataInputStream.read();
        byte[][] bArr2;
        if (readByte4 > 0) {
            bArr2 = new byte[readByte4][];
            for (int i6 = 0; i6 < readByte4; i6++) {
                byte readByte5 = (byte) dataInputStream.read();
                byte[] bArr7 = new byte[14];
                readFully(dataInputStream, bArr7, 0, readByte5);
                if (i6 < slotsB) {
                    bArr2[i6] = bArr7;
                }
            }
        } else {
            bArr2 = null;
        }
        return new SampleTableData(pdSampleProfileArr, bArr, bArr2, null);
    }

    /**
     * Opens the container file at str and checks its root tag and version. It then walks the
     * embedded sample list for entryName, skipping each non-matching entry's audio by the length
     * in its header. The match is handed to a new SampleBuffer, and a missing entry throws. The
     * stream is closed both on failure and after the buffer is built.
     */
    public static SampleBuffer openAudioSampleHolder(String str, String entryName, ValueListener loadListener) {
        ResettableInputStream openFromSample2 = null;
        SampleBuffer source;
        try {
            try {
                openFromSample2 = SampleFiles.createSampleReader(str);
                String str2 = "" + ((char) openFromSample2.read()) + ((char) openFromSample2.read()) + ((char) openFromSample2.read()) + ((char) openFromSample2.read());
                if (!"".equals(str2) && !"".equals(str2) && !"".equals(str2) && !"GSYP".equals(str2)
                        && !"".equals(str2) && !"".equals(str2)) {
                    throw new RuntimeException("ERROR: Corrupt File Header, unsupported root chunk:".concat(str2));
                }
                // A version above 50 is refused here as in the other readers.
                if (readShort(openFromSample2) > 50) {
                    throw new VersionTooNewException("The file you're trying to load is from a newer version of the application! Please update the application to the latest version.");
                }
                readChunkTag(openFromSample2, "");
                short readShort = readShort(openFromSample2);
                int i = 0;
                while (true) {
                    if (i >= readShort) {
                        throw new RuntimeException("ERROR: '" + entryName + "' not found in '" + str + "'");
                    }
                    readChunkTag(openFromSample2, "");
                    // Names are compared exactly as stored. writeSampleEntries passes the name
                    // with its embedded prefix already stripped.
                    if (readString(openFromSample2, readShort(openFromSample2)).equals(entryName)) {
                        source = new SampleBuffer(openFromSample2, false, loadListener);
                        break;
                    }
                    skipFully(openFromSample2, AudioFileIo.readAudioHeader(openFromSample2).dataLength);
                    i++;
                }
            } catch (IOException e) {
                throw wrapIoException(e);
            }
        } catch (Throwable e) {
            if (openFromSample2 != null) {
                try {
                    openFromSample2.close();
                } catch (IOException e1) {
                }
            }
            throw e;
        }
        try {
            openFromSample2.close();
        } catch (IOException e) {
        }
        return source;
    }

    /**
     * Opens the sample file's stream and wraps it in a SampleBuffer; the stream is not closed
     * here.
     */
    public static SampleBuffer openSampleFromStream(String str, ValueListener p1) {
        ResettableInputStream d = SampleFiles.readSampleHeader(str);
        return new SampleBuffer(d, p1);
    }

    /**
     * Reads base and alt bytes followed by marker tables, the layout writeMixerBlock writes.
     */
    public static void readWaveData(DataInputStream dataInputStream, TileGrid channelMixer) throws IOException {
        readWaveHeader(dataInputStream, channelMixer);
        readWaveSamples(dataInputStream, channelMixer);
    }

    /**
     * Both arrays are reset by initBaseData and initAltData, then overlaid with as many stored
     * bytes as fit; extra stored bytes are consumed and dropped. With cellSize 10 and 6 stored
     * bytes, bytes 0 to 5 come from the file and 6 to 9 keep their defaults.
     */
    public static void readWaveHeader(DataInputStream dataInputStream, TileGrid channelMixer) throws IOException {
        int i = channelMixer.cellSize;
        byte readByte = (byte) dataInputStream.read();
        channelMixer.initBaseData();
        byte[] bArr = channelMixer.baseBytes;
        byte[] bArr2 = new byte[readByte];
        readFully(dataInputStream, bArr2, 0, readByte);
        System.arraycopy(bArr2, 0, bArr, 0, i >= readByte ? (int) readByte : i);
        channelMixer.baseBytes = bArr;
        int i2 = channelMixer.pitch;
        byte readByte2 = (byte) dataInputStream.read();
        channelMixer.initAltData();
        byte[] bArr3 = channelMixer.altBytes;
        byte[] bArr4 = new byte[readByte2];
        readFully(dataInputStream, bArr4, 0, readByte2);
        System.arraycopy(bArr4, 0, bArr3, 0, i2 >= readByte2 ? (int) readByte2 : i2);
        channelMixer.altBytes = bArr3;
    }

    /**
     * Row and slot counts come from the stream. Slots the grid lacks are skipped byte by byte
     * through discardBytes.
     */
    public static void readWaveSamples(DataInputStream dataInputStream, TileGrid channelMixer) throws IOException {
        byte readByte = (byte) dataInputStream.read();
        for (int i = 0; i < readByte; i++) {
            byte readByte2 = (byte) dataInputStream.read();
            for (int i2 = 0; i2 < readByte2; i2++) {
                NoteSlot noteSlot = slotAt(channelMixer, i, i2);
                byte readByte3 = (byte) dataInputStream.read();
                if (noteSlot == null) {
                    discardBytes(dataInputStream, readByte3);
                } else {
                    readFully(dataInputStream, noteSlot.markers, 0, readByte3);
                }
            }
        }
    }

    /**
     * Returns null instead of throwing for negative, out-of-range or missing rows and slots, which
     * lets readers skip data the grid cannot hold.
     */
    private static NoteSlot slotAt(TileGrid grid, int row, int slot) {
        if (row < 0 || row >= grid.cells.length || grid.cells[row] == null || slot < 0 || slot >= grid.cells[row].length) {
            return null;
        }
        return grid.cells[row][slot];
    }

    /**
     * Reads and drops count bytes one at a time and stops quietly at end of stream. A count of 0
     * or less reads nothing.
     */
    private static void discardBytes(DataInputStream input, int count) throws IOException {
        for (int i = 0; i < count; i++) {
            if (input.read() < 0) {
                return;
            }
        }
    }

    // First pass collects the samples that need loading, second pass loads the song
    public static Mixer loadSong(ResettableInputStream input, String songDir, String fileTitle, ValueListener loadListener) {
        // The holder starts open, so the first loadSongFromReader call only collects the ids of
        // unloaded samples.
        SampleIdHolder th = new SampleIdHolder();
        loadSongFromReader(input, songDir, fileTitle, loadListener, th);
        // The listener learns the number of samples to load only when commitRemovals reports true.
        if (th.commitRemovals() && loadListener != null) {
            loadListener.onProgress(th.getSampleIdCount());
        }
        th.close();
        // The first pass closed the stream, so it is reopened; the second pass's song is the
        // result.
        input.reopen();
        return loadSongFromReader(input, songDir, fileTitle, loadListener, th);
    }
}
