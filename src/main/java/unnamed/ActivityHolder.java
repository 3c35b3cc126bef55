/*
 * Wraps an Activity that is checked to be non-null when constructed, and lets callers test whether
 * it is a plain Activity or a FragmentActivity and cast it to either.
 */
package unnamed;

import android.app.Activity;

import androidx.fragment.app.FragmentActivity;

public class ActivityHolder {
	public final Object activity;
	
	public ActivityHolder(Activity activity) {
		Checks.checkNotNull(activity, "Activity must not be null");
		this.activity = activity;
	}

	public final boolean isFragmentActivity() {
		return activity instanceof FragmentActivity;
	}
	
	public final boolean isActivity() {
		return activity instanceof Activity;
	}
	
	public final Activity getActivity() {
		return (Activity) activity;
	}
	
	/**
	 * The cast throws ClassCastException unless isFragmentActivity returns true.
	 */
	public final FragmentActivity getFragmentActivity() {
		return (FragmentActivity) activity;
	}
}
