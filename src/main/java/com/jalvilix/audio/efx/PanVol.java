/*
 * Wraps a StereoProcessor as a pan and volume effect. initialize creates the processor, the two
 * setters push converted values into it, and process hands it inputBuffers with the sample count.
 * initialize must run before the setters or process, because the processor is only created there.
 */
package com.jalvilix.audio.efx;

import unnamed.ResampledAudioSource;
import unnamed.Oscillator;
import unnamed.StereoProcessor;
import unnamed.FormatUtils;

public class PanVol extends Effect {

    public StereoProcessor processor;
    /**
     * -128 marks a value not yet applied. The reset methods restore it so that the next setter
     * call with any other value gets past its equality check.
     */
    public int panValue = -128;
    public int volValue = -128;

    public PanVol() {
        displayName      = "Pan/Vol";
        firstLabel        = "Pan";
        firstShortLabel  = "Pan";
        secondLabel       = "Vol";
        secondShortLabel = "Vol";
    }

    @Override
    public void resetFirst()  { panValue = -128; }

    @Override
    public void resetSecond() { volValue = -128; }

    /**
     * Maps the 0–100 control to a signed pan: 0 gives -100, 50 gives 0 and 100 gives 100, all
     * within byte range for the cast in setFirstValue.
     */
    public int scaleToPan(int value) {
        return value * 2 - 100;
    }

    @Override
    public String formatFirstValue(int value) {
        return FormatUtils.formatPan(scaleToPan(value));
    }

    @Override
    public int getFirstIndex()  { return panValue; }

    @Override
    public int getSecondIndex() { return volValue; }

    @Override
    public void initialize(ResampledAudioSource output, Oscillator osc) {
        processor = new StereoProcessor();
    }

    @Override
    public void process(float[][] inputBuffers, float[][] outputBuffers, int sampleCount) {
        processor.process(inputBuffers, sampleCount);
    }

    @Override
    public void resetCountdowns() {
    }

    @Override
    public void setFirstValue(int value) {
        if (value == panValue)
            return;
        panValue = value;
        processor.setPan((byte) scaleToPan(value));
    }

    @Override
    public void setSecondValue(int value) {
        if (value == volValue)
            return;
        volValue = value;
        processor.setVolume((byte) value);
    }
}
