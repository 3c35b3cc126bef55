/*
 * A dialog that copies its activity's system UI visibility onto its own window when shown and each
 * time it gains focus. This is skipped when the static immersiveDisabled switch is set or
 * DisplayInfo.hasNavigationBar is false. Every window call is wrapped, so a failure is ignored and
 * the dialog still shows.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

/**
 * a specialized dialog that can go into "immersive" mode
 */
public class ImmersiveDialog extends Dialog {
	public Activity activity;
	public static boolean immersiveDisabled = false;

	public ImmersiveDialog(Activity con) {
		super(con, StyleIds.dialogTheme);
		this.activity = con;
	}

	public final void applyImmersiveFlags() {
		getWindow().getDecorView().setSystemUiVisibility(activity.getWindow().getDecorView().getSystemUiVisibility());
	}

	@Override

	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus && !immersiveDisabled && DisplayInfo.hasNavigationBar) {
			try {
				applyImmersiveFlags();
			} catch (Exception ignored) {
			}
		}
	}

	@Override
	public void show() {
		try {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		} catch (Exception ignored) {
		}
		if (!immersiveDisabled && DisplayInfo.hasNavigationBar) {
			try {
				Window window = getWindow();
				// The window is not focusable while it is shown, so showing does not take focus
				// before the copied flags apply. Focus is allowed again right after super.show().
				window.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
				applyImmersiveFlags();
			} catch (Exception ignored) {
			}
			super.show();
			try {
				getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
			} catch (Exception ignored) {
			}
		} else {
			super.show();
		}
	}

}
