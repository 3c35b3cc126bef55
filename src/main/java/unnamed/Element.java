/*
 * Holds the decoded fields of one FLAC frame header and prints them on one line in toString.
 */
package unnamed;

/**
 * Header of one FLAC frame. count is the block size: samples per channel in the frame.
 */
public class Element {
    public int count;
    public int sampleRate;
    /**
     * For assignments 8 to 10 the frame is stereo, so channels is 2.
     */
    public int channels;
    // 0-7 independent channels, 8 left/side, 9 side/right, 10 mid/side
    public int channelAssignment;
    public int bitsPerSample;
    /**
     * toString prints this as the frame number.
     */
    public long number;

    @Override
    public String toString() {
        return "Frame " + number + ": " + count + " samples, " + sampleRate + " Hz, " + channels + " ch (assignment "
                + channelAssignment + "), " + bitsPerSample + " bit";
    }
}
