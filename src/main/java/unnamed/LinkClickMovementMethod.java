/*
 * Makes links in a TextView open through a dialog callback: on a touch-up it maps the touch point
 * to a text offset and, if a URLSpan covers it, hands that span's URL to openUrl instead of the
 * default link handling.
 */
package unnamed;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.widget.TextView;

public class LinkClickMovementMethod extends LinkMovementMethod {

	public final Context context;

	public LinkClickMovementMethod(Context cx) {
		context = cx;
	}

	public static Context getContext(LinkClickMovementMethod method) {
		return method.context;
	}

	public final void openUrl(String url) {
		if (url != null) {
			if (
					url.startsWith("https://www.vendor.example")
					|| url.startsWith("https://vendor.example")
			) {
				Dialogs.showUpgradePrompt(context, new Callback() {

					@Override
					public void invoke() {
						context.getResources();
						try {
							Intent vdisp = IntentFactory.createDataIntent(
									Intent.ACTION_VIEW, Uri.parse(url)
							);
							context.startActivity(vdisp);
						} catch (ActivityNotFoundException e) {
							return;
						}
					}
				});
			} else {
				Dialogs.showFeedback(context, new Callback() {

					@Override
					public void invoke() {
						context.getResources();
						try {
							Intent vdisp = IntentFactory.createDataIntent(
									Intent.ACTION_VIEW, Uri.parse(url)
							);
							context.startActivity(vdisp);
						} catch (ActivityNotFoundException e) {
							return;
						}
					}
				});
			}
		}
	}

	@Override
	public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
		int action = event.getAction();
		if (action == MotionEvent.ACTION_UP) {
			int x = (int) event.getX();
			int y = (int) event.getY();

			// Turns view coordinates into layout coordinates: e.g. a touch at x=120 with 16 px
			// total left padding and scrollX 40 lands at x=144 in the text.
			x -= widget.getTotalPaddingLeft();
			y -= widget.getTotalPaddingTop();

			x += widget.getScrollX();
			y += widget.getScrollY();

			Layout layout = widget.getLayout();
			int line = layout.getLineForVertical(y);
			int off = layout.getOffsetForHorizontal(line, x);

			URLSpan[] link = buffer.getSpans(off, off, URLSpan.class);

			if (link.length != 0) {
				openUrl(link[0].getURL());
				return true;
			} else {
				return super.onTouchEvent(widget, buffer, event);
			}
		} else {
			return super.onTouchEvent(widget, buffer, event);
		}
	}
}
