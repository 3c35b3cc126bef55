package unnamed;

/**
 * Reads one sample for a given position and channel from chunked 16-bit PCM
 * data. Supports linear interpolation and an optional gain.
 *
 * <p>Samples are stored in chunks of {@code chunkRatio} entries. The incoming
 * position is first rescaled to the sample's own rate, then resolved to a
 * chunk and an offset within that chunk. At chunk boundaries, interpolation
 * reaches into the next chunk's first sample.
 *
 * <p>The output is normalised to the float range by multiplying by
 * {@code 3.051851e-5} (about {@code 1/32767}).
 */
public class WaveSampleReader implements ParameterSource {

    public SampleLoader waveTable;
    public boolean gainEnabled;

    /**
     * Constructs a new sample reader for the given wave table.
     *
     * @param waveTable   the chunked PCM data holder
     * @param gainEnabled {@code true} to apply the wave table's gain
     */
    public WaveSampleReader(SampleLoader waveTable, boolean gainEnabled) {
        this.waveTable = waveTable;
        this.gainEnabled = gainEnabled;
    }

    /**
     * Returns {@code value * newMinusOne / oldMinusOne}, computed in double
     * precision.
     *
     * @param value       the value to rescale
     * @param oldMinusOne the divisor
     * @param newMinusOne the multiplier
     * @return the rescaled value as a {@code float}
     */
    public static float rescale(float value, int oldMinusOne, int newMinusOne) {
        return (float) ((double) value * newMinusOne / (double) oldMinusOne);
    }

    /**
     * Reads one float sample for the given {@code sampleIndex} and
     * {@code channel}, optionally with interpolation and gain applied.
     *
     * <p>The sample index is resolved by dividing by the chunk ratio:
     * the integer quotient selects the chunk, the integer remainder
     * selects the offset within the chunk. Both are clamped to the last
     * available chunk and entry. When {@code interpolate} is {@code true}
     * and the index falls between two samples, the two adjacent values are
     * linearly interpolated. The result is normalised and, if
     * {@code gainEnabled} is set, multiplied by the wave table's gain.
     *
     * @param sampleIndex the requested position in the PCM data
     * @param channel     the channel to read from
     * @param interpolate {@code true} for linear interpolation
     * @return the normalised sample value
     */
    private float readSample(float sampleIndex, int channel, boolean interpolate) {
        float cannedGain = gainEnabled ? waveTable.gain : 1;

        SampleLoader wt = waveTable;
        int chunkRatio = wt.chunkRatio;
        short[][][] chunks = wt.samples;

        int wholeSampleIndex = (int) sampleIndex;
        // Example with chunkRatio 1024: index 2500.25 gives whole 2500 and fraction 0.25. That
        // selects chunk 2 at offset 452.
        float fraction = sampleIndex - wholeSampleIndex;
        int offsetInChunk = wholeSampleIndex % chunkRatio;
        int chunkIndex = (wholeSampleIndex - offsetInChunk) / chunkRatio;

        // Indexes past the last chunk read from the last chunk instead of failing.
        if (chunkIndex > chunks.length - 1) {
            chunkIndex = chunks.length - 1;
        }

        short[] chunkData = chunks[chunkIndex][channel];

        // A chunk may hold fewer than chunkRatio entries, so the offset is also limited to that
        // chunk's last entry.
        int chunkDataIndex = chunkData.length - 1;
        if (offsetInChunk > chunkDataIndex) {
            offsetInChunk = chunkDataIndex;
        }

        float startSample = chunkData[offsetInChunk];

        if (interpolate) {
            if (fraction > 0) {
                int valueA;
                if (offsetInChunk < chunkDataIndex) {
                    valueA = chunkData[offsetInChunk + 1];
                    startSample += fraction * (valueA - startSample);
                } else if (chunkIndex < chunks.length - 1) {
                    chunkData = chunks[chunkIndex + 1][channel];
                    valueA = chunkData[0];
                    startSample += fraction * (valueA - startSample);
                }
            }
        }

        startSample *= 3.051851e-5f;

        // The gain is applied only when enabled. cannedGain is 1 otherwise.
        if (gainEnabled) {
            startSample *= cannedGain;
        }

        return startSample;
    }

    @Override
    public int getMinValue() {
        SampleLoader wt = waveTable;
        AudioFormat3 swi = wt.sampleInfo;
        return swi.getMinValue();
    }

    @Override
    public int getMaxValue() {
        SampleLoader wt = waveTable;
        AudioFormat3 swi = wt.sampleInfo;
        // The upper bound reported is the sample's rate, not a sample count.
        return swi.sampleRate;
    }

    @Override
    public float scale(float position, int channel, boolean interpolate) {
        float sampleIndex = toSampleIndex(position);
        return readSample(sampleIndex, channel, interpolate);
    }

    /**
     * Returns -1 unchanged rather than rescaling it. Any other position becomes position × output
     * rate ÷ sample rate: 1000 with a 22050 Hz sample and 44100 Hz output gives 2000.
     */
    public final float toSampleIndex(float position) {
        if (position == -1) {
            return -1;
        }

        int sampleNumber = waveTable.getSampleInfo().sampleRate;
        int rate = ServiceHolder.engine.getSampleRate();
        return rescale(position, sampleNumber, rate);
    }

}
