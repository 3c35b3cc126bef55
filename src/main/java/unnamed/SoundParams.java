package unnamed;

/**
 * Sound settings. The arrays are allocated at fixed sizes of three entries, and six for modMatrix.
 */
public class SoundParams {
    public String title;
    public int index;
    public boolean active;
    public int mode;
    public String sampleName;
    public int[] envelopeTimes = new int[3];
    public int[] envelopeLevels = new int[3];
    public int[] envelopeCurves = new int[3];
    public int[] loopPoints = new int[3];
    public int[] lfoRates = new int[3];
    public int[] lfoDepths = new int[3];
    public int pitchOffset;
    public int velocity;
    public int[] modMatrix = new int[6];

    @Override
    public boolean equals(Object obj) {
        if (obj != null && (obj instanceof SoundParams)) {
            SoundParams other = (SoundParams) obj;
            if (this.index != other.index) {
                return false;
            }
            if (this.active != other.active) {
                return false;
            }
            if (this.mode != other.mode) {
                return false;
            }
            String name = this.sampleName;
            // Two null sample names count as equal. A null and a non-null name do not.
            if (name != null || other.sampleName != null) {
                if (name == null) {
                    return false;
                }
                String otherName = other.sampleName;
                if (otherName == null || !name.equals(otherName)) {
                    return false;
                }
            }
            if (!IntArrays.arraysEqual(this.envelopeTimes, other.envelopeTimes)) {
                return false;
            }
            if (this.pitchOffset != other.pitchOffset) {
                return false;
            }
            if (this.velocity != other.velocity) {
                return false;
            }
            if (!IntArrays.arraysEqual(this.modMatrix, other.modMatrix)) {
                return false;
            }
            if (!IntArrays.arraysEqual(this.envelopeLevels, other.envelopeLevels)) {
                return false;
            }
            if (!IntArrays.arraysEqual(this.envelopeCurves, other.envelopeCurves)) {
                return false;
            }
            if (!IntArrays.arraysEqual(this.loopPoints, other.loopPoints)) {
                return false;
            }
            if (!IntArrays.arraysEqual(this.lfoRates, other.lfoRates)) {
                return false;
            }
            if (!IntArrays.arraysEqual(this.lfoDepths, other.lfoDepths)) {
                return false;
            }
            return true;
        }
        return false;
    }

    @Override
    public String toString() {
        // Formatting is left to ThemePresets, so the text can change without this class changing.
        return ThemePresets.describe(this);
    }
}
