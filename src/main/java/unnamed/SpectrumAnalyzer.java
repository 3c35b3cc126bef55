/*
 * Feeds stereo audio blocks into a pair of alternating FFT-sized frames. When one fills, it is
 * handed to per-channel analyzers. writeSamples fills frames and sets readFrame. hasFrame reports
 * a full frame, and publishFrame runs the analysis on it. updateSmoothedBins then resamples each
 * channel's bands into cached output arrays with fast rise and smoothed decay. The caches are
 * keyed by array length, so each requested size keeps one persistent array.
 */
package unnamed;

public class SpectrumAnalyzer {

    /**
     * Left and right analyzers, fed from inputFrames channel 0 and channel 1.
     */
    public Bins binsA;

    public Bins binsB;

    /**
     * Created only when stereo is true, and then refreshed from binsA and binsB output in
     * publishFrame.
     */
    public Bins binsC;

    public Bins binsD;

    /**
     * Holds int[] index tables keyed by their length. cacheFloatB and cacheFloatC hold left and
     * right float outputs, also keyed by length.
     */
    public SparseArrayCompat cacheFloatA = new SparseArrayCompat();

    public SparseArrayCompat cacheFloatB = new SparseArrayCompat();

    public SparseArrayCompat cacheFloatC = new SparseArrayCompat();

    /**
     * Per-frame decay multiplier used when a band's level falls.
     */
    public final float smoothing;

    /**
     * Indexed [frame][channel][sample]: two frames, two channels, fftSize samples each.
     */
    public float[][][] inputFrames;

    /**
     * -1 when no frame is waiting; otherwise the index of the full frame for publishFrame.
     */
    public int readFrame = -1;

    public int writeFrame = 0;

    public int writePos = 0;

    public int fftSize;

    public int sampleRate;

    public final int fftSizeFinal;

    public boolean stereo;

    public SpectrumAnalyzer(ResampledAudioSource audioSource, boolean stereo) {
        this(audioSource, stereo, 0.1f);
    }

    public SpectrumAnalyzer(ResampledAudioSource audioSource, boolean stereo, float smoothTime) {
        this.sampleRate = audioSource.getSampleRateIn();
        // Higher sample rates get larger FFTs: 96000 Hz gives 4096, 44100 Hz gives 2048, and
        // anything below 44100 gives 1024.
        if (this.sampleRate >= 88200) {
            this.fftSize = 4096;
        } else if (this.sampleRate >= 44100) {
            this.fftSize = 2048;
        } else {
            this.fftSize = 1024;
        }
        this.fftSizeFinal = this.fftSize;
        // smoothTime/fftSize·sampleRate is the number of frames in smoothTime; the level halves
        // over that span, then 0.86 is applied. At 44100 Hz and 0.1 s this is 2.15 frames,
        // 0.5^(1/2.15) ≈ 0.725, times 0.86 ≈ 0.62.
        this.smoothing = ((float) Math.pow(0.5d, 1.0d / (smoothTime / this.fftSizeFinal * this.sampleRate))) * 0.86f;
        this.inputFrames = new float[2][2][this.fftSize];
        // stereo must be set before initBins, because initBins reads it to decide whether binsC
        // and binsD exist.
        this.stereo = stereo;
        initBins();
    }

    public static float interpolate(float fromStart, float fromEnd, double factor) {
        return (float) ((fromStart * (1.0d - factor)) + (fromEnd * factor));
    }

    /**
     * Requires hasFrame to be true, since a readFrame of -1 would index outside inputFrames.
     * readFrame is cleared here, so each full frame is analyzed once.
     */
    public void publishFrame() {
        float[][] frameData = this.inputFrames[this.readFrame];
        this.readFrame = -1;
        this.binsA.forward(frameData[0]);
        this.binsB.forward(frameData[1]);
        if (this.stereo) {
            Filter binsLeft = this.binsC;
            binsLeft.setValues(binsLeft.getBins(), this.binsA.getOutput());
            Filter binsRight = this.binsD;
            binsRight.setValues(binsRight.getBins(), this.binsB.getOutput());
            this.binsC.update();
            this.binsD.update();
        }
    }

    public int getBinCount() {
        return this.binsA.getBandCount();
    }

    /**
     * Resamples the source bands onto outputBins, divides by scale and caps at 1. A value rises at
     * once when it is at least 1e-5 and above the previous output. Otherwise the previous output
     * is multiplied by smoothing and drops to 0 once under 1e-5.
     */
    public final void updateBins(Bins channelBins, float[] outputBins, float scale) {
        int srcBins = channelBins.getBandCount() - 1;
        int tgtBins = outputBins.length - 1;
        for (int tgtBin = 0; tgtBin < tgtBins + 1; tgtBin++) {
            float energy = 0.0f;
            if (srcBins == tgtBins) {
                energy = channelBins.getBandValue(tgtBin);
            } else {
                // With 9 source bands (srcBins 8) and 4 outputs (tgtBins 3), output 1 maps to 8/3
                // ≈ 2.67. It is blended 67% toward band 3 from band 2.
                float tgtBin2 = (float) tgtBin * srcBins / tgtBins;
                float srcBin = (float) ((int) tgtBin2);
                if (tgtBin2 > srcBin) {
                    int srcBin2 = (int) tgtBin2;
                    // A position past the last interval has no upper neighbour, so the band at
                    // that position is used directly.
                    if (srcBin2 >= srcBins) {
                        energy = channelBins.getBandValue(srcBin2);
                    } else {
                        energy = interpolate(channelBins.getBandValue(srcBin2), channelBins.getBandValue(srcBin2 + 1), tgtBin2 - srcBin);
                    }
                } else {
                    energy = channelBins.getBandValue((int) srcBin);
                }
            }
            float energyNormalized = energy / scale;
            if (energyNormalized > 1.0f) {
                energyNormalized = 1.0f;
            }
            float tgtEnergyLast = outputBins[tgtBin];
            if (!(energyNormalized >= 1.0E-5f) || !(energyNormalized > tgtEnergyLast)) {
                if (tgtEnergyLast > 0.0f) {
                    float tgtEnergy = tgtEnergyLast * this.smoothing;
                    if (tgtEnergy < 1.0E-5f) {
                        energyNormalized = 0.0f;
                    } else {
                        energyNormalized = tgtEnergy;
                    }
                } else {
                    energyNormalized = tgtEnergyLast;
                }
            }
            outputBins[tgtBin] = energyNormalized;
        }
    }

    /**
     * 512 is the divisor that maps band energy onto the 0..1 output range before capping.
     */
    public void updateSmoothedBins(int outBinCount) {
        updateBins(this.binsA, getOrCreateFloats(this.cacheFloatB, outBinCount), 512.0f);
        updateBins(this.binsB, getOrCreateFloats(this.cacheFloatC, outBinCount), 512.0f);
    }

    /**
     * Spreads the table's entries over band centres and stores each band's frequency rounded to an
     * int. With 10 bands and 5 entries, binStep is 2, binStart 1 and binSpan 8, so entries use
     * bands 1, 3, 5, 7 and 9.
     */
    public final void fillIndexTable(int[] indexCache) {
        Filter bins = this.binsA;
        int binsCount = bins.getBandCount();
        int maxBin = binsCount - 1;
        int maxCache = indexCache.length - 1;
        float binStep = binsCount / (indexCache.length + 0.0f);
        float binStart = binStep / 2.0f;
        float binSpan = binsCount - binStep;
        for (int i = 0; i < indexCache.length; i++) {
            int srcBin = (int) ((((i * binSpan) / maxCache) + binStart) + 0.5f);
            if (srcBin > maxBin) {
                srcBin = maxBin;
            }
            indexCache[i] = (int) (bins.getBandFrequency(srcBin) + 0.5f);
        }
    }

    /**
     * Built on first request for a given length, then reused; the table is not rebuilt if the
     * bands change later.
     */
    public int[] getIntCache(int cacheKey) {
        int[] indexes = (int[]) this.cacheFloatA.get(cacheKey);
        if (indexes == null) {
            indexes = new int[cacheKey];
            fillIndexTable(indexes);
            this.cacheFloatA.put(cacheKey, indexes);
        }
        return indexes;
    }

    /**
     * Key 0 selects the left-channel outputs; any other key selects the right.
     */
    public float[] getFloatCache(int cacheKey, int cacheSize) {
        return getOrCreateFloats(cacheKey == 0 ? this.cacheFloatB : this.cacheFloatC, cacheSize);
    }

    public final float[] getOrCreateFloats(SparseArrayCompat arrayCache, int size) {
        float[] inner = (float[]) arrayCache.get(size);
        if (inner == null) {
            inner = new float[size];
            arrayCache.put(size, inner);
        }
        return inner;
    }

    public boolean hasFrame() {
        return this.readFrame >= 0;
    }

    /**
     * All analyzers share the default window. The stereo pair uses a different second log-average
     * argument than binsA and binsB.
     */
    public void initBins() {
        WindowFunction windowFunction = Filter.DEFAULT_WINDOW;
        this.binsA = new Bins(this.fftSize, this.sampleRate);
        this.binsB = new Bins(this.fftSize, this.sampleRate);
        this.binsA.setWindow(windowFunction);
        this.binsB.setWindow(windowFunction);
        this.binsA.setLogAverages(33, 24);
        this.binsB.setLogAverages(33, 24);
        if (this.stereo) {
            this.binsC = new Bins(this.fftSize, this.sampleRate);
            this.binsD = new Bins(this.fftSize, this.sampleRate);
            this.binsC.setWindow(windowFunction);
            this.binsD.setWindow(windowFunction);
            this.binsC.setLogAverages(33, 4);
            this.binsD.setLogAverages(33, 4);
        }
    }

    /**
     * The incoming block must fit in the current frame's free space plus one whole frame. A larger
     * remainder makes the wrap copy throw IndexOutOfBoundsException.
     */
    public void writeSamples(float[][] audioOutput, int inputWindowSize) {
        float[][] frame = this.inputFrames[this.writeFrame];
        int availableWindowSize = this.fftSize - this.writePos;

        // When the block exactly fills the frame, writePos reaches fftSize and the frame is
        // published on the next call, whose free space is then 0.
        if (availableWindowSize >= inputWindowSize) {
            System.arraycopy(audioOutput[0], 0, frame[0], this.writePos, inputWindowSize);
            System.arraycopy(audioOutput[1], 0, frame[1], this.writePos, inputWindowSize);
            this.writePos += inputWindowSize;
            return;
        }

        if (availableWindowSize > 0) {
            System.arraycopy(audioOutput[0], 0, frame[0], this.writePos, availableWindowSize);
            System.arraycopy(audioOutput[1], 0, frame[1], this.writePos, availableWindowSize);
        }
        // The filled frame becomes readable and writing moves to the other frame. A frame that was
        // never published is overwritten.
        this.readFrame = this.writeFrame;
        this.writeFrame++;
        if (this.writeFrame >= this.inputFrames.length) {
            this.writeFrame = 0;
        }

        float[][] nextFrame = this.inputFrames[this.writeFrame];
        this.writePos = 0;
        // The part of the block that did not fit starts the next frame at position 0.
        int wrapWindowSize = inputWindowSize - availableWindowSize;
        System.arraycopy(audioOutput[0], availableWindowSize, nextFrame[0], 0, wrapWindowSize);
        System.arraycopy(audioOutput[1], availableWindowSize, nextFrame[1], 0, wrapWindowSize);
        this.writePos += wrapWindowSize;
    }

    /**
     * Only the frame pointers are reset; old samples stay in the buffers until they are
     * overwritten.
     */
    public void resetState() {
        this.readFrame = -1;
        this.writeFrame = 0;
        this.writePos = 0;
    }

    /**
     * Clears the output arrays for this length, so levels restart from zero instead of decaying.
     */
    public void clearCaches(int outBinCount) {
        zeroFloats(getOrCreateFloats(this.cacheFloatB, outBinCount));
        zeroFloats(getOrCreateFloats(this.cacheFloatC, outBinCount));
    }

    public final void zeroFloats(float[] array) {
        for (int i = 0; i < array.length; i++) {
            array[i] = 0.0f;
        }
    }
}
