/*
 * Collects drawable resource ids as static constants, so other code refers to these icons without
 * touching R directly. The values come from the generated R class.
 */
package unnamed;

/**
 * Drawable resource ids of icons, tooltip backgrounds and progress bars.
 */
public abstract class IconRes {

    public static final int alertIcon = R.drawable.alert_icon;
    public static final int appIcon = R.drawable.app_icon;
    public static final int dialogIcon = R.drawable.dialog_icon;
    public static final int horizontalProgress = R.drawable.horizontal_progress;
    /**
     * The tooltip backgrounds come in compact, compact tall, medium and large variants, each its
     * own drawable.
     */
    public static final int tooltipBackgroundCompact = R.drawable.tooltip_background_compact;
    public static final int tooltipBackgroundCompactTall = R.drawable.tooltip_background_compact_tall;
    public static final int tooltipBackgroundLarge = R.drawable.tooltip_background_large;
    public static final int tooltipBackgroundMedium = R.drawable.tooltip_background_medium;
    public static final int verticalProgress = R.drawable.vertical_progress;
}
