package unnamed;

import android.content.Context;
import android.content.Intent;

import androidx.activity.result.ActivityResult;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class IntentResultContract extends q1 {
	public static final Companion companion = new Companion(null);
	
	public static final class Companion {
		public Companion() {
		}

		public Companion(DefaultConstructorMarker marker) {
			this();
		}
	}

	@Override
	public Intent a(Context context, Object input) {
		return createIntent(context, (Intent) input);
	}

	public Intent createIntent(Context context, Intent input) {
		return input;
	}

	@Override
	public ActivityResult c(int resultCode, Intent intent) {
		return new ActivityResult(resultCode, intent);
	}
}
