/*
 * Stores the holder under the TagKeys.VIEW_TAG key, which leaves the view's plain tag untouched.
 */
package unnamed;

import android.view.View;

public abstract class ViewTagUtils {
   public static final void setViewTag(View view, ViewTagHolder holder) {
      view.setTag(TagKeys.VIEW_TAG, holder);
   }
}
