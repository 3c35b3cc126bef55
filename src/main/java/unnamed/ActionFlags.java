/*
 * Static holder of the voice page settings and tempo. It also has checks that read AudioEngine and
 * AblLinkManager state. A generator fills a 128-entry WaveTable from the wave shape and inversion
 * set in AppLimits. Callers read and write the fields directly, with no locking.
 */
package unnamed;

/**
 * Settings and state of the batch actions (generated values applied over a selection) and of
 * the voice pages.
 */
public abstract class ActionFlags
{
    // Voice pages.
    public static int voiceCount = 12;
    public static int sectionCount = 16;
    public static int entryCount = 128;
    public static int limit = 12;
    public static int visibleRowCount = 12;
    public static int activeVoice = 0;
    public static boolean smoothScroll = true;
    // Tempo new effects start from.
    public static float tempo = 120.0f;

    public static final int TABLE_SIZE = 128;

    public static void setVoice(int index) {
        activeVoice = index;
    }

    /** A recording or export of the output is running. */
    public static boolean isBusy() {
        AudioDecoder driver = AudioEngine.driver;
        // Each link is checked for null, so the answer is false when there is no driver or no
        // effect.
        return driver != null && driver.effect != null && driver.effect.running;
    }

    /** Link is on and connected, so pending changes follow the session. */
    public static boolean canSync() {
        return AblLinkManager.linkEnabled && AblLinkManager.linkActive;
    }

    /**
     * One period of the generator wave chosen in the generator dialog (0 triangle, 1 saw, 2 pulse,
     * 3 triple peak, 4 sine), inverted if set, in 0..1: the mixer scales it onto the lower..upper
     * percent.
     */
    public static WaveTable createWaveTable() {
        float[] samples = new float[TABLE_SIZE];
        // The samples cover one period without its end point: phase runs from 0 to 127/128.
        for (int i = 0; i < TABLE_SIZE; i++) {
            float phase = (float) i / TABLE_SIZE;
            // Example at phase 0.25: triangle 0.5, saw 0.25, pulse 1, triple peak 0.75 folded to
            // 0.5, sine 1; inverted, each becomes 1 minus that.
            float v;
            switch (AppLimits.waveformType) {
                case 1:
                    v = phase;
                    break;
                case 2:
                    v = phase < 0.5f ? 1f : 0f;
                    break;
                case 3: {
                    // three triangle peaks a period
                    float p3 = (phase * 3f) % 1f;
                    v = p3 < 0.5f ? p3 * 2f : 2f - p3 * 2f;
                    break;
                }
                case 4:
                    v = 0.5f + 0.5f * (float) Math.sin(2.0 * Math.PI * phase);
                    break;
                default:
                    // Any other type, 0 included, gives the triangle.
                    v = phase < 0.5f ? phase * 2f : 2f - phase * 2f;
                    break;
            }
            if (AppLimits.waveformInvert) {
                v = 1f - v;
            }
            samples[i] = v;
        }
        return new WaveTable(samples);
    }
}
