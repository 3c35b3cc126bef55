/*
 * Callback that receives a view with its InsetsHolder and returns an InsetsHolder.
 */
package unnamed;

import android.view.View;

public interface InsetsListener {
	InsetsHolder onApplyInsets(final View view, final InsetsHolder insets);
}
