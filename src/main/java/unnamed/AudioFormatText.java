/*
 * Builds short display strings for audio properties. One gives a PCM summary of bit depth, sample
 * rate in kHz and channel layout; the other gives a duration followed by a byte size.
 */
package unnamed;

/**
 * Summary text builders for audio format fields.
 */
public abstract class AudioFormatText {

    public static String formatPcmInfo(int bits, int rate, int channels) {
        StringBuffer buffer = (new StringBuffer())
                .append(bits)
                .append((char) 8202)
                .append("bit, ");
        // Whole kHz values drop the decimal: 48000 gives 48.0, which equals 48, so the text is
        // "48", while 44100 gives "44.1". Any channel count other than 1 reads "Stereo".
        float khz = (float) rate / 1000.0F;
        int wholeKhz = (int) khz;
        String khzText = (float) wholeKhz == khz ? String.valueOf(wholeKhz) : String.valueOf(khz);
        return buffer.append(khzText)
                .append((char) 8202)
                .append("kHz, ")
                .append(channels == 1 ? "Mono" : "Stereo")
                .toString();
    }

    public static String formatDurationRate(long duration, int bytes) {
        return TimeUtils.formatDuration(duration) + " (" + SizeFormatter.formatBytes(bytes) + ")";
    }
}
