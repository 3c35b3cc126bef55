/*
 * Holds three filter stages, each with enable, cutoff, resonance and drive settings, plus a master
 * gain, and runs audio blocks through them. initChannels must run first, since it creates the
 * three ResonantFilter objects that the stage setters, the level and tone formatters, applyEffects
 * and resetChannels reach. The level, tone, drive and volume setters store the raw control value
 * and, only when it changed, push it to the filter or convert it to the float the audio path
 * reads. applyEffects filters with the enabled stages and then applies gain and a soft clip, while
 * the enable and bypass setters keep active in step and reset the filters they touch.
 */
package unnamed;

public class EffectChain {
    public ResonantFilter firstChannel;
    public ResonantFilter secondChannel;
    public ResonantFilter thirdChannel;
    public int firstMode;
    public int thirdMode;
    public float firstDrive = 0.0F;
    public float secondDrive = 0.0F;
    public float thirdDrive = 0.0F;
    public float volume = 1.0F;
    public boolean active = false;
    public boolean firstEnabled = false;
    public boolean secondEnabled = false;
    public boolean thirdEnabled = false;
    public boolean bypassed = false;
    /**
     * The -128 start values make the first setter call with any other value take effect, since
     * each setter skips a value equal to the one stored; until then the getters return -128 while
     * initChannels has set cutoff index 60 and resonance index 0 on the filters.
     */
    public int firstLevel = -128;
    public int firstTone = -128;
    public int firstDriveSetting = -128;
    public int secondLevel = -128;
    public int secondTone = -128;
    public int secondDriveSetting = -128;
    public int thirdLevel = -128;
    public int thirdTone = -128;
    public int thirdDriveSetting = -128;

    public int volumeSetting = -128;
    // The chain's master offset (setVolume, -100..100) is shown and edited on the panel
    public boolean offsetEnabled = true;
    /**
     * At this input level the clip curve 1.1x - 0.2x³ gives 1.375 - 0.390625 = 0.984375, the same
     * value applyEffects clamps to beyond it, so the output has no step at the limit.
     */
    private static final float saturationLimit = 1.25F;
    private static final float compressionRatio = 1.1F;

    /**
     * Reset runs on every toggle, on or off, after active is recomputed; level, tone and drive
     * settings are left as they were.
     */
    public void setThirdEnabled(boolean enabled) {
        this.thirdEnabled = enabled;
        this.updateActive();
        this.thirdChannel.reset();
    }

    public void setThirdLevel(int level) {
        if(level != this.thirdLevel) {
            this.thirdLevel = level;
            this.thirdChannel.setCutoffIndex(level);
        }
    }

    /**
     * Positive settings scale by 4/100 and the rest by 0.9/100, so 100 gives drive 4.0, 50 gives
     * 2.0, 0 gives 0 and -100 gives -0.9; applyEffects passes the result to processBlock.
     */
    public void setThirdDrive(int drive) {
        if(drive != this.thirdDriveSetting) {
            this.thirdDriveSetting = drive;
            if(drive > 0) {
                this.thirdDrive = (float)drive * 4.0F / 100.0F;
            } else {
                this.thirdDrive = (float)drive * 0.9F / 100.0F;
            }
        }
    }

    public void setThirdTone(int tone) {
        if(tone != this.thirdTone) {
            this.thirdTone = tone;
            this.thirdChannel.setResonanceIndex(tone);
        }
    }

    /**
     * Mode 1 selects filter type 9 and every other mode type 1, the type initChannels starts with,
     * so the default firstMode of 0 matches the filter.
     */
    public void setFirstMode(int mode) {
        this.firstMode = mode;
        if(mode == 1) {
            this.firstChannel.setFilterType(9);
        } else {
            this.firstChannel.setFilterType(1);
        }
    }

    public void setFirstEnabled(boolean enabled) {
        this.firstEnabled = enabled;
        this.updateActive();
        this.firstChannel.reset();
    }

    public void setFirstLevel(int level) {
        if(level != this.firstLevel) {
            this.firstLevel = level;
            this.firstChannel.setCutoffIndex(level);
        }
    }

    public void setFirstDrive(int drive) {
        if(drive != this.firstDriveSetting) {
            this.firstDriveSetting = drive;
            if(drive > 0) {
                this.firstDrive = (float)drive * 4.0F / 100.0F;
            } else {
                this.firstDrive = (float)drive * 0.9F / 100.0F;
            }
        }
    }

    public void setFirstTone(int tone) {
        if(tone != this.firstTone) {
            this.firstTone = tone;
            this.firstChannel.setResonanceIndex(tone);
        }
    }

    public void setSecondEnabled(boolean enabled) {
        this.secondEnabled = enabled;
        this.updateActive();
        this.secondChannel.reset();
    }

    public void setSecondLevel(int level) {
        if(level != this.secondLevel) {
            this.secondLevel = level;
            this.secondChannel.setCutoffIndex(level);
        }
    }

    public void setSecondDrive(int drive) {
        if(drive != this.secondDriveSetting) {
            this.secondDriveSetting = drive;
            if(drive > 0) {
                this.secondDrive = (float)drive * 4.0F / 100.0F;
            } else {
                this.secondDrive = (float)drive * 0.9F / 100.0F;
            }
        }
    }

    public void setSecondTone(int tone) {
        if(tone != this.secondTone) {
            this.secondTone = tone;
            this.secondChannel.setResonanceIndex(tone);
        }
    }

    /**
     * Positive values add 2% of gain per step and others remove 0.5% per step: 50 gives 2.0, 0
     * gives 1.0 and -100 gives 0.5, the factor applyEffects multiplies every sample by.
     */
    public void setVolume(int value) {
        if(value != this.volumeSetting) {
            this.volumeSetting = value;
            if(value > 0) {
                this.volume = (float)value * 2.0F / 100.0F + 1.0F;
            } else {
                this.volume = (float)value * 0.5F / 100.0F + 1.0F;
            }
        }
    }

    /**
     * The formatters render a candidate control value, not the stored one, by handing it to the
     * stage's filter or to FormatUtils.
     */
    public String formatThirdLevel(int value) {
        return this.thirdChannel.formatFrequency(value);
    }

    public int getThirdLevel() {
        return this.thirdLevel;
    }

    public String formatThirdDrive(int value) {
        return FormatUtils.formatValue(value);
    }

    public int getThirdDriveSetting() {
        return this.thirdDriveSetting;
    }

    public String formatThirdTone(int value) {
        return this.thirdChannel.formatResonance(value);
    }

    public int getThirdTone() {
        return this.thirdTone;
    }

    public String formatFirstLevel(int value) {
        return this.firstChannel.formatFrequency(value);
    }

    public int getFirstLevel() {
        return this.firstLevel;
    }

    public String formatFirstDrive(int value) {
        return FormatUtils.formatValue(value);
    }

    public int getFirstDriveSetting() {
        return this.firstDriveSetting;
    }

    public String formatFirstTone(int value) {
        return this.firstChannel.formatResonance(value);
    }

    public int getFirstTone() {
        return this.firstTone;
    }

    public String formatSecondLevel(int value) {
        return this.secondChannel.formatFrequency(value);
    }

    public int getSecondLevel() {
        return this.secondLevel;
    }

    public String formatSecondDrive(int value) {
        return FormatUtils.formatValue(value);
    }

    public int getSecondDriveSetting() {
        return this.secondDriveSetting;
    }

    public String formatSecondTone(int value) {
        return this.secondChannel.formatResonance(value);
    }

    public int getSecondTone() {
        return this.secondTone;
    }

    /**
     * This mirrors the gain in setVolume. 50 shows "200%", 0 shows "100%", -50 shows "75%" and
     * -100 shows "50%". The negative branch uses integer division.
     */
    public String formatVolumePercent(int value) {
        return value > 0?String.valueOf(value * 2 + 100) + "%":String.valueOf((value + 100) / 2 + 50) + "%";
    }

    public int getVolumeSetting() {
        return this.volumeSetting;
    }

    /**
     * initChannels does not reapply the stored settings, and setters given the stored value skip
     * it, so after a second call the new filters run at their starting indices until a setter
     * receives a different value.
     */
    public void initChannels(ResampledAudioSource source) {
        float lowFrequency = 50.0F;
        // The second stage has no mode setter and keeps type 9; the first starts at type 1 and the
        // third at type 2.
        this.firstChannel = new ResonantFilter(lowFrequency, 14000.0F, 0.5F, 10.0F);
        this.firstChannel.configure(source);
        this.firstChannel.setFilterType(1);
        this.firstChannel.setCutoffIndex(60);
        this.firstChannel.setResonanceIndex(0);
        this.secondChannel = new ResonantFilter(lowFrequency, 14000.0F, 0.5F, 10.0F);
        this.secondChannel.configure(source);
        this.secondChannel.setFilterType(9);
        this.secondChannel.setCutoffIndex(60);
        this.secondChannel.setResonanceIndex(0);
        this.thirdChannel = new ResonantFilter(lowFrequency, 14000.0F, 0.5F, 10.0F);
        this.thirdChannel.configure(source);
        this.thirdChannel.setFilterType(2);
        this.thirdChannel.setCutoffIndex(60);
        this.thirdChannel.setResonanceIndex(0);
    }

    /**
     * Enabled stages filter the buffers in place, in order first, second, third, unless the chain
     * is bypassed. The gain and
     * clipping that follow run on every channel even when no stage is enabled or the chain is
     * bypassed. Each array must hold at least count samples.
     */
    public void applyEffects(float[][] buffers, int count) {
        if (this.firstEnabled && !this.bypassed) {
            this.firstChannel.processBlock(buffers, count, true, this.firstDrive);
        }
        if (this.secondEnabled && !this.bypassed) {
            this.secondChannel.processBlock(buffers, count, true, this.secondDrive);
        }
        if (this.thirdEnabled && !this.bypassed) {
            this.thirdChannel.processBlock(buffers, count, true, this.thirdDrive);
        }

        // Worked example: a sample of 0.5 at gain 1.0 becomes 1.1·0.5 - 0.2·0.125 = 0.525, while
        // 2.0 or -2.0 are clamped to 0.984375 or -0.984375.
        float gain = this.volume;
        for (float[] channel : buffers) {
            for (int j = 0; j < count; j++) {
                float x = channel[j] * gain;

                // cubic soft clip, hard-limited outside the saturation range
                if (x <= -saturationLimit) {
                    channel[j] = -0.984375f;
                } else if (x >= saturationLimit) {
                    channel[j] =  0.984375f;
                } else {
                    channel[j] = compressionRatio * x
                            - 0.2f * x * x * x;
                }
            }
        }
    }

    /**
     * active requires at least one enabled stage and no bypass; applyEffects does not read it and
     * checks each stage itself.
     */
    public void updateActive() {
        this.active = (this.firstEnabled || this.secondEnabled || this.thirdEnabled) && !this.bypassed;
    }

    /**
     * Resets all three filters whatever their enabled flags, unlike setBypassed.
     */
    public void resetChannels() {
        this.thirdChannel.reset();
        this.firstChannel.reset();
        this.secondChannel.reset();
    }

    /**
     * Filters are reset only on the change from not bypassed to bypassed and only for enabled
     * stages; repeated bypass calls and leaving bypass reset nothing.
     */
    public void setBypassed(boolean bypass) {
        if(bypass && !this.bypassed) {
            if(this.firstEnabled) {
                this.firstChannel.reset();
            }

            if(this.secondEnabled) {
                this.secondChannel.reset();
            }

            if(this.thirdEnabled) {
                this.thirdChannel.reset();
            }
        }

        this.bypassed = bypass;
        this.updateActive();
    }

    /**
     * Mode 1 selects type 9 as for the first stage, while every other mode falls back to type 2,
     * the third stage's starting type.
     */
    public void setThirdMode(int mode) {
        this.thirdMode = mode;
        if(mode == 1) {
            this.thirdChannel.setFilterType(9);
        } else {
            this.thirdChannel.setFilterType(2);
        }
    }
}
