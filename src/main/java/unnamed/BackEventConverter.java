package unnamed;

import android.os.Build;
import android.window.BackEvent;

public abstract class BackEventConverter {
	public static final Event convert(BackEvent event) {	
		float touchX = event.getTouchX();
		float touchY = event.getTouchY();
		float progress = event.getProgress();
		int swipeEdge = event.getSwipeEdge();
		long timestamp = 0L;
		// getFrameTimeMillis exists only from API 36; on earlier versions the timestamp stays 0.
		if (Build.VERSION.SDK_INT >= 36) {
			// Not in the API 35 class library this builds against, so it is called by name.
			try {
				timestamp = (Long) BackEvent.class.getMethod("getFrameTimeMillis").invoke(event);
			} catch (ReflectiveOperationException ignored) {
			}
		}
		return new Event(swipeEdge, progress, touchX, touchY, timestamp);
	}
}
