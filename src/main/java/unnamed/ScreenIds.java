/*
 * Named int constants for screens. The numbers 0 to 25 run consecutively, while the last two are
 * layout resource ids from the generated R class, so they lie outside that range.
 */
package unnamed;

/**
 * Screen numbers named in ScreenFactory's idMap, and the layout ids of the two effect editor
 * screens that showScreen opens (page ids are screen layout ids).
 */
public abstract class ScreenIds {
    /**
     * DRUM_MACHINE is 0, the same value an unset int field holds.
     */
    public static final int DRUM_MACHINE = 0;
    public static final int PATTERN_SELECTOR = 1;
    public static final int PATTERN_SETTINGS = 2;
    public static final int EFX_SETTINGS = 3;
    public static final int MASTER_SETTINGS = 4;
    public static final int MIXER = 5;
    public static final int NOTE_SEQUENCER = 6;
    public static final int TRACK_SEQUENCER = 7;
    public static final int DRUM_PADS = 8;
    public static final int SYNTHESIZER_MAIN = 9;
    public static final int POLY_SEQUENCER = 10;
    public static final int PIANO_ROLL = 11;
    /**
     * EXTRA_SCREEN_1 to EXTRA_SCREEN_13 fill 12 to 25 in order.
     */
    public static final int EXTRA_SCREEN_1 = 12;
    public static final int GPRD_MIXER = 13;
    public static final int EXTRA_SCREEN_2 = 14;
    public static final int EXTRA_SCREEN_3 = 15;
    public static final int EXTRA_SCREEN_4 = 16;
    public static final int EXTRA_SCREEN_5 = 17;
    public static final int EXTRA_SCREEN_6 = 18;
    public static final int EXTRA_SCREEN_7 = 19;
    public static final int EXTRA_SCREEN_8 = 20;
    public static final int EXTRA_SCREEN_9 = 21;
    public static final int EXTRA_SCREEN_10 = 22;
    public static final int EXTRA_SCREEN_11 = 23;
    public static final int EXTRA_SCREEN_12 = 24;
    public static final int EXTRA_SCREEN_13 = 25;
    /**
     * These values are fixed by the build's R class, not in this file.
     */
    public static final int effectEditor = R.layout.screen_effect_setup_page;
    public static final int effectEditorAlt = R.layout.screen_effect_detail_panel;
}
