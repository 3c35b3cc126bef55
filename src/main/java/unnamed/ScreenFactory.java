/*
 * Holds the app's screen and page id constants and a map from string names to ids, and is the base
 * for factories that build screens. A subclass implements createPage, and showPage wraps it to
 * size the new page to its parent and hide it. Many page constants alias one another, so different
 * names can carry the same id. Each instance keeps the activity, a handler from HandlerFactory and
 * a new Events state.
 */
package unnamed;

import android.os.Handler;
import android.view.ViewGroup;

import com.jalvilix.gstompercommon.BaseActivity;

import java.util.HashMap;
import java.util.Map;

public abstract class ScreenFactory {
    /**
     * Each of these copies the matching ScreenIds value. The thirteen named ones are also put into
     * idMap; the EXTRA_SCREEN ones are not.
     */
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
    /**
     * Page ids are the layout ids of the screens EffectFactory builds. Tier 1 shows the ninth,
     * eleventh and tenth pages where tier 2 shows the sixth, eighth and home pages; the fifth and
     * seventh pages (tier 0 only) have no screen in this app.
     */
    public static final int activityPanelId = R.layout.screen_activity_panel;
    public static final int effectPanelId = R.layout.screen_effect_panel;
    public static final int effectSetupPageId = R.layout.screen_effect_setup_page;
    public static final int effectListPageId = R.layout.screen_effect_list_page;
    public static final int effectDetailPanelId = R.layout.screen_effect_detail_panel;
    public static final int gstPanelId = R.layout.screen_gst_panel;
    public static final int activityPanel2Id = R.layout.screen_activity_panel2;
    /**
     * ninthPage equals sixthPage (gstPanelId), tenthPage equals homePage (activityPanelId), and
     * eleventhPage equals eighthPage (activityPanel2Id). Code that compares page ids cannot tell
     * those pairs apart.
     */
    public static final int homePage = activityPanelId;
    public static final int firstPage = effectPanelId;
    public static final int secondPage = effectSetupPageId;
    public static final int thirdPage = effectListPageId;
    public static final int fourthPage = effectDetailPanelId;
    /**
     * fifthPage and seventhPage take EXTRA_SCREEN_1 and EXTRA_SCREEN_2 from ScreenIds rather than
     * a layout id.
     */
    public static final int fifthPage = EXTRA_SCREEN_1;
    public static final int sixthPage = gstPanelId;
    public static final int seventhPage = EXTRA_SCREEN_2;
    public static final int eighthPage = activityPanel2Id;
    public static final int ninthPage = sixthPage;
    public static final int tenthPage = homePage;
    public static final int eleventhPage = eighthPage;
    // The main menu's names for the same pages (BaseEditor.showMainMenu).
    public static final int d = homePage;
    public static final int e = seventhPage;
    public static final int f = firstPage;
    public static final int g = secondPage;
    public static final int h = thirdPage;
    public static final int i = fourthPage;
    public static final int j = fifthPage;
    public static final int k = sixthPage;
    public static final int l = eighthPage;
    public static final int m = ninthPage;
    public static final int n = eleventhPage;
    public static final int o = tenthPage;
    // Pages opened by buttons on the screens.
    public static final int SCR_PATCH = effectPanelId;
    public static final int SCR_TRACKSVIEW = gstPanelId;
    /**
     * The lowercase mixer is the layout id effectListPageId; it is not taken from ScreenIds.MIXER
     * as MIXER is.
     */
    public static final int mixer = effectListPageId;
    /**
     * Both editor ids come from ScreenIds, not from the layout ids above.
     */
    public static final int effectEdit = ScreenIds.effectEditor;
    public static final int effectEditAlt = ScreenIds.effectEditorAlt;
    /**
     * The page the main screen opens with when no page was shown before.
     */
    public static final int preferredDimens = homePage;
    public Handler handler;
    public BaseActivity activity;
    /**
     * Static and mutable; the keys are the string names set below and the values are boxed
     * ScreenIds ids. 'gprd_mixer' is the only key with an underscore, so lookups must spell it
     * exactly.
     */
    public static Map idMap;
    public Events state;

    static {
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

    /**
     * Builds the page for the given id and may return null, which showPage passes through.
     */
    public abstract BaseScreen createPage(final int p0);

    public BaseScreen showPage(final int pageTag) {
        final BaseScreen page = this.createPage(pageTag);
        if (page != null) {
            // -1 is MATCH_PARENT for width and height, and visibility 4 is View.INVISIBLE, so the
            // page fills its parent but stays hidden until the caller shows it.
            page.rootView.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
            page.rootView.setVisibility(4);
        }
        return page;
    }
}
