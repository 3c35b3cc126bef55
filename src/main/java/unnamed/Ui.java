/*
 * Static helpers that give mixer views their text and look. Track names come from
 * MidiNameFormatter, colours from ThemeColors and AppTheme, and backgrounds from ButtonDrawables,
 * while paddings go through BaseScreen.setPadding.
 */
package unnamed;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import com.jalvilix.android.common.view.CustomPaddingButton;
import com.jalvilix.android.common.view.CustomPaddingToggleButton;

/**
 * Labels and styling of the mixer screen. Paddings are fractions of the screen width, as
 * BaseScreen.setPadding takes them.
 */
public abstract class Ui {
    /**
     * By the class rule, 0.005 of a 1080-pixel-wide screen is 5.4 pixels.
     */
    public static float outerPadding = 0.005f;
    public static float innerPadding = 0.003f;
    public static float sectionPadding = 0.004f;

    public static String drumTrackName(int index) {
        return MidiNameFormatter.trackName(index);
    }

    public static String synthTrackName(int index) {
        return MidiNameFormatter.virtualTrackName(index);
    }

    /** Format of a level value with the given number of decimals, in dB. */
    public static String levelFormat(int decimals) {
        // The result is a format pattern: 2 gives "%.2f dB", so formatting 1.5 with it yields
        // "1.50 dB".
        return "%." + decimals + "f dB";
    }

    /** The menu entry with the given id, given a button background. */
    public static View menuItem(View menu, int id) {
        // The id must exist under menu, because findViewById returns null otherwise and the next
        // line would then throw.
        View item = menu.findViewById(id);
        item.setBackground(ButtonDrawables.pressStates("rbutton_on.9.png", "rbutton_off.9.png", false, false));
        return item;
    }

    public static void setButtonToolTip(CustomPaddingButton button, String text) {
        button.setToolTipText(text);
    }

    public static void setToggleToolTip(CustomPaddingToggleButton button, String text) {
        button.setToolTipText(text);
    }

    public static void styleDivider(View divider) {
        divider.setBackground(new ColorDrawable(ThemeColors.getDividerColor()));
    }

    public static void styleLabel(TextView label) {
        // AppTheme.fontBold and panelColors are read at each call, so a later theme change affects
        // only views styled afterwards.
        label.setTypeface(AppTheme.fontBold);
        label.setTextColor(AppTheme.panelColors[0]);
    }

    public static void styleMenuHeader(View header) {
        header.setBackground(new ColorDrawable(AppTheme.panelColors[1]));
        // Only TextView headers get the bold font and panelColors[0] text; other views keep just
        // the panelColors[1] background.
        if (header instanceof TextView) styleLabel((TextView) header);
    }

    /** A frame background (the skin frame when frame is null) and paddings. */
    public static void styleFrame(View view, Drawable frame, float left, float top, float right, float bottom) {
        view.setBackground(frame != null ? frame : ButtonDrawables.getThemed("ctrl_frame.9.png", !ButtonDrawables.lightFrames));
        BaseScreen.setPadding(view, left, top, right, bottom);
    }
}
