/*
 * Shows the dialog with the host activity's system UI visibility copied onto it when not
 * suppressed, a navigation bar is reported and the activity has focus; otherwise it shows
 * normally.
 */
package unnamed;

import android.app.Activity;

public class SystemUiDialog extends BaseDialog {
	public Activity activity;
	public static boolean suppressed = false;
	public SystemUiDialog(Activity activity) {
		super(activity);
		this.activity = activity;
	}
	
	public final void copySystemUiVisibility() {
		getWindow().getDecorView().setSystemUiVisibility(activity.getWindow().getDecorView().getSystemUiVisibility());
	}
	
	@Override
	public void show() {
		if(!suppressed && DisplayInfo.hasNavigationBar && activity.hasWindowFocus()){
			try{
				// Flag 8 is set only around super.show() and cleared after; exceptions in either
				// step are swallowed so the dialog still shows.
				getWindow().setFlags(8, 8);
				copySystemUiVisibility();
			}catch(Exception e){}
			super.show();
			try{
				getWindow().clearFlags(8);
			}catch(Exception e){}
		}else{
			super.show();
		}
	}
}
