/*
 * Stores a callback on a view as its tag under LayoutIds3.summaryResId.
 */
package unnamed;

import android.view.View;

public abstract class ViewTags2 {

	public static final void bindTag(View view, OnBackPressedOwner callback) {
		view.setTag(LayoutIds3.summaryResId, callback);
	}

}
