/*
 * Holds one sample's envelope, velocity and loop settings, and keeps derived values in step with
 * the values they come from. The velocity-offset and sustain-rate setters recompute attackRatio
 * and releaseRatio. The decay-time and release-level setters recompute curveFactor. Start and end
 * positions are stored at the engine's sample rate and converted to and from the sample's own rate
 * through sampleRef. sampleRef must therefore be set before any conversion, position setter or
 * getFrameRate call, or those calls throw NullPointerException.
 */
package unnamed;

public class EnvelopeSettings {

    public byte velocityOffset = 0;

    public byte releaseLevel = 0;

    public byte sustainRate = 0;

    /**
     * Derived value, overwritten by updateCurves whenever decayTime or releaseLevel changes
     * through their setters.
     */
    public float curveFactor = Defaults.DEFAULT_FACTOR;

    public byte decayTime = 60;

    public byte pitchOffset = 0;

    public byte maxLevel = 127;

    public byte minLevel = 1;

    public byte levelScale = 127;

    public int slotIndex = -1;

    /**
     * -1 marks an unset position; toLinearUp and toLinearDown pass -1 through unchanged.
     */
    public float startValue = -1.0f;

    public float endValue = -1.0f;

    public int loopMode = 0;

    /** Loop type of the sample: -1 none, 0 forward, 1 forward/backward. */
    public int loopStart = -1;

    public float attackRatio = 1.0f;

    public float releaseRatio = 1.0f;

    public float velocityScale = 1.0f;

    /**
     * sustainRate divided by 100, so a rate of 25 gives 0.25 and -25 gives -0.25; its sign decides
     * which ratio is reduced.
     */
    public float sustainFactor = 0.0f;

    public SampleLoader sampleRef;

    /**
     * Computes ratio * to / from in double before narrowing to float, so large rates cannot
     * overflow an int product.
     */
    public static float scaleRatio(float ratio, int from, int to) {
        return (float) (((double) ratio * ((double) to)) / ((double) from));
    }

    /**
     * Rescales a position from the sample's rate to the engine rate: a sample at 22050 Hz played
     * by an engine at 44100 Hz maps 100 to 200.
     */
    public final float toLinearUp(float time) {
        if (time == -1.0f) {
            return -1.0f;
        }
        return scaleRatio(time, sampleRef.getSampleInfo().sampleRate, ServiceHolder.engine.getSampleRate());
    }

    public final float toLinearDown(float time) {
        if (time == -1.0f) {
            return -1.0f;
        }
        return scaleRatio(time, ServiceHolder.engine.getSampleRate(), sampleRef.getSampleInfo().sampleRate);
    }

    /**
     * Both factors come from Defaults, so curveFactor is only as current as the last call here.
     */
    public final void updateCurves() {
        curveFactor = Defaults.timeFactor(decayTime) / Defaults.levelFactor(releaseLevel);
    }

    /**
     * A positive sustainFactor shrinks the attack side: velocityScale 2.0 with factor 0.25 gives
     * 2.0 - 0.5 = 1.5, while a zero or negative factor leaves 2.0.
     */
    public final float computeAttackRatio() {
        float r1 = velocityScale;
        if (sustainFactor <= 0.0f) {
            return r1;
        }
        return r1 - (sustainFactor * r1);
    }

    /**
     * Mirror of computeAttackRatio: only a negative factor lowers the result, so factor -0.25 with
     * scale 2.0 gives 1.5.
     */
    public final float computeReleaseRatio() {
        float r1 = velocityScale;
        if (sustainFactor >= 0.0f) {
            return r1;
        }
        return r1 + (sustainFactor * r1);
    }

    /**
     * copyAllFields does not touch sampleRef, so this is the copy that also shares the other
     * object's sample reference.
     */
    public void copyFrom(EnvelopeSettings other) {
        sampleRef = other.sampleRef;
        copyAllFields(other);
    }

    public void copyAllFields(EnvelopeSettings other) {
        decayTime = other.decayTime;
        releaseLevel = other.releaseLevel;
        curveFactor = other.curveFactor;
        sustainRate = other.sustainRate;
        sustainFactor = other.sustainFactor;
        velocityOffset = other.velocityOffset;
        velocityScale = other.velocityScale;
        attackRatio = other.attackRatio;
        releaseRatio = other.releaseRatio;
        pitchOffset = other.pitchOffset;
        maxLevel = other.maxLevel;
        minLevel = other.minLevel;
        levelScale = other.levelScale;
        slotIndex = other.slotIndex;
        startValue = other.startValue;
        endValue = other.endValue;
        loopMode = other.loopMode;
        loopStart = other.loopStart;
    }

    public float getMaxValue() {
        return toLinearDown(endValue);
    }

    public float getMinValue() {
        return toLinearDown(startValue);
    }

    public float getOneValue() {
        return toLinearUp(1.0f);
    }

    public int getFrameRate() {
        return sampleRef.getSampleInfo().sampleRate;
    }

    /**
     * The converted end is capped at the last frame index, frameCount - 1; an unset -1 passes
     * through because it is below that cap.
     */
    public void setEndValue(float value) {
        float ss = toLinearUp(value);
        float fc = sampleRef.frameCount - 1;
        if (ss > fc) {
            ss = fc;
        }
        endValue = ss;
    }

    /**
     * Negative results are raised to 0, so passing the unset value -1 stores 0 rather than -1.
     */
    public void setStartValue(float value) {
        float ss = toLinearUp(value);
        if (ss < 0.0f) {
            ss = 0.0f;
        }
        startValue = ss;
    }

    /**
     * Positive offsets scale twice as steeply as negative ones: +50 gives velocityScale 2.0, -50
     * gives 1.0 - 0.25 = 0.75.
     */
    public void setVelocityOffset(byte value) {
        velocityOffset = value;
        float f = 0.5f;
        if (value > 0) {
            f = 2.0f;
        }
        velocityScale = 1.0f + ((value * f) / 100.0f);
        // The ratios read velocityScale and sustainFactor, so they are recomputed only after those
        // fields are updated.
        attackRatio = computeAttackRatio();
        releaseRatio = computeReleaseRatio();
    }

    public void setSustainRate(byte value) {
        sustainRate = value;
        sustainFactor = value / 100.0f;
        attackRatio = computeAttackRatio();
        releaseRatio = computeReleaseRatio();
    }

    public void setDecayTime(byte value) {
        decayTime = value;
        updateCurves();
    }

    public void setDecayAndRelease(byte time, byte level) {
        decayTime = time;
        releaseLevel = level;
        updateCurves();
    }

    public void setReleaseLevel(byte value) {
        releaseLevel = value;
        updateCurves();
    }
}
