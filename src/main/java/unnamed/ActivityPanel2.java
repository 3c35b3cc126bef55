/*
 * A control panel that, once given its container, also creates a sample editor via
 * DemoDialog.create2 and places it in that same container.
 */
package unnamed;

import android.view.ViewGroup;

import com.jalvilix.gstompercommon.GstBaseActivity;

public class ActivityPanel2 extends ControlPanelBase {
   public ActivityPanel2(GstBaseActivity activity, int index) {
      super(activity, index);
   }

   @Override
   public void setContainer(ViewGroup group) {
      super.setContainer(group);
      this.sampleEditor = DemoDialog.create2(this.activity, this.progress);
      this.sampleEditor.setContainer(group);
   }
}
