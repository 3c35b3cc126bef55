/*
 * Collects Android string resource ids from R.string under named fields for use elsewhere.
 */
package unnamed;

public abstract class ResourceIds3 {
    /**
     * The eleven ids from here through secondaryTextId are non-final, so they can be reassigned at
     * run time. Each starts as the matching R.string entry.
     */
    public static int falseId = R.string.False;
    public static int falseKb2Id = R.string.FalseKb2;
    public static int falseKb3Id = R.string.FalseKb3;
    public static int falseKb6Id = R.string.FalseKb6;
    public static int falseKbThdId = R.string.FalseKbThd;
    public static int jpegHeadId = R.string.JpegHead;
    public static int nullId = R.string.Null;
    public static int trueId = R.string.True;
    public static int trueKbId = R.string.TrueKb;
    public static int trueKb4Id = R.string.TrueKb4;
    public static int secondaryTextId = R.string.secondaryText;

    /**
     * From here on the ids are final. A missing string resource makes compilation fail at its
     * line.
     */
    public static final int REF_BEATSTOMP = R.string.REF_BEATSTOMP;
    public static final int REF_GSTOMP = R.string.REF_GSTOMP;
    public static final int cancelLabel = R.string.cancelLabel;
    public static final int demoMessage = R.string.demoMessage;
    public static final int demoMessageFull = R.string.demoMessageFull;
    public static final int demoName = R.string.demoName;
    public static final int demoTitle = R.string.demoTitle;
    public static final int loadDemoFormat = R.string.loadDemoFormat;
    public static final int rinitb = R.string.rinitb;
    public static final int storeLabel = R.string.storeLabel;
    public static final int storeUrlBase = R.string.storeUrlBase;
    public static final int storeUrlPath = R.string.storeUrlPath;
}
