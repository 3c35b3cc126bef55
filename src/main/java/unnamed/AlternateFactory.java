/*
 * Maps a screen id to a newly built page by comparing it in turn with the ids held in
 * ScreenFactory. The activity and the matched id go to the page's constructor.
 */
package unnamed;

import com.jalvilix.gstompercommon.GstBaseActivity;

/**
 * The panel screen's pages: the same screens as EffectFactory builds for the page switcher.
 */
public class AlternateFactory extends PanelScreen {
    public GstBaseActivity gstActivity;

    public AlternateFactory(GstBaseActivity activity) {
        super(activity);
        this.gstActivity = activity;
    }

    /**
     * Unknown ids return null.
     */
    @Override
    public BaseScreen createPage(int screenId) {
        int id;
        // The first match wins, so if two ids in ScreenFactory are equal the later page is never
        // built; the effect setup id builds a DemoPanel.
        if (screenId == (id = ScreenFactory.activityPanelId)) {
            return new ActivityPanel(this.gstActivity, id);
        }
        if (screenId == (id = ScreenFactory.effectPanelId)) {
            return new EffectPanel(this.gstActivity, id);
        }
        if (screenId == (id = ScreenFactory.effectSetupPageId)) {
            return new DemoPanel(this.gstActivity, id);
        }
        if (screenId == (id = ScreenFactory.effectListPageId)) {
            return new EffectListPage(this.gstActivity, id);
        }
        if (screenId == (id = ScreenFactory.effectDetailPanelId)) {
            return new EffectDetailPanel(this.gstActivity, id);
        }
        if (screenId == (id = ScreenFactory.gstPanelId)) {
            return new GstPanel(this.gstActivity, id);
        }
        if (screenId == (id = ScreenFactory.activityPanel2Id)) {
            return new ActivityPanel2(this.gstActivity, id);
        }
        return null;
    }
}
