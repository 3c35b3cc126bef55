/*
 * Turns an MPEG audio stream into PCM, one frame per decodeNext call. The Bitstream reads a
 * header, the nested decoder decodes that frame into a SampleBuffer, and the samples are appended
 * to pcmBuffer. The SampleBuffer is built from the first frame and handed to the decoder, which
 * keeps a reference so its layer 1 path writes to the same buffer. Reaching the end marks
 * pcmBuffer ended, and JLayer errors surface as IOException.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

import javazoom.jl.decoder.Bitstream;
import javazoom.jl.decoder.BitstreamException;
import javazoom.jl.decoder.Decoder;
import javazoom.jl.decoder.DecoderException;
import javazoom.jl.decoder.FrameDecoder;
import javazoom.jl.decoder.Header;
import javazoom.jl.decoder.Obuffer;
import javazoom.jl.decoder.SampleBuffer;

/**
 * Decodes MPEG audio (layers 1 to 3) frame by frame to 16-bit PCM with JLayer; layer 1 frames go
 * through the app's Mp3FrameDecoder.
 */
public class MpegDecodingStream extends PcmDecodingStream {
    public Bitstream bitstream;
    public LayerDecoder decoder = new LayerDecoder();
    public SampleBuffer output;

    public MpegDecodingStream(InputStream stream, BaseMetadata metadata, long totalLength) {
        super(stream, metadata, totalLength, 4096);
        // The Bitstream reads the same InputStream that was passed to the superclass.
        bitstream = new Bitstream(stream);
    }

    /** The encoding of a frame header's version and layer. */
    public static BaseMetadata.NamedTag encodingOf(Header header) {
        AudioFormat2.Endianness[][] types = {
                {MpegLayerType.MPEG2_L1, MpegLayerType.MPEG2_L2, MpegLayerType.MPEG2_L3},
                {MpegLayerType.MPEG1_L1, MpegLayerType.MPEG1_L2, MpegLayerType.MPEG1_L3},
                {MpegLayerType.MPEG2DOT5_L1, MpegLayerType.MPEG2DOT5_L2, MpegLayerType.MPEG2DOT5_L3}};
        // Rows follow header.version() and columns follow the layer minus one. For example,
        // version 1 with layer 3 selects types[1][2], MPEG1_L3.
        return types[header.version()][header.layer() - 1];
    }

    @Override
    public void decodeNext() throws IOException {
        try {
            Header header = bitstream.readFrame();
            // A null header means no further frame could be read, so the PCM buffer is marked
            // ended and nothing is written.
            if (header == null) {
                pcmBuffer.setEnded(true);
                return;
            }
            if (output == null) {
                // This is made only once, from the first frame's sample rate and channel mode, and
                // is reused for every later frame.
                output = new SampleBuffer(header.frequency(), header.mode() == Header.SINGLE_CHANNEL ? 1 : 2);
                decoder.setOutputBuffer(output);
            }
            decoder.decodeFrame(header, bitstream);
            // The frame is closed before its samples are copied out, so the next readFrame starts
            // on a fresh frame.
            bitstream.closeFrame();
            pcmBuffer.write(output.getBuffer(), 0, output.getBufferLength());
        } catch (BitstreamException | DecoderException e) {
            // Both JLayer exception types are wrapped, so callers only handle IOException.
            throw new IOException(e);
        }
    }

    @Override
    public void close() throws IOException {
        try {
            bitstream.close();
        } catch (BitstreamException e) {
            throw new IOException(e);
        }
    }

    /**
     * JLayer's decoder with layer 1 frames handed to Mp3FrameDecoder.
     */
    public static class LayerDecoder extends Decoder {
        public Obuffer output;
        public Mp3FrameDecoder layer1;
        public SampleSynthesizer left;
        public SampleSynthesizer right;

        @Override
        public void setOutputBuffer(Obuffer output) {
            super.setOutputBuffer(output);
            // A reference is kept because retrieveDecoder hands this same buffer to the layer 1
            // decoder.
            this.output = output;
        }

        @Override
        protected FrameDecoder retrieveDecoder(Header header, Bitstream stream, int layer) throws DecoderException {
            if (layer != 1) {
                return super.retrieveDecoder(header, stream, layer);
            }
            // The synthesizers and the layer 1 decoder are created on the first layer 1 frame and
            // reused afterwards, but init runs again for every frame with its current header.
            if (layer1 == null) {
                left = new SampleSynthesizer(0, 32700.0F);
                right = new SampleSynthesizer(1, 32700.0F);
                layer1 = new Mp3FrameDecoder();
            }
            // 0: both channels
            layer1.init(stream, header, left, right, output, 0);
            return layer1;
        }
    }
}
