/*
 * Abstract host whose subclasses supply view lookup and resumed state, while fragment creation by
 * class name and arguments goes through Fragment.instantiate.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

public abstract class FragmentHostHelper {
	public abstract View findViewById(int id);

	public abstract boolean isResumed();
	
	public Fragment instantiateFragment(Context context, String fragmentClass, Bundle args) {
		return Fragment.instantiate(context, fragmentClass, args);
	}
}
