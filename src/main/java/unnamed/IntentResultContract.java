/*
 * Passes the given Intent through unchanged as the launch intent and wraps the returned code and
 * data in an ActivityResult.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.contract.ActivityResultContract;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class IntentResultContract extends ActivityResultContract<Intent, ActivityResult> {
	/**
	 * The Companion holds no state; the marker constructor only delegates to the plain one.
	 */
	public static final Companion companion = new Companion(null);
	
	public static final class Companion {
		public Companion() {
		}

		public Companion(DefaultConstructorMarker marker) {
			this();
		}
	}

	@Override
	public Intent createIntent(Context context, Intent input) {
		return input;
	}

	@Override
	public ActivityResult parseResult(int resultCode, Intent intent) {
		return new ActivityResult(resultCode, intent);
	}
}
