package unnamed;

import android.os.Handler;
import android.view.ViewGroup;

import com.jalvilix.gstompercommon.BaseActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * Subclasses build pages in createPage; showPage then sizes each page to fill its parent and hides
 * it.
 */
public abstract class ScreenFactory {
    public static final int DRUM_MACHINE = ScreenIds.DRUM_MACHINE;
    public static final int PATTERN_SELECTOR = ScreenIds.PATTERN_SELECTOR;
    public static final int PATTERN_SETTINGS = ScreenIds.PATTERN_SETTINGS;
    public static final int EFX_SETTINGS = ScreenIds.EFX_SETTINGS;
    public static final int MASTER_SETTINGS = ScreenIds.MASTER_SETTINGS;
    public static final int MIXER = ScreenIds.MIXER;
    public static final int NOTE_SEQUENCER = ScreenIds.NOTE_SEQUENCER;
    public static final int TRACK_SEQUENCER = ScreenIds.TRACK_SEQUENCER;
    public static final int DRUM_PADS = ScreenIds.DRUM_PADS;
    public static final int SYNTHESIZER_MAIN = ScreenIds.SYNTHESIZER_MAIN;
    public static final int POLY_SEQUENCER = ScreenIds.POLY_SEQUENCER;
    public static final int PIANO_ROLL = ScreenIds.PIANO_ROLL;
    public static final int EXTRA_SCREEN_1 = ScreenIds.EXTRA_SCREEN_1;
    public static final int GPRD_MIXER = ScreenIds.GPRD_MIXER;
    public static final int EXTRA_SCREEN_2 = ScreenIds.EXTRA_SCREEN_2;
    public static final int EXTRA_SCREEN_3 = ScreenIds.EXTRA_SCREEN_3;
    public static final int EXTRA_SCREEN_4 = ScreenIds.EXTRA_SCREEN_4;
    public static final int EXTRA_SCREEN_5 = ScreenIds.EXTRA_SCREEN_5;
    public static final int EXTRA_SCREEN_6 = ScreenIds.EXTRA_SCREEN_6;
    public static final int EXTRA_SCREEN_7 = ScreenIds.EXTRA_SCREEN_7;
    public static final int EXTRA_SCREEN_8 = ScreenIds.EXTRA_SCREEN_8;
    public static final int EXTRA_SCREEN_9 = ScreenIds.EXTRA_SCREEN_9;
    public static final int EXTRA_SCREEN_10 = ScreenIds.EXTRA_SCREEN_10;
    public static final int EXTRA_SCREEN_11 = ScreenIds.EXTRA_SCREEN_11;
    public static final int EXTRA_SCREEN_12 = ScreenIds.EXTRA_SCREEN_12;
    public static final int EXTRA_SCREEN_13 = ScreenIds.EXTRA_SCREEN_13;
    public Handler handler;
    public BaseActivity activity;
    public static Map idMap;
    public Events state;

    static {
        // Only these thirteen names map to ids; none of the EXTRA_SCREEN ids has a name, so
        // looking them up by name returns null. Keys are exact and case-sensitive, including
        // "gprd_mixer".
        ScreenFactory.idMap = new HashMap();
        ScreenFactory.idMap.put("drumMachine", ScreenFactory.DRUM_MACHINE);
        ScreenFactory.idMap.put("patternSelector", ScreenFactory.PATTERN_SELECTOR);
        ScreenFactory.idMap.put("patternSettings", ScreenFactory.PATTERN_SETTINGS);
        ScreenFactory.idMap.put("efxSettings", ScreenFactory.EFX_SETTINGS);
        ScreenFactory.idMap.put("masterSettings", ScreenFactory.MASTER_SETTINGS);
        ScreenFactory.idMap.put("mixer", ScreenFactory.MIXER);
        ScreenFactory.idMap.put("noteSequencer", ScreenFactory.NOTE_SEQUENCER);
        ScreenFactory.idMap.put("trackSequencer", ScreenFactory.TRACK_SEQUENCER);
        ScreenFactory.idMap.put("drumPads", ScreenFactory.DRUM_PADS);
        ScreenFactory.idMap.put("synthesizerMain", ScreenFactory.SYNTHESIZER_MAIN);
        ScreenFactory.idMap.put("polySequencer", ScreenFactory.POLY_SEQUENCER);
        ScreenFactory.idMap.put("pianoRoll", ScreenFactory.PIANO_ROLL);
        ScreenFactory.idMap.put("gprd_mixer", ScreenFactory.GPRD_MIXER);
    }

    public ScreenFactory(final BaseActivity screen) {
        super();
        this.state = new Events();
        this.activity = screen;
        this.handler = HandlerFactory.newCurrentHandler();
    }

    public abstract BaseScreen createPage(final int p0);

    public BaseScreen showPage(final int pageTag) {
        final BaseScreen page = this.createPage(pageTag);
        // A null page from createPage is returned as is, without layout changes.
        if (page != null) {
            // -1 is MATCH_PARENT for both width and height.
            page.rootView.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
            // 4 is View.INVISIBLE: the page keeps its layout space but is not drawn until the
            // caller makes it visible.
            page.rootView.setVisibility(4);
        }
        return page;
    }
}
