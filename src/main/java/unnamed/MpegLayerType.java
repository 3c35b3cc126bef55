/*
 * Defines nine named constants, one for each pairing of MPEG version 1, 2 or 2.5 with layer 1, 2
 * or 3, typed as AudioFormat2.Endianness. Each is a separate instance created when the class
 * loads. The constructor only passes the name to the superclass, and because it is public, further
 * instances with any name can be made.
 */
package unnamed;

public class MpegLayerType extends AudioFormat2.Endianness {
    public static final AudioFormat2.Endianness MPEG1_L1 = new MpegLayerType("MPEG1L1");
    public static final AudioFormat2.Endianness MPEG1_L2 = new MpegLayerType("MPEG1L2");
    public static final AudioFormat2.Endianness MPEG1_L3 = new MpegLayerType("MPEG1L3");
    public static final AudioFormat2.Endianness MPEG2_L1 = new MpegLayerType("MPEG2L1");
    public static final AudioFormat2.Endianness MPEG2_L2 = new MpegLayerType("MPEG2L2");
    public static final AudioFormat2.Endianness MPEG2_L3 = new MpegLayerType("MPEG2L3");
    public static final AudioFormat2.Endianness MPEG2DOT5_L1 = new MpegLayerType("MPEG2DOT5L1");
    public static final AudioFormat2.Endianness MPEG2DOT5_L2 = new MpegLayerType("MPEG2DOT5L2");
    public static final AudioFormat2.Endianness MPEG2DOT5_L3 = new MpegLayerType("MPEG2DOT5L3");

    public MpegLayerType(String name) {
        super(name);
    }
}
