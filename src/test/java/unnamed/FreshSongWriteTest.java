/*
 * Sets up a drum and a key instrument, each with two insert effect slots, on an AudioOutputCore
 * and installs the core as ServiceHolder.session. It then builds a Mixer song and writes it with
 * SongFileIo. The test checks that each song track's slots are bound to the matching instrument's
 * inserts, and that each effect's name appears in the written bytes. The instruments must be
 * added, and their warm-up threads finished, before the song is created.
 */
package unnamed;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.SilentDevice;

/**
 * A song made while the engine runs binds its tracks and parts to the engine's instruments, so the
 * app's song writer saves a fresh song with the effects of their insert slots.
 */
@RunWith(RobolectricTestRunner.class)
public class FreshSongWriteTest {

    @After
    public void dropEngine() {
        ServiceHolder.engine = null;
        ServiceHolder.session = null;
    }

    @Test
    public void freshSongIsSavedWithItsInsertEffects() throws IOException, InterruptedException {
        ResampledAudioSource device = SilentDevice.start(44100);
        // The core reports stopped; nothing is rendered here.
        AudioOutputCore core = new AudioOutputCore() {
            @Override public boolean isPlaying() { return false; }
            @Override public boolean isPaused() { return false; }
        };
        core.attachSource(device);
        // As the engine starts: a drum instrument for the song's track, then a synth for its part
        Instrument[] instruments = {new DrumInstrument(), new KeyInstrument()};
        for (Instrument instrument : instruments) {
            EfxProvider[] inserts = new EfxProvider[2];
            for (int i = 0; i < 2; i++) {
                inserts[i] = new EfxProvider();
                inserts[i].init(device, false, 2);
            }
            instrument.processors = inserts;
            instrument.setup(2, instrument instanceof DrumInstrument ? 37 : 70, device);
            core.addInstrument(instrument);
        }
        // Waits until the instruments' warm-up render threads have finished, as playing does.
        while (!AudioSource.activeThreads.isEmpty()) {
            Thread.sleep(10);
        }
        // The session is set before the Mixer is built, so the new song's tracks bind to these
        // instruments.
        ServiceHolder.session = core;

        Mixer song = new Mixer(1, 1, 8, 16);
        // A new song's track takes a sample (the new-song dialog copies the current one's)
        song.tracks[0].currentSnapshot = SampleLibrary.getRimshotSample();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        SongFileIo.writeSong(song, new DataOutputStream(bytes), false, true, null);

        // ISO-8859-1 maps every byte to one char, so a name written as single-byte text can be
        // found with contains.
        String written = new String(bytes.toByteArray(), java.nio.charset.StandardCharsets.ISO_8859_1);
        // Index 0 pairs the sample track with the drum instrument and index 1 pairs the MIDI track
        // with the key instrument, in the order the instruments array was filled.
        TrackBase[] grids = {song.tracks[0], song.midiTracks[0]};
        for (int c = 0; c < 2; c++) {
            for (int i = 0; i < 2; i++) {
                EfxProvider insert = instruments[c].processors[i];
                assertSame(insert, grids[c].tracks[i].host);
                assertTrue(written.contains(insert.getEffectName(grids[c].tracks[i].index)));
            }
        }
    }
}
