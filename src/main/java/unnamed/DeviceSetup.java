/*
 * Holds app-wide settings as mutable public static fields that other code reads and writes
 * directly, plus three fixed NoteMap tables chosen by currentNoteMapIndex. quantizeSetting and
 * floatToSetting convert between a stored integer setting in 0..9790 and a float value through
 * MathTables2's curve and its inverse. describeSelection builds a quoted label for a selection
 * from a folder label and optional ranges. enableAudioIfPermitted and requestDevices connect the
 * MIDI and USB-host registries to a ProcessorListener, so devices that appear or go away are
 * handed to it. The class has only static members and is never instantiated here.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

public abstract class DeviceSetup {
    public static boolean statusFlag_01 = true;
    public static boolean statusFlag_02 = true;
    public static boolean statusFlag_03 = true;
    public static boolean statusFlag_04 = true;
    public static boolean statusFlag_05 = true;
    public static boolean statusFlag_06 = false;
    public static boolean statusFlag_07 = false;
    public static boolean statusFlag_08 = true;
    public static boolean statusFlag_09 = false;
    public static int defaultNote = 24;
    public static byte trackVelocity = 110;
    public static short baseFrequency = 1;
    public static boolean statusFlag_10 = true;
    public static boolean statusFlag_11 = true;
    public static boolean statusFlag_12 = false;
    public static boolean statusFlag_13 = false;
    public static int soundMode = 0;
    public static boolean statusFlag_14 = false;
    public static boolean statusFlag_15 = false;
    /**
     * Indexes noteMaps, so it must stay within 0..2.
     */
    public static int currentNoteMapIndex = 0;
    /**
     * The array is final, but each NoteMap's fields are public and writable. An index outside 0..2
     * in currentNoteMapIndex would throw ArrayIndexOutOfBoundsException wherever the array is
     * read.
     */
    public static final NoteMap[] noteMaps = {new NoteMap(0),
            new NoteMap(1), new NoteMap(2)};
    public static int scaledNote = 1;
    // The demo edition's notices replace the dialogs it leaves out.
    public static final boolean demoMode = Edition.demo;
    // Display follow options (settings, prefs of the same names).
    public static boolean keybFlashFollow = true;
    public static boolean ledBarFollow = true;
    public static boolean padFlashFollow = true;
    public static boolean paramModFollow = true;
    public static boolean vuMetersFollow = true;
    // Sequencer and grid options.
    public static boolean beatDivForceMathNotation = false;
    public static boolean clickTrackPadModeNavi = false;
    public static boolean clickTrkPdModeNavi = false;
    public static boolean defaultChangeSceneAtEndOfQuantum = false;
    public static int dpadTrackPadZoom = 0;
    public static int sustainPedalMode = 0;
    public static boolean nseqPlayOnTouchGrid = true;
    public static boolean pseqPlayOnTouchGrid = true;
    // New notes of the tonal grid: length in steps (1..32) and velocity.
    public static short pseqDefaultNoteLen = 1;
    public static byte pseqDefaultVelocity = 110;
    // The tonal grid's notes are moved by touch (true) or dragged and dropped (false).
    public static boolean tonalGridSingleNoteTouchMoveDrp = false;
    public static boolean highlightSteps = true;
    public static boolean followPlayback = true;
    public static boolean refreshOnStep = true;
    public static boolean cycleEnabled = false;
    public static boolean cycleSelection = false;
    public static boolean editPlayPosLinked = false;
    public static boolean noteEditSilent = false;
    public static boolean stepEditAutoInit = false;
    public static boolean trigAccentChained = false;
    public static boolean quickPageSwitch = false;
    public static int keyboardMode = 0;
    public static int layoutMode = 0;
    public static int recordMode = 0;
    /**
     * A flat table of integer assignments with no behaviour of its own. Only the constructor
     * writes the fields, picking one of three fixed sets by map index.
     */
    public static class NoteMap {
        public int slot1;
        public int slot2;
        public int slot3;
        public int slot4;
        public int slot5;
        public int slot6;
        public int slot7;
        public int slot8;
        public int slot9;
        public int slot10;
        public int slot11;
        public int slot12;
        public int slot13;
        public int slot14;
        public int slot15;
        public int slot16;
        public int level0;
        public int amount0;
        public int offset0;
        public int level1;
        public int amount1;
        public int offset1;
        public int level2;
        public int amount2;
        public int offset2;
        public int masterOffset;
        public int toggle0;
        public int toggle1;
        public int toggle2;
        public int mode0;
        public int mode2;
        public int masterToggle;
        /**
         * Any mapIndex other than 0, 1 or 2 matches no case, so every field keeps Java's default
         * of 0.
         */
        public NoteMap(int mapIndex) {
            switch (mapIndex) {
                case 0:
                    slot1 = 0x11;
                    slot2 = 0x12;
                    slot3 = 0x13;
                    slot4 = 0x14;
                    slot5 = 0x15;
                    slot6 = 0x16;
                    slot7 = 0x17;
                    slot8 = 0x18;
                    slot9 = 0x19;
                    slot10 = 0x1A;
                    slot11 = 0x02;
                    slot12 = 0x03;
                    slot13 = 0x04;
                    slot14 = 0x05;
                    slot15 = 0x06;
                    slot16 = 0x0D;
                    level0 = 0x73;
                    amount0 = 0x74;
                    offset0 = 0x75;
                    level1 = 0x77;
                    amount1 = 0x78;
                    offset1 = 0x79;
                    level2 = 0x7C;
                    amount2 = 0x7D;
                    offset2 = 0x7E;
                    masterOffset = 0x7F;
                    toggle0 = 0x71;
                    toggle1 = 0x76;
                    toggle2 = 0x7A;
                    mode0 = 0x72;
                    mode2 = 0x7B;
                    masterToggle = 0x80;
                    break;
                // Map 1 repeats map 0's level, amount, offset, toggle, mode and master values. It
                // differs only in the sixteen slots.
                case 1:
                    slot1 = 0x2A;
                    slot2 = 0x2B;
                    slot3 = 0x2C;
                    slot4 = 0x2D;
                    slot5 = 0x2E;
                    slot6 = 0x2F;
                    slot7 = 0x30;
                    slot8 = 0x31;
                    slot9 = 0x32;
                    slot10 = 0x33;
                    slot11 = 0x33;
                    slot12 = 0x34;
                    slot13 = 0x35;
                    slot14 = 0x36;
                    slot15 = 0x37;
                    slot16 = 0x41;
                    level0 = 0x73;
                    amount0 = 0x74;
                    offset0 = 0x75;
                    level1 = 0x77;
                    amount1 = 0x78;
                    offset1 = 0x79;
                    level2 = 0x7C;
                    amount2 = 0x7D;
                    offset2 = 0x7E;
                    masterOffset = 0x7F;
                    toggle0 = 0x71;
                    toggle1 = 0x76;
                    toggle2 = 0x7A;
                    mode0 = 0x72;
                    mode2 = 0x7B;
                    masterToggle = 0x80;
                    break;
                // In map 2, slot11..slot16 repeat the values of slot1..slot6, and all the non-slot
                // values differ from maps 0 and 1.
                case 2:
                    slot1 = 0x02;
                    slot2 = 0x03;
                    slot3 = 0x04;
                    slot4 = 0x05;
                    slot5 = 0x06;
                    slot6 = 0x07;
                    slot7 = 0x08;
                    slot8 = 0x09;
                    slot9 = 0x0A;
                    slot10 = 0x0B;
                    slot11 = 0x02;
                    slot12 = 0x03;
                    slot13 = 0x04;
                    slot14 = 0x05;
                    slot15 = 0x06;
                    slot16 = 0x07;
                    level0 = 0x3A;
                    amount0 = 0x3B;
                    offset0 = 0x3C;
                    level1 = 0x3E;
                    amount1 = 0x3F;
                    offset1 = 0x40;
                    level2 = 0x43;
                    amount2 = 0x44;
                    offset2 = 0x45;
                    masterOffset = 0x46;
                    toggle0 = 0x38;
                    toggle1 = 0x3D;
                    toggle2 = 0x41;
                    mode0 = 0x39;
                    mode2 = 0x42;
                    masterToggle = 0x4C;
                    break;
            }
        }
    }

    /**
     * Normalises storedValue by 9790, passes it through the curve, scales it back by 9790, and
     * divides by 10 before adding 20. The result is then rounded to the nearest multiple of step.
     * Example: if the curve part comes to 500, scaled is 20 + 50 = 70, and with step 25 the result
     * is round(2.8) * 25 = 75.
     */
    public static float quantizeSetting(int storedValue, int step) {
        float scaled = 20 + (MathTables2.curve(storedValue / (float) 9790) * 9790) / 10f;
        // The float division rounds to the nearest whole count of steps, and multiplying by step
        // restores the units. With step 1 this just rounds to an integer.
        return (float) Math.round(scaled / step) * step;
    }

    /**
     * Reverses quantizeSetting: subtract 20, multiply by 10, normalise by 9790, apply
     * inverseCurve, and scale back to 0..9790. Only the upper end is capped; a value below 20 is
     * not clamped here.
     */
    public static int floatToSetting(float value) {
        // The int cast truncates value - 20 before scaling, so fractions are lost. For example,
        // 70.9 and 70 both give 50 * 10 / 9790 ≈ 0.0511.
        float tempSetting = ((int) (value - 20) * 10 / (float) 9790);
        // Adding 0.5 before the int cast rounds non-negative results half up.
        int result = (int) (MathTables2.inverseCurve(tempSetting) * 9790 +
                0.5F);
        return (result > 9790) ? 9790 : result;
    }

    /**
     * In multi-selection mode both arrays are dereferenced, so they must be non-null. Only their
     * first and last elements are used, so the arrays are expected to be ordered. In single mode
     * the arrays go only to AppLimits.nameSuffix, and only when hasHeader is true.
     */
    public static String describeSelection(String base, int settingValue,
                                            boolean multiSelection, boolean hasHeader,
                                            int[] toneHeader,
                                            int[] noteHeader) {
        String code = SampleFiles.getFolderLabel(settingValue);
        if (multiSelection) {
            String tone = null;
            // The tone part is built only when there is at least one tone and
            // AudioDeviceState.isNotTier1() allows it. Otherwise it stays null and is left out of
            // the label.
            if (toneHeader.length > 0 && AudioDeviceState.isNotTier1()) {
                String entry = MidiNameFormatter.twoDigitNumber(toneHeader[0]);
                String last = MidiNameFormatter.twoDigitNumber(toneHeader[toneHeader.length - 1]);
                // A one-element array, or first and last that format to the same text, gives the
                // single form 'base_TA'. Otherwise the range form 'base_TA-B' is used. The note
                // part below uses _VT in the same way.
                tone = entry.equals(last)
                        ? "'" + base + "_T" + entry + "'"
                        : "'" + base + "_T" + entry + "-" + last + "'";
            }
            String note = null;
            if (noteHeader.length > 0 && AudioDeviceState.isNotTier2()) {
                String entry = MidiNameFormatter.twoDigitNumber(noteHeader[0]);
                String last = MidiNameFormatter.twoDigitNumber(noteHeader[noteHeader.length - 1]);
                note = entry.equals(last)
                        ? "'" + base + "_VT" + entry + "'"
                        : "'" + base + "_VT" + entry + "-" + last + "'";
            }
            // When both parts are present the plural "s " is always used, whatever the array
            // lengths, giving for example label + "s 'base_TA-B' and 'base_VTC'".
            if (tone != null && note != null) {
                return code + "s " + tone + " and " + note;
            }
            if (tone != null) {
                // A single tone gives label + " 'base_TA'", while two or more give label + "s
                // 'base_TA-B'".
                String plural = (toneHeader.length > 1) ? "s " : " ";
                return code + plural + tone;
            }
            if (note != null) {
                String plural = (noteHeader.length > 1) ? "s " : " ";
                return code + plural + note;
            }
            // Neither part is allowed or non-empty, so the caller gets null, not a label.
            return null;
        }
        // Not a multi-selection: the suffix from AppLimits.nameSuffix is placed inside the quotes
        // right after base.
        if (hasHeader) {
            String nameFragment = AppLimits.nameSuffix(toneHeader, noteHeader);
            return code + " '" + base + nameFragment + "'";
        }
        return code + " '" + base + "'";
    }

    /**
     * MidiDeviceRegistry2 is always released first. MidiDeviceRegistry is reset only when the
     * activity reports the MIDI feature, so on devices without it only the release happens.
     */
    public static void enableAudioIfPermitted(Context ctxt, Activity activity) {
        MidiDeviceRegistry2.release(true);
        if (FeatureChecks.hasMidi(activity)) {
            MidiDeviceRegistry.reset(ctxt, true);
        }
    }

    /**
     * The exception is classified by AudioDeviceState before the report is shown, so the dialog
     * gets that flag along with the title and exception.
     */
    public static final void showError(Context ctxt, String title, Exception e) {
        boolean isAud = AudioDeviceState.isAudioException(e);
        Dialogs.showErrorReport(ctxt, title, e, isAud);
    }

    /**
     * Returns the mode that follows soundMode without storing it; the caller must assign it.
     * Example: 0 gives 1, 1 gives 2, and 2 wraps to 0. Any value of 2 or more, or of -1, also
     * yields 0.
     */
    public static int nextCycle() {
        int next = soundMode + 1;
        // Three modes: 0, 1, or 2
        if (next > 2) {
            next = 0;
        }
        return next;
    }

    /**
     * Sets up as many as two device sources, one per feature found on the activity, and both
     * report to the same processorMGR. If neither feature is present, only the ready-state flag
     * changes.
     */
    public static void requestDevices(final MidiEventListener midiReceiver,
                                       final ProcessorListener processorMGR,
                                       final Handler handler, final Context ctxt,
                                       final Activity activity,
                                       boolean checkReadyState) {
        // The flag is stored before either registry is initialised, so any output created during
        // setup sees the new value.
        MidiOutputBase.checkReadyState = checkReadyState;
        // Only request access to MIDI devices if the feature is present.
        if (FeatureChecks.hasMidi(activity)) {
            // The three callbacks handle errors, a new session (device added) and a removed
            // device. The same midiReceiver instance is given to both registries.
            MidiDeviceRegistry.init(
                    ctxt,
                    activity,
                    midiReceiver,
                    new ErrorListener() {
                        @Override
                        public void onError(final Exception e) {
                            // Errors are posted to the handler, so the dialog runs on the
                            // handler's thread, not on the thread that reported the error.
                            handler.post(
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            showError(
                                                    activity,
                                                    "M MIDI Device Error",
                                                    e);
                                        }
                                    });
                        }
                    },
                    new SessionRegistry() {
                        @Override
                        public void onSession(
                                final MidiDeviceHolder holder) {
                            // An attached device's output becomes the app's MIDI out
                            processorMGR.onAdded(
                                    holder.getSynth());
                        }
                    },
                    new MessageListener2() {
                        @Override
                        public void onMessage(
                                final MidiDeviceHolder holder) {
                            // Removal hands processorMGR the same getSynth() object that onAdded
                            // received, so both sides refer to one instance.
                            processorMGR.onRemoved(holder.getSynth());
                        }
                    });
        }
        // Checked independently of the MIDI feature, so a device with both features has both
        // registries feeding processorMGR.
        if (FeatureChecks.hasUsbHost(activity)) {
            MidiDeviceRegistry2.init(
                    ctxt,
                    activity,
                    midiReceiver,
                    new ErrorListener() {
                        @Override
                        public void onError(final Exception e) {
                            handler.post(
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            showError(
                                                    activity,
                                                    "Unable to request permission for USB device",
                                                    e);
                                        }
                                    });
                        }
                    },
                    new ResultCallback() {
                        @Override
                        public void onResult(
                                final UsbDeviceHolder holder) {
                            // For USB devices the object passed on is the holder's driver, not a
                            // synth.
                            processorMGR.onAdded(
                                    holder.getDriver());
                        }
                    },
                    new EventListener2() {
                        @Override
                        public void onEvent(
                                final UsbDeviceHolder holder) {
                            // Mirrors onResult, so the driver that was added is the one removed.
                            processorMGR.onRemoved(holder.getDriver());
                        }
                    });
        }
    }

}
