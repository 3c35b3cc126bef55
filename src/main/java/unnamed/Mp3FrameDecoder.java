/*
 * Decodes one frame from a Bitstream into two SampleSynthesizer outputs. init must supply the
 * stream, header, synthesizers, output and channel mode before decodeFrame runs. decodeFrame
 * builds one ScaleTable per subband according to the header mode, then reads every allocation,
 * then every scale factor, then rounds of samples; the bitstream is consumed strictly in that
 * order, and later reads depend on the allocations. Each round dequantizes every subband into the
 * synthesizers and flushes the left one, and also the right one in channel mode 0 outside header
 * mode 3.
 */
package unnamed;

import javazoom.jl.decoder.Bitstream;
import javazoom.jl.decoder.Crc16;
import javazoom.jl.decoder.DecoderException;
import javazoom.jl.decoder.FrameDecoder;
import javazoom.jl.decoder.Header;
import javazoom.jl.decoder.Obuffer;

public class Mp3FrameDecoder implements FrameDecoder {
  /**
   * Has one slot per possible subband; only the first subbandCount slots are filled for a frame.
   */
  public ScaleTable[] channels;
  public SampleSynthesizer channelLeft;
  public SampleSynthesizer channelRight;
  public Bitstream bitstream;
  public Header header;
  public Obuffer output;
  /**
   * The constructor sets a fresh Crc16, which readBlockSideInfo feeds with each allocation field.
   */
  public Crc16 crc = null;
  /**
   * Passed to every decodeBlock as ch: 0 fills both synthesizers, while 1 or 2 sends samples only
   * to the left synthesizer, with the part chosen by each subband class.
   */
  public int channelMode;
  public int subbandCount;
  public int mode;

  public Mp3FrameDecoder() {
    crc = new Crc16();
  }

  @Override
  public void decodeFrame() throws DecoderException {
    // Frame-dependent counts are refreshed on each call, and the new array discards the previous
    // frame's channel objects.
    subbandCount = header.number_of_subbands();
    channels = new ScaleTable[32];
    mode = header.mode();

    createChannels();
    readSideInfo();
    noop();

    // Scale factors and samples are read only when crc is non-null or the header checksum passes;
    // otherwise the frame produces no output.
    if (crc != null || header.checksum_ok()) {
      readChannelData();
      decodeSamples();
    }
  }

  /**
   * Must run before decodeFrame, which dereferences every field set here; mode is stored as
   * channelMode, not as the header mode.
   */
  public void init(Bitstream stream, Header frameHeader, SampleSynthesizer leftChannel, SampleSynthesizer channel, Obuffer outStream, int mode) {
    this.bitstream = stream;
    this.header = frameHeader;
    this.channelLeft = leftChannel;
    this.channelRight = channel;
    this.output = outStream;
    this.channelMode = mode;
  }

  public void createChannels() {
    int i;
    // Mode 3 uses single-value ChannelState; mode 1 uses ScaledChannel below header.intensity_stereo_bound() and
    // PartialChannel from there up; other modes use ScaledChannel throughout.
    if (mode == 3) {
      for (i = 0; i < subbandCount; ++i)
        channels[i] = new ChannelState(i);
    } else if (mode == 1) {
      for (i = 0; i < header.intensity_stereo_bound(); ++i)
        channels[i] = new ScaledChannel(i);
      for (; i < subbandCount; ++i)
        channels[i] = new PartialChannel(i);
    } else {
      for (i = 0; i < subbandCount; ++i)
        channels[i] = new ScaledChannel(i);
    }
  }

  /**
   * Reads every subband's allocation before any scale factor, because readScales skips subbands
   * whose allocation is zero.
   */
  public void readSideInfo() throws DecoderException {
    for (int i = 0; i < subbandCount; ++i)
      channels[i].readBlockSideInfo(bitstream, header, crc);
  }

  public void decodeSamples() {
    // This local header mode shadows the field; with mode 3 the right synthesizer is never
    // flushed.
    int mode = header.mode();
    boolean chunkComplete = false;
    boolean blockComplete = false;

    // chunkComplete and blockComplete keep only the last subband's result; all subbands start
    // their counters at 0 and advance together, so the last one stands for all, and the loop ends
    // after twelve rows.
    do {
      for (int i = 0; i < subbandCount; ++i)
        chunkComplete = channels[i].readData(bitstream);

      // All three channel classes return true from decodeBlock, so this inner loop runs once per
      // row read above.
      do {
        for (int i = 0; i < subbandCount; ++i)
          blockComplete = channels[i].decodeBlock(channelMode, this.channelLeft, this.channelRight);

        this.channelLeft.writeSamples(this.output);

        // continue jumps to the while test, so the right synthesizer is flushed only for
        // channelMode 0 outside header mode 3.
        if (channelMode != 0 || mode == 3) continue;

        this.channelRight.writeSamples(this.output);
      } while (!blockComplete);

    } while (!chunkComplete);
  }

  public void noop() {

  }

  /**
   * Requires readSideInfo first, since each subband reads 6-bit scale indices only for its nonzero
   * allocations.
   */
  public void readChannelData() {
    for (int i = 0; i < subbandCount; ++i)
      channels[i].readScales(bitstream, header);
  }


  /**
   * Per-subband decoding contract, called in order: readBlockSideInfo, readScales, then
   * alternating readData and decodeBlock.
   */
  public static abstract class ScaleTable {
    /**
     * Has 64 entries, so any index from get_bits(6), 0 to 63, is in range.
     */
    public static final float[] SCALE_FACTORS = {
        2.0f, 1.587401f, 1.2599211f, 1.0f, 0.7937005f, 0.62996054f,
        0.5f, 0.39685026f, 0.31498027f, 0.25f, 0.19842513f, 0.15749013f,
        0.125f, 0.099212565f, 0.07874507f, 0.0625f, 0.049606282f, 0.039372534f,
        0.03125f, 0.024803141f, 0.019686267f, 0.015625f, 0.012401571f, 0.009843133f,
        0.0078125f, 0.0062007853f, 0.0049215667f, 0.00390625f, 0.0031003926f, 0.0024607833f,
        0.001953125f, 0.0015501963f, 0.0012303917f, 9.765625E-4f, 7.7509816E-4f, 6.1519584E-4f,
        4.8828125E-4f, 3.8754908E-4f, 3.0759792E-4f, 2.4414062E-4f, 1.9377454E-4f, 1.5379896E-4f,
        1.2207031E-4f, 9.688727E-5f, 7.689948E-5f, 6.1035156E-5f, 4.8443635E-5f, 3.844974E-5f,
        3.0517578E-5f, 2.4221818E-5f, 1.922487E-5f, 1.5258789E-5f, 1.2110909E-5f, 9.612435E-6f,
        7.6293945E-6f, 6.0554544E-6f, 4.8062175E-6f, 3.8146973E-6f, 3.0277272E-6f, 2.4031087E-6f,
        1.9073486E-6f, 1.5138636E-6f, 1.2015544E-6f, 0.0f
    };

    public abstract void readScales(Bitstream bitstream, Header header);

    public abstract boolean readData(Bitstream bitstream);

    public abstract void readBlockSideInfo(Bitstream bitstream, Header header, Crc16 crc) throws DecoderException;

    public abstract boolean decodeBlock(int channelMode, SampleSynthesizer left, SampleSynthesizer right);


  }

  public static class ChannelState extends ScaleTable {
    /**
     * Both tables have 15 entries indexed by a 4-bit allocation; 15 is rejected before lookup, so
     * only 1 to 14 are read, and 0 leaves the subband silent.
     */
    public static final float[] LONG_SCALE = {
        0.0f, 0.6666667f, 0.2857143f, 0.13333334f, 0.06451613f, 0.031746034f,
        0.015748031f, 0.007843138f, 0.0039138943f, 0.0019550342f, 9.770396E-4f, 4.884005E-4f,
        2.4417043E-4f, 1.2207776E-4f, 6.103702E-5f
    };
    public static final float[] LONG_SCALE_NEG = {
        0.0f, -0.6666667f, -0.8571429f, -0.9333334f, -0.9677419f, -0.98412704f,
        -0.992126f, -0.9960785f, -0.99804306f, -0.9990225f, -0.9995115f, -0.99975586f,
        -0.9998779f, -0.99993896f, -0.9999695f
    };

    /**
     * Holds the 4-bit allocation; 0 makes every later step skip this subband.
     */
    public int scaleIndex;
    public float scaleValue;
    /**
     * Sample width is the allocation plus one, e.g. allocation 3 reads 4-bit samples.
     */
    public int bitCount;
    public float sample;
    public float factor;
    public float offset;


    public int subband;
    /**
     * Counts readData calls, wrapping to 0 and reporting completion on the twelfth.
     */
    public int counter;

    public ChannelState(int subband) {
      this.subband = subband;
      counter = 0;
    }

    @Override
    public void readScales(Bitstream bitstream, Header header) {
      if (scaleIndex != 0) {
        scaleValue = ScaleTable.SCALE_FACTORS[bitstream.get_bits(6)];
      }
    }

    @Override
    public boolean readData(Bitstream bitstream) {
      // The counter below advances even for a zero allocation, so silent subbands stay in step
      // with the others.
      if (scaleIndex != 0) {
        sample = (float) bitstream.get_bits(bitCount);
      }
      if (++counter == 12) {
        counter = 0;
        return true;
      }
      return false;
    }

    @Override
    public void readBlockSideInfo(Bitstream bitstream, Header header, Crc16 crc) throws DecoderException {
      scaleIndex = bitstream.get_bits(4);
      // A value of 15 would index past both 15-entry tables, so it aborts the frame before the CRC
      // update.
      if (scaleIndex == 15) {
        throw new DecoderException(514, null);
      }
      if (crc != null) {
        crc.add_bits(scaleIndex, 4);
      }
      if (scaleIndex != 0) {
        bitCount = scaleIndex + 1;
        factor = LONG_SCALE[scaleIndex];
        offset = LONG_SCALE_NEG[scaleIndex];
      }
    }

    @Override
    public boolean decodeBlock(int ch, SampleSynthesizer left, SampleSynthesizer right) {
      // Dequantizes as (sample*factor+offset)*scaleValue; with allocation 3 and scale index 3
      // (1.0), raw samples 0, 7 and 15 give about -0.933, 0.0 and 1.067. Channel mode 2 drops this
      // part.
      if (scaleIndex != 0 && ch != 2) {
        left.addSample((sample * factor + offset) * scaleValue, subband);
      }
      return true;
    }
  }

  /**
   * Carries a second allocation, scale and sample beside the inherited ones; each step handles the
   * inherited part first and then the second, matching the bitstream order.
   */
  public static class ScaledChannel extends ChannelState {
    public float rightScale;
    public float rightFactor;
    public float rightOffset;
    public float rightSample;
    public int rightBitCount;
    public int rightIndex;

    public ScaledChannel(int i) {
      super(i);
    }

    @Override
    public void readScales(Bitstream bitstream, Header header) {
      if (scaleIndex != 0) {
        scaleValue = SCALE_FACTORS[bitstream.get_bits(6)];
      }
      if (rightIndex != 0) {
        rightScale = SCALE_FACTORS[bitstream.get_bits(6)];
      }
    }

    @Override
    public boolean readData(Bitstream bitstream) {
      boolean result = super.readData(bitstream);
      if (rightIndex != 0) {
        rightSample = (float) bitstream.get_bits(rightBitCount);
      }
      return result;
    }

    @Override
    public void readBlockSideInfo(Bitstream bitstream, Header header, Crc16 crc) throws DecoderException {
      scaleIndex = bitstream.get_bits(4);
      rightIndex = bitstream.get_bits(4);
      // Either field equal to 15 aborts the frame before any CRC update.
      if (scaleIndex == 15 || rightIndex == 15) {
        throw new DecoderException(514, null);
      }
      if (crc != null) {
        crc.add_bits(scaleIndex, 4);
        crc.add_bits(rightIndex, 4);
      }
      if (scaleIndex != 0) {
        bitCount = scaleIndex + 1;
        factor = LONG_SCALE[scaleIndex];
        offset = LONG_SCALE_NEG[scaleIndex];
      }
      if (rightIndex != 0) {
        rightBitCount = rightIndex + 1;
        rightFactor = LONG_SCALE[rightIndex];
        rightOffset = LONG_SCALE_NEG[rightIndex];
      }
    }

    @Override
    public boolean decodeBlock(int ch, SampleSynthesizer left, SampleSynthesizer right) {
      super.decodeBlock(ch, left, right);
      // In channel mode 0 the second part goes to the right synthesizer, in mode 1 it is skipped,
      // and in any other mode it is added to the left one.
      if (rightIndex != 0 && ch != 1) {
        float value = (rightSample * rightFactor + rightOffset) * rightScale;
        int sb = subband;
        if (ch == 0) {
          right.addSample(value, sb);
        } else {
          left.addSample(value, sb);
        }
      }
      return true;
    }
  }

  /**
   * Shares one allocation and one sample between two scale factors, reading both scales only when
   * the allocation is nonzero.
   */
  public static class PartialChannel extends ChannelState {
    public float secondScale;

    public PartialChannel(int i) {
      super(i);
    }

    @Override
    public void readScales(Bitstream bitstream, Header header) {
      if (scaleIndex != 0) {
        scaleValue = SCALE_FACTORS[bitstream.get_bits(6)];
        secondScale = SCALE_FACTORS[bitstream.get_bits(6)];
      }
    }

    @Override
    public boolean readData(Bitstream bitstream) {
      boolean result = super.readData(bitstream);
      return result;
    }

    @Override
    public void readBlockSideInfo(Bitstream bitstream, Header header, Crc16 crc) throws DecoderException {
      super.readBlockSideInfo(bitstream, header, crc);
    }

    @Override
    public boolean decodeBlock(int ch, SampleSynthesizer left, SampleSynthesizer right) {
      if (scaleIndex != 0) {
        // Overwrites sample with its dequantized value, so each decodeBlock needs a fresh readData
        // before it.
        sample = sample * factor + offset;
        // Mode 0 sends the value under each scale to its own synthesizer; mode 1 uses the first
        // scale and any other mode the second, both added to the left synthesizer.
        if (ch == 0) {
          float value1 = sample * scaleValue;
          float value2 = sample * secondScale;
          int sb = subband;
          left.addSample(value1, sb);
          right.addSample(value2, sb);
        } else {
          float value = sample;
          int size = subband;
          float scale = ch == 1 ? scaleValue : secondScale;
          left.addSample(value * scale, size);
        }
      }
      return true;
    }
  }
}
