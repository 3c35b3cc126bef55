/*
 * Builds the screen object for a screen id by comparing it with ids held in ScreenFactory, passing
 * the activity and the matched id to the new screen.
 */
package unnamed;

import com.jalvilix.gstompercommon.GstBaseActivity;

public class EffectFactory extends PageSwitcher {
    public EffectFactory(GstBaseActivity activity) {
        super(activity);
    }

    /**
     * Ids are tested in the order written, so if two ScreenFactory ids were equal the earlier
     * screen would win; an id matching none returns null.
     */
    @Override
    public BaseScreen createEffectFor(int screenId) {
        int id;
        if (screenId == (id = ScreenFactory.activityPanelId)) {
            return new ActivityPanel(this.activity, id);
        }
        if (screenId == (id = ScreenFactory.effectPanelId)) {
            return new EffectPanel(this.activity, id);
        }
        if (screenId == (id = ScreenFactory.effectSetupPageId)) {
            return new DemoPanel(this.activity, id);
        }
        if (screenId == (id = ScreenFactory.effectListPageId)) {
            return new EffectListPage(this.activity, id);
        }
        if (screenId == (id = ScreenFactory.effectDetailPanelId)) {
            return new EffectDetailPanel(this.activity, id);
        }
        if (screenId == (id = ScreenFactory.gstPanelId)) {
            return new GstPanel(this.activity, id);
        }
        if (screenId == (id = ScreenFactory.activityPanel2Id)) {
            return new ActivityPanel2(this.activity, id);
        }
        return null;
    }
}
