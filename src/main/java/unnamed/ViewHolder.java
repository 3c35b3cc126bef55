/*
 * Holds a title and a subtitle TextView in public fields.
 */
package unnamed;

import android.widget.TextView;

public final class ViewHolder {
    public TextView titleView;
    public TextView subtitleView;
}
