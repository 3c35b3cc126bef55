package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.SilentDevice;

/**
 * An SFZ instrument read into a part the way the preset loader reads it (SfzParser.load): each
 * region plays its sample at the pitch its key center and tune give, the opcodes after the sample
 * on a line are read too, and a sample in a format the app cannot play is reported.
 */
@RunWith(RobolectricTestRunner.class)
public class SfzLoadTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void setUp() throws IOException {
        SilentDevice.start(44100);
        // 64 silent mono frames at 44.1 kHz
        ByteBuffer b = ByteBuffer.allocate(44 + 128).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt(36 + 128).put("WAVEfmt ".getBytes()).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(44100).putInt(88200).putShort((short) 2).putShort((short) 16)
                .put("data".getBytes()).putInt(128);
        Files.write(folder.newFile("a.wav").toPath(), b.array());
    }

    /** Reads the text as an .sfz next to a.wav into a fresh part and returns the part. */
    PlayerPart load(String sfz) throws IOException {
        File file = folder.newFile("t.sfz");
        Files.write(file.toPath(), sfz.getBytes());
        DataBundle bundle = new DataBundle();
        bundle.header = new PlayerPart(8, 16, null, null);
        bundle.header.initBaseData();
        bundle.header.initAltData();
        SfzParser.load(SampleFiles.createSampleReader(file.getPath()), bundle, file.getPath(), true, null);
        return bundle.header;
    }

    static EnvelopeSettings region(PlayerPart part, int i) {
        return ((ViewStateHolder) part.buffers[0].elements[i]).state;
    }

    @Test
    public void tuneMovesTheRegionUpOrDownByItsCents() throws IOException {
        PlayerPart part = load("<region> pitch_keycenter=60 tune=70 sample=a.wav\n"
                + "<region> pitch_keycenter=60 tune=-70 sample=a.wav\n");
        // key 60 plays the sample at this rate: 70 cents up, then 70 cents down
        assertEquals(Math.pow(2, 70 / 1200.0), Defaults.timeFactor((byte) 60) / region(part, 0).curveFactor, 1e-4);
        assertEquals(Math.pow(2, -70 / 1200.0), Defaults.timeFactor((byte) 60) / region(part, 1).curveFactor, 1e-4);
    }

    @Test
    public void opcodesAfterTheSampleAreRead() throws IOException {
        PlayerPart part = load("<region> sample=a.wav lokey=40 hikey=50\n");
        assertEquals(1, part.buffers[0].size);
        assertEquals(40, region(part, 0).pitchOffset);
        assertEquals(50, region(part, 0).maxLevel);
    }

    @Test
    public void sampleOfAnUnplayableFormatIsReported() {
        MidiFormatException e = assertThrows(MidiFormatException.class, () -> load("<region> sample=a.sf2\n"));
        assertEquals("Unsupported Sample Format: .sf2", e.getMessage());
    }
}
