package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javazoom.jl.decoder.Bitstream;
import javazoom.jl.decoder.Decoder;
import javazoom.jl.decoder.DecoderException;
import javazoom.jl.decoder.Header;
import javazoom.jl.decoder.SampleBuffer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's readers give back the samples that went into a file: WAV and AIFF (AudioFileIo), FLAC,
 * MPEG audio and Ogg Vorbis (AudioConverter), and an export (AudioExporter) written as WAV. The
 * compressed files under src/test/resources/audio hold the tone below, made once with
 * {@code flac --best --no-padding tone.wav}, {@code lame -b 32 tone.wav tone.mp3} and
 * {@code oggenc -q 0 -s 1 tone.wav}.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioFileReadersTest {
    static final int RATE = 8000;
    /**
     * With two channels, the tone holds 2048 shorts, or 4096 PCM bytes.
     */
    static final int FRAMES = 1024;

    /** 1024 stereo frames: 440 Hz left, 220 Hz right, 8 kHz. */
    static short[] tone() {
        // Samples are interleaved: the left channel is at the even index 2i, the right at 2i+1.
        short[] s = new short[FRAMES * 2];
        for (int i = 0; i < FRAMES; i++) {
            // The peaks of ±12000 and ±8000 stay well inside the short range, so the rounded cast
            // never wraps.
            s[2 * i] = (short) Math.round(12000 * Math.sin(2 * Math.PI * 440 * i / RATE));
            s[2 * i + 1] = (short) Math.round(8000 * Math.sin(2 * Math.PI * 220 * i / RATE));
        }
        return s;
    }

    static byte[] pcm(short[] samples, ByteOrder order) {
        // Each sample takes two bytes. The short view is created after order() is set, so it
        // writes in that byte order.
        ByteBuffer b = ByteBuffer.allocate(samples.length * 2).order(order);
        b.asShortBuffer().put(samples);
        return b.array();
    }

    static short[] samples(byte[] data, ByteOrder order) {
        // An odd trailing byte is dropped by the integer division.
        short[] s = new short[data.length / 2];
        ByteBuffer.wrap(data).order(order).asShortBuffer().get(s);
        return s;
    }

    static ResettableInputStream reader(byte[] file) {
        // The lambda opens a new stream at byte 0 of the same array each time it is called.
        return new ResettableInputStream(() -> new DataInputStream(new ByteArrayInputStream(file)));
    }

    static byte[] wav(byte[] data) {
        // The fixed header is 44 bytes. The RIFF size is 36 plus the data length, which is the
        // file length minus 8 (4132 for the 4096 tone bytes). The fmt chunk is 16 bytes of PCM:
        // format 1, 2 channels, byte rate RATE*4 = 32000, block align 4 and 16 bits.
        ByteBuffer b = ByteBuffer.allocate(44 + data.length).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt(36 + data.length).put("WAVEfmt ".getBytes()).putInt(16)
                .putShort((short) 1).putShort((short) 2).putInt(RATE).putInt(RATE * 4).putShort((short) 4).putShort((short) 16)
                .put("data".getBytes()).putInt(data.length).put(data);
        return b.array();
    }

    static byte[] aiff(byte[] data) {
        // ByteBuffer is big-endian by default, as AIFF needs. The 54 bytes are 12 for FORM, 26 for
        // the COMM chunk (8 + 18) and 16 for the SSND header (8 + offset 4 + block size 4). FORM's
        // size of 46 + data is again the file length minus 8.
        ByteBuffer b = ByteBuffer.allocate(54 + data.length);
        b.put("FORM".getBytes()).putInt(46 + data.length).put("AIFFCOMM".getBytes()).putInt(18)
                .putShort((short) 2).putInt(FRAMES).putShort((short) 16)
                // 8000 as an 80-bit extended: exponent 16383 + 12, mantissa 8000 << 51
                .putShort((short) 0x400B).putLong(8000L << 51)
                .put("SSND".getBytes()).putInt(8 + data.length).putInt(0).putInt(0).put(data);
        return b.array();
    }

    /** Reads the header, then the sample data the stream is left at. */
    static short[] readPcmFile(byte[] file, boolean bigEndian, int frames) throws IOException {
        ResettableInputStream in = reader(file);
        // The header is read first, and the stream must then sit at the first sample byte for
        // readFully to get the samples.
        AudioFormat3 format = AudioFileIo.readAudioHeader(in);
        assertEquals(RATE, format.sampleRate);
        assertEquals(2, format.channels);
        // For these 16-bit files the bitRate field carries the bits per sample.
        assertEquals(16, format.bitRate);
        assertEquals(bigEndian, format.bigEndian);
        assertEquals(frames * 4, format.dataLength);
        byte[] data = new byte[format.dataLength];
        // readFully throws if the stream ends before dataLength bytes.
        in.readFully(data);
        return samples(data, bigEndian ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN);
    }

    static AudioInputStream decode(InputStream file) throws Exception {
        AudioInputStream in = AudioConverter.open(file);
        BaseMetadata f = in.getFormat();
        // The caller asks for 16-bit PCM at the source's rate and channel count, with frames of
        // channels*2 bytes. The tests then read the result as little-endian shorts.
        return AudioConverter.convert(new BaseMetadata(BaseMetadata.NamedTag.PCM, f.getSampleRate(), 16, f.getChannels(),
                f.getChannels() * 2, f.getSampleRate(), false), in);
    }

    static byte[] resource(String name) throws IOException {
        // The leading slash resolves the name from the classpath root.
        try (InputStream in = AudioFileReadersTest.class.getResourceAsStream("/audio/" + name)) {
            return in.readAllBytes();
        }
    }

    @Test
    public void wavAndAiffGiveTheirSamples() throws IOException {
        short[] tone = tone();
        // The same shorts must come back from a little-endian WAV and a big-endian AIFF.
        assertArrayEquals(tone, readPcmFile(wav(pcm(tone, ByteOrder.LITTLE_ENDIAN)), false, FRAMES));
        assertArrayEquals(tone, readPcmFile(aiff(pcm(tone, ByteOrder.BIG_ENDIAN)), true, FRAMES));
    }

    @Test
    public void flacDecodesLosslessly() throws Exception {
        AudioInputStream pcm = decode(new ByteArrayInputStream(resource("tone.flac")));
        // A delta of 0 demands the exact rate. FLAC is lossless, so the samples must match exactly
        // too.
        assertEquals(RATE, pcm.getFormat().getSampleRate(), 0);
        assertArrayEquals(tone(), samples(pcm.readAllBytes(), ByteOrder.LITTLE_ENDIAN));
    }

    @Test
    public void flacWithStreamInfoAsItsOnlyMetadataDecodesWhole() throws Exception {
        byte[] file = resource("tone.flac");
        // the marker, the stream info marked last, then the frames after the seek table and comment
        ByteArrayOutputStream flac = new ByteArrayOutputStream();
        // These are the four marker bytes.
        flac.write(file, 0, 4);
        // 0x80 sets the last-metadata flag with block type 0. The three bytes after it are the
        // 24-bit big-endian length, 34.
        flac.write(new byte[] {(byte) 0x80, 0, 0, 34});
        // These are the 34 bytes of the original stream info body, which follow its own 4-byte
        // header.
        flac.write(file, 8, 34);
        // Bytes 42 to 107 of the resource are skipped, 66 bytes in all.
        flac.write(file, 108, file.length - 108);
        assertArrayEquals(tone(), samples(decode(new ByteArrayInputStream(flac.toByteArray())).readAllBytes(), ByteOrder.LITTLE_ENDIAN));
    }

    @Test
    public void mp3DecodesToTheToneAfterTheEncoderDelay() throws Exception {
        AudioInputStream in = AudioConverter.open(new ByteArrayInputStream(resource("tone.mp3")));
        // 8 kHz is one of the MPEG 2.5 sampling rates, so layer III at that rate is reported as
        // MPEG 2.5.
        assertEquals(MpegLayerType.MPEG2DOT5_L3, in.getFormat().getEncoding());
        short[] decoded = samples(decode(new ByteArrayInputStream(resource("tone.mp3"))).readAllBytes(), ByteOrder.LITTLE_ENDIAN);
        short[] tone = tone();
        // the left channel, correlated with the input at the best delay
        double best = 0;
        // Each lag shifts a 1024-frame window across the decoded frames (decoded.length / 2). The
        // encoder delay is not known in advance, so every possible start is tried.
        for (int lag = 0; lag + FRAMES <= decoded.length / 2; lag++) {
            double dot = 0, dd = 0, tt = 0;
            for (int i = 0; i < FRAMES; i++) {
                double d = decoded[2 * (i + lag)], t = tone[2 * i];
                dot += d * t;
                dd += d * d;
                tt += t * t;
            }
            // This is the cosine similarity of the window and the tone. The +1 keeps a silent
            // window from dividing by zero.
            best = Math.max(best, dot / Math.sqrt(dd * tt + 1));
        }
        assertTrue("correlation " + best, best > 0.99);
    }

    @Test
    public void oggVorbisDecodesToTheTone() throws Exception {
        AudioInputStream in = AudioConverter.open(new ByteArrayInputStream(resource("tone.ogg")));
        assertEquals(EncoderTag.VORBIS_ENCODER, in.getFormat().getEncoding());
        short[] decoded = samples(decode(new ByteArrayInputStream(resource("tone.ogg"))).readAllBytes(), ByteOrder.LITTLE_ENDIAN);
        short[] tone = tone();
        // the stream's last granule position cuts the padding: as many frames as went in
        assertEquals(tone.length, decoded.length);
        double dot = 0, dd = 0, tt = 0;
        for (int i = 0; i < tone.length; i++) {
            // Each product is computed in int, which holds even 32768 squared, before being added
            // to the double.
            dot += decoded[i] * tone[i];
            dd += decoded[i] * decoded[i];
            tt += tone[i] * tone[i];
        }
        assertTrue("correlation " + dot / Math.sqrt(dd * tt), dot / Math.sqrt(dd * tt) > 0.99);
    }

    /** MPEG-1 layer I frames (32 kbit/s, 32 kHz, mono, 48 bytes) with two subbands of 4-bit samples. */
    static byte[] layer1Frames(int count) {
        byte[] data = new byte[48 * count];
        for (int f = 0; f < count; f++) {
            // pos is a one-element array so the lambda can advance the shared bit position. It
            // starts at this frame's first bit.
            int[] pos = {f * 48 * 8};
            java.util.function.BiConsumer<Integer, Integer> put = (value, bits) -> {
                for (int i = bits - 1; i >= 0; i--, pos[0]++) {
                    // Bits are written most significant first by ORing into the zeroed array, so
                    // each bit is set only once.
                    if ((value >> i & 1) != 0) data[pos[0] >> 3] |= (byte) (0x80 >> (pos[0] & 7));
                }
            };
            // These 16 bits are 11 sync bits, ID 1 for MPEG-1, layer bits 11 for layer I, and
            // protection bit 1 for no CRC.
            put.accept(0xFFFF, 16);
            // 0x18 gives bitrate index 0001 (32 kbit/s), sampling code 10 (32 kHz), no padding and
            // a clear private bit.
            put.accept(0x18, 8);
            // 0xC0 gives mode 11, which is mono, with the remaining bits clear.
            put.accept(0xC0, 8);
            // Allocation 3 means 4-bit samples in the first two subbands. Allocation 0 leaves the
            // other 30 subbands silent.
            for (int sb = 0; sb < 32; sb++) put.accept(sb < 2 ? 3 : 0, 4);
            // Only allocated subbands carry a 6-bit scalefactor: 10 for subband 0 and 12 for
            // subband 1.
            put.accept(10, 6);
            put.accept(12, 6);
            // Samples come in 12 groups of two subbands. The values vary with group, frame and
            // subband, and & 15 keeps them in 4 bits; for example, s=1, f=0, sb=1 gives 3 + 5 = 8.
            for (int s = 0; s < 12; s++) for (int sb = 0; sb < 2; sb++) put.accept((s * 3 + f + sb * 5) & 15, 4);
        }
        return data;
    }

    @Test
    public void layer1FramesGoThroughTheAppsDecoderAsThroughJLayers() throws Exception {
        byte[] frames = layer1Frames(4);
        byte[] app = decode(new ByteArrayInputStream(frames)).readAllBytes();

        Bitstream bitstream = new Bitstream(new ByteArrayInputStream(frames));
        Decoder decoder = new Decoder();
        ByteArrayOutputStream reference = new ByteArrayOutputStream();
        // readFrame returns null after the last frame. closeFrame runs after each decoded frame,
        // before the next read.
        for (Header h; (h = bitstream.readFrame()) != null; bitstream.closeFrame()) {
            SampleBuffer out = (SampleBuffer) decoder.decodeFrame(h, bitstream);
            // The SampleBuffer array can be longer than its filled part, so only getBufferLength()
            // samples are copied.
            reference.write(pcm(Arrays.copyOf(out.getBuffer(), out.getBufferLength()), ByteOrder.LITTLE_ENDIAN));
        }
        // 4 frames of 384 mono samples at 2 bytes each.
        assertEquals(4 * 384 * 2, app.length);
        assertArrayEquals(reference.toByteArray(), app);
        // A nonzero sample shows the two decoders are not just agreeing on silence.
        assertTrue(samples(app, ByteOrder.LITTLE_ENDIAN)[100] != 0);
    }

    @Test
    public void stereoLayer1FrameWithTheReservedAllocationIsADecoderError() throws Exception {
        // stereo frames of silence, the second with allocation 15 for the right channel of subband 0
        byte[] frames = new byte[48 * 2];
        for (int f = 0; f < 2; f++) {
            // Each frame header is FF FF 18, and byte 3 stays 0. That makes mode 00 (stereo) at
            // the same 32 kbit/s and 32 kHz, so each frame is 48 bytes.
            frames[f * 48] = (byte) 0xFF;
            frames[f * 48 + 1] = (byte) 0xFF;
            frames[f * 48 + 2] = 0x18;
        }
        // The allocations start at byte 4 and alternate left then right per subband in 4-bit
        // fields. 0x0F therefore gives the left channel 0 and the right channel 15.
        frames[48 + 4] = 0x0F;
        IOException e = assertThrows(IOException.class, () -> decode(new ByteArrayInputStream(frames)).readAllBytes());
        // The decoder's exception reaches the caller wrapped as the cause of an IOException thrown
        // by the read.
        assertTrue(e.getCause() instanceof DecoderException);
    }

    @Test
    public void exportWritesAWavThatReadsBack() throws IOException {
        short[] tone = tone();
        float[][] block = new float[2][FRAMES];
        for (int i = 0; i < FRAMES; i++) {
            // Dividing by 32767 maps the shorts into [-1, 1], so the exporter's scaling back to 16
            // bits recovers them within one step.
            block[0][i] = tone[2 * i] / 32767f;
            block[1][i] = tone[2 * i + 1] / 32767f;
        }
        ByteArrayOutputStream raw = exportStereo(block, RATE);

        ByteArrayOutputStream wav = new ByteArrayOutputStream();
        // The format is little-endian 16-bit stereo, and its data length is exactly what the
        // exporter wrote.
        AudioFormat3 format = new AudioFormat3(RATE, 2, 16, false, raw.size(), true, false);
        // copyData writes the WAV header, and readPcmFile then reads it back like any other WAV.
        AudioFileIo.copyData(new DataInputStream(new ByteArrayInputStream(raw.toByteArray())), new DataOutputStream(wav), format, null);

        // the exporter's interpolation starts one frame late, from silence
        short[] back = readPcmFile(wav.toByteArray(), false, FRAMES + 1);
        assertEquals(0, back[0]);
        for (int i = 1; i <= FRAMES; i++) {
            // Output frame i carries input frame i-1, so both channels are compared shifted by one
            // frame.
            assertEquals(tone[2 * (i - 1)], back[2 * i], 1);
            assertEquals(tone[2 * (i - 1) + 1], back[2 * i + 1], 1);
        }
    }

    @Test
    public void normalizedExportStopsAtTheDataLength() throws Exception {
        byte[] data = pcm(tone(), ByteOrder.LITTLE_ENDIAN);
        // 12 bytes of a further chunk follow the sample data
        byte[] raw = Arrays.copyOf(data, data.length + 12);
        ByteArrayOutputStream wav = new ByteArrayOutputStream();
        // The declared data length is the 4096 sample bytes, not the padded length, so the encoder
        // has to stop there.
        AudioFormat3 format = new AudioFormat3(RATE, 2, 16, false, data.length, true, false);
        // on a thread of its own, so that a conversion that never ends fails the test by timing out
        FutureTask<Void> conversion = new FutureTask<>(() -> {
            AudioFileIo.encodeSamples(new DataInputStream(new ByteArrayInputStream(raw)), new DataOutputStream(wav), format, new float[] {1, 1}, false, null);
            return null;
        });
        Thread thread = new Thread(conversion);
        // As a daemon, a conversion thread that never ends does not keep the JVM alive after the
        // test fails.
        thread.setDaemon(true);
        thread.start();
        // get throws TimeoutException after 10 seconds. It throws ExecutionException if
        // encodeSamples threw.
        conversion.get(10, TimeUnit.SECONDS);
        // The file must be the 44-byte header plus 4096 data bytes, with none of the 12 trailing
        // bytes copied.
        assertEquals(44 + data.length, wav.size());
        short[] back = readPcmFile(wav.toByteArray(), false, FRAMES);
        short[] tone = tone();
        for (int i = 0; i < tone.length; i++) {
            assertEquals(tone[i], back[i], 1);
        }
    }

    @Test
    public void wavHeaderWithLoopAndInstrumentCountsTheirChunksInTheRiffSize() throws IOException {
        byte[] data = pcm(tone(), ByteOrder.LITTLE_ENDIAN);
        LoopInfo loop = new LoopInfo();
        loop.loopType = 0;
        loop.loopStart = 100;
        loop.loopEnd = 900;
        loop.baseNote = 60;
        ByteArrayOutputStream wav = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(wav);
        AudioFileIo.writeWaveHeader(out, new AudioFormat3(RATE, 2, 16, false, data.length, true, false, loop));
        out.write(data);
        byte[] file = wav.toByteArray();
        // Bytes 4 to 7 hold the RIFF size. It must equal the file length minus 8, so any loop and
        // instrument chunks the header writes are counted.
        assertEquals(file.length - 8, ByteBuffer.wrap(file, 4, 4).order(ByteOrder.LITTLE_ENDIAN).getInt());
        // The data chunk must still be found after whatever chunks the header writes.
        assertArrayEquals(tone(), readPcmFile(file, false, FRAMES));
    }

    @Test
    public void stereoExportAtTwiceTheRateInterpolatesIntoTheFirstSample() throws IOException {
        float[][] block = new float[2][FRAMES];
        Arrays.fill(block[0], 0.5f);
        Arrays.fill(block[1], -0.5f);
        ByteArrayOutputStream raw = exportStereo(block, 2 * RATE);

        // from silence (position -1) half way to the first sample (-0.5), then the block itself
        short[] out = samples(raw.toByteArray(), ByteOrder.LITTLE_ENDIAN);
        // The channels are interleaved, so out[0] is the left channel at the silent start.
        assertEquals(0, out[0]);
        // Half of 0.5 scaled by 32767 gives about 8191. The right channel mirrors it at -8191.
        assertEquals(8191, out[2], 1);
        assertEquals(-8191, out[3], 1);
        // The block's own value, 0.5 * 32767, gives about 16383.
        assertEquals(16383, out[4], 1);
        assertEquals(-16383, out[5], 1);
    }

    /** The exporter's 16-bit stereo output of one block of RATE frames, written at exportRate. */
    static ByteArrayOutputStream exportStereo(float[][] block, int exportRate) throws IOException {
        // The calls run in this order: allocateOutBuffer, configure, prepareExport with the
        // settings, encodeBlock for the one block, then flushPending. The returned bytes are
        // everything encodeBlock and flushPending wrote.
        AudioExporter exporter = new AudioExporter();
        exporter.allocateOutBuffer();
        exporter.configure(2, 1, RATE, FRAMES);
        AudioExporter.ExportSettings settings = new AudioExporter.ExportSettings();
        settings.channels = 2;
        settings.bitDepth = 16;
        settings.sampleRate = exportRate;
        exporter.prepareExport(settings);
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        DataOutputStream rawOut = new DataOutputStream(raw);
        exporter.encodeBlock(rawOut, block, FRAMES);
        exporter.flushPending(rawOut);
        return raw;
    }

    @Test
    public void compressedStreamIsReadWhole() throws IOException {
        // The tone's 4096 bytes are gzipped and must come back whole through readStreamBytes.
        byte[] data = pcm(tone(), ByteOrder.LITTLE_ENDIAN);
        ByteArrayOutputStream gz = new ByteArrayOutputStream();
        try (java.util.zip.GZIPOutputStream out = new java.util.zip.GZIPOutputStream(gz)) {
            out.write(data);
        }
        // available() of an inflating stream says 1 until its end
        assertArrayEquals(data, ResourceLoader.readStreamBytes(new java.util.zip.GZIPInputStream(new ByteArrayInputStream(gz.toByteArray()))));
    }

    @Test
    public void truncatedAndUnknownFilesAreRefused() throws Exception {
        byte[] wav = wav(pcm(tone(), ByteOrder.LITTLE_ENDIAN));
        // no data chunk; a data chunk without its length
        assertNull(AudioFileIo.readAudioHeader(reader(Arrays.copyOf(wav, 36))));
        // 40 bytes include the "data" tag but cut off its 4-byte length, which gives an
        // IOException.
        assertThrows(IOException.class, () -> AudioFileIo.readAudioHeader(reader(Arrays.copyOf(wav, 40))));
        // neither RIFF nor FORM
        byte[] unknown = "OggS and more bytes".getBytes();
        assertThrows(RuntimeException.class, () -> AudioFileIo.readAudioHeader(reader(unknown)));
        // isRiffOrForm returns false for these bytes, and readAudioHeader throws.
        assertFalse(AudioFileIo.isRiffOrForm(reader(unknown)));
        assertThrows(ServiceException.class, () -> AudioConverter.open(new ByteArrayInputStream(unknown)));
        // a FLAC stream cut inside its stream info
        byte[] flac = Arrays.copyOf(resource("tone.flac"), 20);
        assertThrows(ServiceException.class, () -> AudioConverter.open(new ByteArrayInputStream(flac)));
    }
}
