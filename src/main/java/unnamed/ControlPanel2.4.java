package unnamed;
import android.os.HandlerThread;

/**
 * Maps parameter bytes from the current voice onto the faders and holders of controlPanel, and
 * fills the grid rows in deviceGroups. Each updater returns early when its target is null or
 * paramSet is not sequencer type 1.
 */
public class ControlPanel2 extends SequencerBase implements Controllable, ChangeListener, Observer {

    // ---- static fields ----
    public static boolean active = true;

    // ---- fields ----
    public boolean flagSwitched;
    public HandlerThread handlerThread;
    public boolean gestureActive = false;
    public Runnable pendingRunnable = null;
    public DelayedTask delayedTask = null;
    public int defaultLevel = 4;
    public boolean isPaused = false;
    public boolean hasContrast;
    public boolean batching;
    public int levelIndex = 0;
    public int defaultSteps = 3;
    /**
     * Each tick calls refreshIfNeeded with false.
     */
    public CycleTimer hideAction = new CycleTimer() {
        @Override
        public void onTimer() {
            ControlPanel2.this.refreshIfNeeded(false);
        }
    };
    public int mAnchorCount = 0;
    public GridRow[] deviceGroups;

    public int channelIndex = 0;
    public int modeIndex = 24;
    public int selectedSlot = -1;

    public ToggleButtonController listener;   // used in pollRemote

    public long lastPollTime;
    public RoundButtonHolder[] auxEnvelopes;
    public EditPanel bandRenderer;
    public ControlSlot[] heads = null;

    public PanelButtons fastTimer;
    public PanelButtons laneTrackD;

    public EditPanel bankB;
    public Controller activeTrack;

    public ModelState controlPanel;

    public static final int[] PROFILE_STEPS = { 1, 2, 3 };

    public Unit[] auxUnits;
    public Unit[] altMeterBars;

    /**
     * When applyToUi is false, only the faders and XY pads are refreshed and everything from the
     * preset holder on is skipped. Any RuntimeException is swallowed, so a failure partway leaves
     * the faders already set with their new values and the rest unchanged.
     */
    public void applySettings(boolean applyToUi) {
        ModelState panel = this.controlPanel;
        if (panel == null) {
            return;
        }
        try {
            ParamSet set = this.paramSet;
            if (set == null || set.sequencerType != 1) {
                return;
            }
            // The cast throws ClassCastException when currentTrack is not a SynthVoice3, and the
            // catch below turns that into a silent no-op.
            SynthVoice patch = ((SynthVoice3) set.currentTrack).engine3;
            AudioSource src = (AudioSource) patch.controller;

            int effectA, effectB;
            // Only counts 0 to 2 select a parameter pair: 0 gives 4/5, 1 gives 6/7, 2 gives 8/9.
            // Any other count passes -1 to the lookups below.
            switch (this.mAnchorCount) {
                case 0: effectA = 4; effectB = 5; break;
                case 1: effectA = 6; effectB = 7; break;
                case 2: effectA = 8; effectB = 9; break;
                default: effectA = -1; effectB = -1; break;
            }
            int rangeEnd, rangeSteps, rangeLevel;
            // Steps 3, 4 and 5 select the triples 10-12, 13-15 and 38-40. The field starts at 3,
            // so the first triple is used until defaultSteps changes.
            switch (this.defaultSteps) {
                case 3: rangeSteps = 10; rangeEnd = 11; rangeLevel = 12; break;
                case 4: rangeSteps = 13; rangeEnd = 14; rangeLevel = 15; break;
                case 5: rangeSteps = 38; rangeEnd = 39; rangeLevel = 40; break;
                default: rangeSteps = -1; rangeEnd = -1; rangeLevel = -1; break;
            }

            // In batching mode each value is read per unit and falls back to the source default
            // only on the -128 marker. The else branch below uses defaults only. Both branches
            // must keep the same parameter-to-fader mapping, so a new parameter has to be added to
            // both.
            if (this.batching) {
                // -128 marks a value not set per unit; fall back to the default
                byte anchor0 = readUnitByte(60, patch, set);
                if (anchor0 == -128) anchor0 = src.defaultValue(60);
                byte anchor1 = readUnitByte(61, patch, set);
                if (anchor1 == -128) anchor1 = src.defaultValue(61);

                // anchor0 and anchor1 are settled before any other parameter because every
                // resolveValue call takes them.
                byte b = readUnitByte(effectA, patch, set);
                if (b == -128) b = src.defaultValue(effectA);
                panel.fader1.setFaderValue(b, src.resolveValue(effectA, b, anchor0, anchor1));

                b = readUnitByte(effectB, patch, set);
                if (b == -128) b = src.defaultValue(effectB);
                panel.fader2.setFaderValue(b, src.resolveValue(effectB, b, anchor0, anchor1));

                b = readUnitByte(rangeSteps, patch, set);
                if (b == -128) b = src.defaultValue(rangeSteps);
                panel.fader3.setFaderValue(b, src.resolveValue(rangeSteps, b, anchor0, anchor1));

                b = readUnitByte(rangeEnd, patch, set);
                if (b == -128) b = src.defaultValue(rangeEnd);
                panel.fader4.setFaderValue(b, src.resolveValue(rangeEnd, b, anchor0, anchor1));

                b = readUnitByte(rangeLevel, patch, set);
                if (b == -128) b = src.defaultValue(rangeLevel);
                panel.fader5.setFaderValue(b, src.resolveValue(rangeLevel, b, anchor0, anchor1));

                b = readUnitByte(26, patch, set);
                if (b == -128) b = src.defaultValue(26);
                panel.fader20.setFaderValue(b, src.resolveValue(26, b, anchor0, anchor1));

                b = readUnitByte(27, patch, set);
                if (b == -128) b = src.defaultValue(27);
                panel.fader21.setFaderValue(b, src.resolveValue(27, b, anchor0, anchor1));

                b = readUnitByte(28, patch, set);
                if (b == -128) b = src.defaultValue(28);
                // The raw byte is shifted by 63 and the resolved value gets the same shift, so the
                // two stay aligned. For example, -63 becomes 0, 0 becomes 63 and 64 becomes 127.
                panel.rangeH1.setFaderValue(63 + b, src.resolveValue(28, b, anchor0, anchor1) + 63);

                b = readUnitByte(29, patch, set);
                if (b == -128) b = src.defaultValue(29);
                panel.rangeH2.setFaderValue(63 + b, src.resolveValue(29, b, anchor0, anchor1) + 63);

                b = readUnitByte(31, patch, set);
                if (b == -128) b = src.defaultValue(31);
                panel.fader12.setFaderValue(b, src.resolveValue(31, b, anchor0, anchor1));

                b = readUnitByte(30, patch, set);
                if (b == -128) b = src.defaultValue(30);
                // The offset here is 100, not 63: -100 becomes 0 and 27 becomes 127. A full byte
                // range of -128 to 127 becomes -28 to 227.
                panel.rangeH3.setFaderValue(100 + b, src.resolveValue(30, b, anchor0, anchor1) + 100);

                // With flagSwitched, parameters 32 and 33 drive one XY pad; otherwise they drive
                // two separate faders. The pad takes 33 first and then 32, for both the raw and
                // the resolved pair.
                if (this.flagSwitched) {
                    byte x = readUnitByte(32, patch, set);
                    if (x == -128) x = src.defaultValue(32);
                    byte y = readUnitByte(33, patch, set);
                    if (y == -128) y = src.defaultValue(33);
                    panel.padXy2.setFaderPair(y, x, src.resolveValue(33, y, anchor0, anchor1), src.resolveValue(32, x, anchor0, anchor1));
                } else {
                    b = readUnitByte(32, patch, set);
                    if (b == -128) b = src.defaultValue(32);
                    panel.fader23.setFaderValue(b, src.resolveValue(32, b, anchor0, anchor1));
                    b = readUnitByte(33, patch, set);
                    if (b == -128) b = src.defaultValue(33);
                    panel.fader24.setFaderValue(b, src.resolveValue(33, b, anchor0, anchor1));
                }

                b = readUnitByte(21, patch, set);
                if (b == -128) b = src.defaultValue(21);
                panel.fader30.setFaderValue(b, src.resolveValue(21, b, anchor0, anchor1));

                b = readUnitByte(22, patch, set);
                if (b == -128) b = src.defaultValue(22);
                panel.fader31.setFaderValue(b, src.resolveValue(22, b, anchor0, anchor1));

                b = readUnitByte(23, patch, set);
                if (b == -128) b = src.defaultValue(23);
                panel.fader33.setFaderValue(b, src.resolveValue(23, b, anchor0, anchor1));

                b = readUnitByte(24, patch, set);
                if (b == -128) b = src.defaultValue(24);
                panel.fader34.setFaderValue(b, src.resolveValue(24, b, anchor0, anchor1));

                b = readUnitByte(25, patch, set);
                if (b == -128) b = src.defaultValue(25);
                panel.leftFader.setFaderValue(b, src.resolveValue(25, b, anchor0, anchor1));

                // hasContrast makes 58 and 59 share padXy in the same way, with 59 passed before
                // 58.
                if (this.hasContrast) {
                    byte xy1 = readUnitByte(58, patch, set);
                    if (xy1 == -128) xy1 = src.defaultValue(58);
                    byte xy2 = readUnitByte(59, patch, set);
                    if (xy2 == -128) xy2 = src.defaultValue(59);
                    panel.padXy.setFaderPair(xy2, xy1, src.resolveValue(59, xy2, anchor0, anchor1), src.resolveValue(58, xy1, anchor0, anchor1));
                } else {
                    b = readUnitByte(58, patch, set);
                    if (b == -128) b = src.defaultValue(58);
                    panel.fader25.setFaderValue(b, src.resolveValue(58, b, anchor0, anchor1));
                    b = readUnitByte(59, patch, set);
                    if (b == -128) b = src.defaultValue(59);
                    panel.fader26.setFaderValue(b, src.resolveValue(59, b, anchor0, anchor1));
                }

                b = readUnitByte(53, patch, set);
                if (b == -128) b = src.defaultValue(53);
                panel.fader7.setFaderValue(b, src.resolveValue(53, b, anchor0, anchor1));

                b = readUnitByte(54, patch, set);
                if (b == -128) b = src.defaultValue(54);
                panel.fader8.setFaderValue(b, src.resolveValue(54, b, anchor0, anchor1));

                b = readUnitByte(55, patch, set);
                if (b == -128) b = src.defaultValue(55);
                panel.fader9.setFaderValue(b, src.resolveValue(55, b, anchor0, anchor1));

                b = readUnitByte(56, patch, set);
                if (b == -128) b = src.defaultValue(56);
                panel.fader10.setFaderValue(b, src.resolveValue(56, b, anchor0, anchor1));

                b = readUnitByte(57, patch, set);
                if (b == -128) b = src.defaultValue(57);
                panel.fader11.setFaderValue(b, src.resolveValue(57, b, anchor0, anchor1));

                b = readUnitByte(16, patch, set);
                if (b == -128) b = src.defaultValue(16);
                panel.fader13.setFaderValue(b, src.resolveValue(16, b, anchor0, anchor1));

                b = readUnitByte(17, patch, set);
                if (b == -128) b = src.defaultValue(17);
                panel.fader14.setFaderValue(b, src.resolveValue(17, b, anchor0, anchor1));

                b = readUnitByte(18, patch, set);
                if (b == -128) b = src.defaultValue(18);
                panel.fader15.setFaderValue(b, src.resolveValue(18, b, anchor0, anchor1));

                b = readUnitByte(19, patch, set);
                if (b == -128) b = src.defaultValue(19);
                panel.fader16.setFaderValue(b, src.resolveValue(19, b, anchor0, anchor1));

                b = readUnitByte(20, patch, set);
                if (b == -128) b = src.defaultValue(20);
                panel.fader17.setFaderValue(b, src.resolveValue(20, b, anchor0, anchor1));

                b = readUnitByte(34, patch, set);
                if (b == -128) b = src.defaultValue(34);
                panel.fader18.setFaderValue(b, src.resolveValue(34, b, anchor0, anchor1));

                b = readUnitByte(35, patch, set);
                if (b == -128) b = src.defaultValue(35);
                panel.fader19.setFaderValue(b, src.resolveValue(35, b, anchor0, anchor1));

                b = readUnitByte(52, patch, set);
                if (b == -128) b = src.defaultValue(52);
                panel.fader28.setFaderValue(b, src.resolveValue(52, b, anchor0, anchor1));

                b = readUnitByte(0, patch, set);
                if (b == -128) b = src.defaultValue(0);
                panel.fader29.setFaderValue(b, src.resolveValue(0, b, anchor0, anchor1));

                b = readUnitByte(36, patch, set);
                if (b == -128) b = src.defaultValue(36);
                panel.fader27.setFaderValue(b, src.resolveValue(36, b, anchor0, anchor1));

                b = readUnitByte(37, patch, set);
                if (b == -128) b = src.defaultValue(37);
                panel.fader32.setFaderValue(b, src.resolveValue(37, b, anchor0, anchor1));
            } else {
                byte anchor0 = src.defaultValue(60);
                byte anchor1 = src.defaultValue(61);
                byte b = src.defaultValue(effectA);
                panel.fader1.setFaderValue(b, src.resolveValue(effectA, b, anchor0, anchor1));
                b = src.defaultValue(effectB);
                panel.fader2.setFaderValue(b, src.resolveValue(effectB, b, anchor0, anchor1));
                b = src.defaultValue(rangeSteps);
                panel.fader3.setFaderValue(b, src.resolveValue(rangeSteps, b, anchor0, anchor1));
                b = src.defaultValue(rangeEnd);
                panel.fader4.setFaderValue(b, src.resolveValue(rangeEnd, b, anchor0, anchor1));
                b = src.defaultValue(rangeLevel);
                panel.fader5.setFaderValue(b, src.resolveValue(rangeLevel, b, anchor0, anchor1));
                b = src.defaultValue(26);
                panel.fader20.setFaderValue(b, src.resolveValue(26, b, anchor0, anchor1));
                b = src.defaultValue(27);
                panel.fader21.setFaderValue(b, src.resolveValue(27, b, anchor0, anchor1));
                b = src.defaultValue(28);
                panel.rangeH1.setFaderValue(63 + b, src.resolveValue(28, b, anchor0, anchor1) + 63);
                b = src.defaultValue(29);
                panel.rangeH2.setFaderValue(63 + b, src.resolveValue(29, b, anchor0, anchor1) + 63);
                b = src.defaultValue(31);
                panel.fader12.setFaderValue(b, src.resolveValue(31, b, anchor0, anchor1));
                b = src.defaultValue(30);
                panel.rangeH3.setFaderValue(100 + b, src.resolveValue(30, b, anchor0, anchor1) + 100);
                if (this.flagSwitched) {
                    byte x = src.defaultValue(32);
                    byte y = src.defaultValue(33);
                    panel.padXy2.setFaderPair(y, x, src.resolveValue(33, y, anchor0, anchor1), src.resolveValue(32, x, anchor0, anchor1));
                } else {
                    b = src.defaultValue(32);
                    panel.fader23.setFaderValue(b, src.resolveValue(32, b, anchor0, anchor1));
                    b = src.defaultValue(33);
                    panel.fader24.setFaderValue(b, src.resolveValue(33, b, anchor0, anchor1));
                }
                b = src.defaultValue(21);
                panel.fader30.setFaderValue(b, src.resolveValue(21, b, anchor0, anchor1));
                b = src.defaultValue(22);
                panel.fader31.setFaderValue(b, src.resolveValue(22, b, anchor0, anchor1));
                b = src.defaultValue(23);
                panel.fader33.setFaderValue(b, src.resolveValue(23, b, anchor0, anchor1));
                b = src.defaultValue(24);
                panel.fader34.setFaderValue(b, src.resolveValue(24, b, anchor0, anchor1));
                b = src.defaultValue(25);
                panel.leftFader.setFaderValue(b, src.resolveValue(25, b, anchor0, anchor1));
                if (this.hasContrast) {
                    byte xy1 = src.defaultValue(58);
                    byte xy2 = src.defaultValue(59);
                    panel.padXy.setFaderPair(xy2, xy1, src.resolveValue(59, xy2, anchor0, anchor1), src.resolveValue(58, xy1, anchor0, anchor1));
                } else {
                    b = src.defaultValue(58);
                    panel.fader25.setFaderValue(b, src.resolveValue(58, b, anchor0, anchor1));
                    b = src.defaultValue(59);
                    panel.fader26.setFaderValue(b, src.resolveValue(59, b, anchor0, anchor1));
                }
                b = src.defaultValue(53);
                panel.fader7.setFaderValue(b, src.resolveValue(53, b, anchor0, anchor1));
                b = src.defaultValue(54);
                panel.fader8.setFaderValue(b, src.resolveValue(54, b, anchor0, anchor1));
                b = src.defaultValue(55);
                panel.fader9.setFaderValue(b, src.resolveValue(55, b, anchor0, anchor1));
                b = src.defaultValue(56);
                panel.fader10.setFaderValue(b, src.resolveValue(56, b, anchor0, anchor1));
                b = src.defaultValue(57);
                panel.fader11.setFaderValue(b, src.resolveValue(57, b, anchor0, anchor1));
                b = src.defaultValue(16);
                panel.fader13.setFaderValue(b, src.resolveValue(16, b, anchor0, anchor1));
                b = src.defaultValue(17);
                panel.fader14.setFaderValue(b, src.resolveValue(17, b, anchor0, anchor1));
                b = src.defaultValue(18);
                panel.fader15.setFaderValue(b, src.resolveValue(18, b, anchor0, anchor1));
                b = src.defaultValue(19);
                panel.fader16.setFaderValue(b, src.resolveValue(19, b, anchor0, anchor1));
                b = src.defaultValue(20);
                panel.fader17.setFaderValue(b, src.resolveValue(20, b, anchor0, anchor1));
                b = src.defaultValue(34);
                panel.fader18.setFaderValue(b, src.resolveValue(34, b, anchor0, anchor1));
                b = src.defaultValue(35);
                panel.fader19.setFaderValue(b, src.resolveValue(35, b, anchor0, anchor1));
                b = src.defaultValue(52);
                panel.fader28.setFaderValue(b, src.resolveValue(52, b, anchor0, anchor1));
                b = src.defaultValue(0);
                panel.fader29.setFaderValue(b, src.resolveValue(0, b, anchor0, anchor1));
                b = src.defaultValue(36);
                panel.fader27.setFaderValue(b, src.resolveValue(36, b, anchor0, anchor1));
                b = src.defaultValue(37);
                panel.fader32.setFaderValue(b, src.resolveValue(37, b, anchor0, anchor1));
            }

            // Everything below reads raw values straight from the source, with no per-unit
            // override and no anchor resolution.
            if (!applyToUi) {
                return;
            }

            int presetIdx, presetFlag, presetVal, presetToggle, presetLevel;
            // Each anchor count selects five consecutive raw indices: 0 gives 1-5, 1 gives 6-10
            // and 2 gives 11-15. Within each block, the index comes first and the flag last.
            switch (this.mAnchorCount) {
                case 0: presetIdx = 1; presetFlag = 5; presetVal = 3; presetToggle = 2; presetLevel = 4; break;
                case 1: presetIdx = 6; presetFlag = 10; presetVal = 8; presetToggle = 7; presetLevel = 9; break;
                case 2: presetIdx = 11; presetFlag = 15; presetVal = 13; presetToggle = 12; presetLevel = 14; break;
                default: presetIdx = -1; presetFlag = -1; presetVal = -1; presetToggle = -1; presetLevel = -1; break;
            }
            panel.presetHolder.setPresetIndex(src.rawValue(presetIdx));
            // Only a raw value of exactly 1 counts as true; 0, 2 or any other byte gives false.
            panel.presetHolder.setPresetFlag(src.rawValue(presetFlag) == 1);
            panel.presetHolder.setPresetValue(src.rawValue(presetVal));
            panel.presetHolder.setPresetToggle(src.rawValue(presetToggle) == 1);
            panel.presetHolder.setPresetLevel(src.rawValue(presetLevel));

            int styleSlot, countSlot, levelSlot, pitchSlot;
            switch (this.defaultSteps) {
                // Steps 3, 4 and 5 select raw indices 16-19, 20-23 and 46-49, in the order pitch,
                // count, style, level.
                case 3: pitchSlot = 16; countSlot = 17; styleSlot = 18; levelSlot = 19; break;
                case 4: pitchSlot = 20; countSlot = 21; styleSlot = 22; levelSlot = 23; break;
                case 5: pitchSlot = 46; countSlot = 47; styleSlot = 48; levelSlot = 49; break;
                default: pitchSlot = -1; countSlot = -1; styleSlot = -1; levelSlot = -1; break;
            }
            panel.styleHolder.setStyleValue(src.rawValue(pitchSlot));
            panel.styleHolder.setCountValue(src.rawValue(countSlot));
            panel.styleHolder.setEnabledValue(src.rawValue(styleSlot) == 1);
            panel.styleHolder.setLevelValue(src.rawValue(levelSlot));

            byte mode63 = src.rawValue(63);
            // A raw value of 1 at index 63 overrides the style (forced to 10) and unchecks the
            // toggle, ignoring indices 26 and 27. The text mode from index 28 is applied in either
            // case.
            if (mode63 == 1) {
                panel.envelopeC.setStyleIndex(10);
                panel.envelopeC.setToggleChecked(false);
            } else {
                panel.envelopeC.setStyleIndex(src.rawValue(26));
                panel.envelopeC.setToggleChecked(src.rawValue(27) == 1);
            }
            panel.envelopeC.setTextMode(src.rawValue(28));

            // This runs after envelopeC is fully set and before envelopeD is touched.
            updateSwitchStates();

            byte mode64 = src.rawValue(64);
            // Index 64 plays the same role for envelopeD, overriding indices 29 and 30. Index 31
            // is always applied.
            if (mode64 == 1) {
                panel.envelopeD.setStyleIndex(10);
                panel.envelopeD.setToggleChecked(false);
            } else {
                panel.envelopeD.setStyleIndex(src.rawValue(29));
                panel.envelopeD.setToggleChecked(src.rawValue(30) == 1);
            }
            panel.envelopeD.setTextMode(src.rawValue(31));
            updateSoundState();

            panel.envelopeD.setSecondaryMode(src.rawValue(32));
            panel.modeHolder.setModeIndex(src.rawValue(33));
            panel.modeHolder.setModeFlag(src.rawValue(34) == 1);
            panel.modeHolder.setModeValue(src.rawValue(43));
            panel.presetHolder2.setPresetFlag2(src.rawValue(44) == 1);
            panel.presetHolder2.setPresetIndex2(src.rawValue(35));
            panel.envelopeF.setSustainValue(src.rawValue(25));
            panel.envelopeF.setSustainFlag(src.rawValue(45) == 1);
            panel.presetStore.setStoreFlag(src.rawValue(59) == 1);
            panel.presetStore.setStoreToggle(src.rawValue(60) == 1);
            panel.presetStore.setStoreIndex(src.rawValue(58));
            panel.envelopeA.setAttackValue(src.rawValue(61));
            panel.envelopeA.setAttackFlag(src.rawValue(62) == 1);
            panel.envelopeB.setReleaseValue(src.rawValue(24));
            panel.setToggleXChecked(src.rawValue(36) == 1);
            panel.setPageMode(src.rawValue(57));
            panel.setToggleKChecked(src.rawValue(50) == 1);
            panel.setButtonMode(src.rawValue(38));
            panel.setToggleYChecked(src.rawValue(37) == 1);
            panel.curveHolder.setCurveFlag(src.rawValue(39) == 1);
            panel.curveHolder.setCurveIndex(src.rawValue(40));
            byte curveVal = src.rawValue(41);
            panel.curveHolder.setCurveValue(curveVal);
            panel.curveHolder.setCurveInvert(src.rawValue(42) == 1);
            panel.setTitle(patch.getPatchName());
        } catch (RuntimeException ignored) {
        }
    }

    /**
     * Acts only for units below ActionFlags.limit; other units are left alone.
     */
    public void updateIfOutdated(int unit) {
        if (ActionFlags.limit > unit) {
            toggleMute2(unit, -1);
            refreshVoiceControls(unit);
        }
    }

    @Override
    public void onVisibilityChanged(boolean visible, boolean reverse, boolean playSound) {
        if (playSound && canStart()) {
            playSound(1);
        }
        // Captured before super, because the branches below compare the visibility before and
        // after the super call.
        boolean wasVisible = this.visible;
        super.onVisibilityChanged(visible, reverse, playSound);
        // On a change from hidden to visible: progress state is applied, a pending task is cleared
        // if running, and a full apply follows. If the panel stays hidden, progress state is
        // applied only when dirty. Nothing extra happens if it was already visible.
        if (!wasVisible) {
            if (this.visible) {
                applyProgressState();
                if (isRunning()) {
                    clearPendingTask();
                }
                applyAll(this.fullUpdate, true);
                return;
            }
            if (this.dirty) {
                applyProgressState();
            }
        }
    }

    /**
     * This writes through activeSet, not paramSet. A slotIndex of -1 means no sustain message is
     * sent, but markEndReached always runs.
     */
    public void setUnitValue(int unit, int paramIdx, byte delta, int slotIndex) {
        ParamSet set = this.activeSet;
        ((ChannelGroupRenderer) set.currentTrack).channelRenderers[unit].renderer.setValue(paramIdx, delta);
        if (slotIndex != -1) {
            set.sendSustain(slotIndex, delta, -1, -1, false);
        }
        set.markEndReached();
    }

    public void refreshLevel() {
        applyLevel(findNextStep(false));
    }

    public void updateScale() {
        // Scales tempo into 0-128. For example, tempo 60 with tempoRange 120 gives 64, with the
        // fraction truncated by the cast. A tempoRange of 0 does not throw: 0/0 casts to 0, and a
        // positive tempo casts to Integer.MAX_VALUE.
        setCurrentVoice((int) ((((float) this.tempo) * 128.0f) / ((float) this.tempoRange)), true);
        onValueChanged(tempoIndex, (float) this.tempo);
    }

    public void applyGroupStates() {
        GridRow[] groups = this.deviceGroups;
        if (groups == null) {
            return;
        }
        try {
            ParamSet set = this.paramSet;
            if (set == null || set.sequencerType != 1) {
                return;
            }
            // Cells before the width are enabled and the rest disabled: width 0 disables all 16
            // cells, and any width of 16 or more enables all of them.
            int count = set.getWidth();
            GridRow[] rows = this.deviceGroups;
            for (GridRow row : rows) {
                GridCell[] items = row.items;
                // Every row must hold at least 16 items. A shorter row throws, and the catch stops
                // the update for it and for all later rows.
                for (int k = 0; k < 16; k++) {
                    items[k].setEnabledState(k < count);
                }
            }
        } catch (RuntimeException ignored) {
        }
    }

    public void applyChannelTable() {
        ModelState panel = this.controlPanel;
        if (panel == null) {
            return;
        }
        try {
            ParamSet set = this.paramSet;
            if (set == null || set.sequencerType != 1) {
                return;
            }
            VoiceBase patch = ((SynthVoice3) set.currentTrack).engine3;
            int slotIndex = this.channelIndex;
            // When no track is available, null is passed with the index, and selectedSlot is not
            // used as an array index.
            StepData step = isTrackAvailable() ? ((StepData[]) patch.buffers[this.selectedSlot].data)[slotIndex] : null;
            panel.envelopeE.setStepData(step, slotIndex);
        } catch (RuntimeException ignored) {
        }
    }

    /**
     * Uses the same limit rule as updateIfOutdated, but toggles solo instead of mute.
     */
    public void updateIfBelow(int unit) {
        if (ActionFlags.limit > unit) {
            toggleSolo2(unit, -1);
            refreshVoiceControls(unit);
        }
    }

    /**
     * This writes through paramSets[unit]. A delta of -1 is sent in the pan message as 0, while
     * loadIndex still receives -1. A slotIndex of -1 skips the message.
     */
    public void setUnitCommand(int unit, ParamEffect voiceFx, byte delta, int slotIndex) {
        ParamSet set = this.paramSets[unit];
        voiceFx.loadIndex(delta);
        if (slotIndex != -1) {
            set.sendPan(unit, slotIndex, delta == -1 ? (byte) 0 : delta, -1, -1, false);
        }
        set.markEndReached();
    }

    /**
     * The view refresh runs only for the active slot. The highlight is skipped when value0 is the
     * -128 unset marker.
     */
    public void applyUnitSettings(int unit, byte value0, byte value1, boolean muted, boolean soloed) {
        this.channels[unit].apply(value0, value1, muted, false);
        if (unit == activeSlot) {
            onDeferredUpdate();
            updateWaveSlots();
            if (value0 != -128) {
                updateHighlight();
            }
        }
    }

    /**
     * The static active flag gates the listener for every instance at once. Exceptions from either
     * step are swallowed.
     */
    public void pollRemote() {
        try {
            if (active && this.listener != null) {
                this.listener.setHighlightIfChanged(hasArmedTrack());
            }
            if (ActionFlags.canSync()) {
                clearPending();
            }
        } catch (RuntimeException ignored) {
        }
    }

    public void applyGroupPhases() {
        GridRow[] rows = this.deviceGroups;
        if (rows == null) {
            return;
        }
        try {
            ParamSet set = this.paramSet;
            if (set == null || set.sequencerType != 1) {
                return;
            }
            // Cells are grouped into runs of this length, and odd-numbered runs are highlighted.
            // For example, with a count of 4, cells 4-7 and 12-15 light up. With 16 or more, no
            // cell is highlighted. A count of 0 throws on the first cell, and the catch leaves
            // every cell as it was.
            int group = set.getPeriodCount();
            GridRow[] target = this.deviceGroups;
            for (GridRow row : target) {
                GridCell[] items = row.items;
                for (int i = 0; i < 16; i++) {
                    int segment = i / group;
                    items[i].setHighlighted(segment % 2 == 1);
                }
            }
        } catch (RuntimeException ignored) {
        }
    }

}
