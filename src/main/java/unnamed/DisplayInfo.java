/*
 * Measures the current window and keeps the results in static fields shared across the app. It
 * records pixel size, dpi, diagonal and a size class, splits the window into a long and a short
 * side, and works out pixel margins that would trim it to 16:10..16:9 or 8:15..16:27 proportions.
 * refreshDisplay calls updateDisplayMetrics and then hasSystemBars. updateDisplayMetrics clears
 * the measured fields, re-measures, derives the sides and margins, and compares the new sides with
 * the previous layout size before updateLayoutSize overwrites it. Usable width and height are
 * computed lazily from the margins on first read after a reset.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;
import android.view.WindowMetrics;

public abstract class DisplayInfo {
    /**
     * The window's two dimensions and their dpi. Normally longSidePx is the larger one, but in
     * forced portrait or non-tall multi-window they follow the window's axes instead.
     */
    public static int longSidePx, shortSidePx;
    public static float longSideDpi, shortSideDpi;

    public static int screenHeightPx, screenWidthPx;
    public static int layoutWidthPx, layoutHeightPx;
    public static float xDpi, yDpi;
    public static float diagonalInches;
    public static int screenSizeClass;

    /**
     * Pixels to trim from each end of one side so that long/short fits 16:10..16:9. The percent is
     * the whole excess relative to the fitted length.
     */
    public static int longSideCrop, shortSideCrop;
    public static float longSideCropPercent, shortSideCropPercent;
    /**
     * Same idea, checked against the short/long bounds 8:15..16:27. hasInsets is set when any crop
     * or inset is computed.
     */
    public static int longSideInset, shortSideInset;
    public static float longSideInsetPercent, shortSideInsetPercent;
    public static boolean hasInsets;
    public static int longSideAltCrop, shortSideAltCrop;
    public static float longSideAltCropPercent, shortSideAltCropPercent;
    public static boolean hasAltCrop;
    /**
     * Lazy caches filled by the getters below, where 0 means not computed yet. heightDpi and
     * widthDpi are set together with them.
     */
    public static float usableHeightPx, usableWidthPx;
    public static float heightDpi, widthDpi;

    public static boolean hasNavigationBar;

    /**
     * Stores the sides with the long one as width. When AppTheme.isStandardAndroid is false and
     * ScreenLayout.isPortraitLocked is true, the two are swapped.
     */
    public static void updateLayoutSize() {
        if (AppTheme.isStandardAndroid || !ScreenLayout.isPortraitLocked) {
            DisplayInfo.layoutWidthPx = DisplayInfo.longSidePx;
            DisplayInfo.layoutHeightPx = DisplayInfo.shortSidePx;
        }
        else {
            DisplayInfo.layoutWidthPx = DisplayInfo.shortSidePx;
            DisplayInfo.layoutHeightPx = DisplayInfo.longSidePx;
        }
    }

    /**
     * Uses the same pairing as updateLayoutSize and is true only when a side differs from its
     * stored layout value beyond the isAspectMismatch tolerance. Zero sides, as after a failed
     * measurement, give false. On the first measurement the stored value is 0, so 2400/0 is
     * Infinity and counts as changed; 2400 against a stored 2300 gives 1.043 and does not.
     */
    public static boolean hasSizeChanged() {
        try {
            if (DisplayInfo.longSidePx == 0 || DisplayInfo.shortSidePx == 0)
                return false;

            if (AppTheme.isStandardAndroid || !ScreenLayout.isPortraitLocked) {
                if (DisplayInfo.longSidePx != DisplayInfo.layoutWidthPx)
                    if (isAspectMismatch(DisplayInfo.longSidePx, DisplayInfo.layoutWidthPx))
                        return true;

                if (DisplayInfo.shortSidePx != DisplayInfo.layoutHeightPx)
                    if (isAspectMismatch(DisplayInfo.shortSidePx, DisplayInfo.layoutHeightPx))
                        return true;
            }
            else {
                if (DisplayInfo.longSidePx != DisplayInfo.layoutHeightPx)
                    if (isAspectMismatch(DisplayInfo.longSidePx, DisplayInfo.layoutHeightPx))
                        return true;

                if (DisplayInfo.shortSidePx != DisplayInfo.layoutWidthPx)
                    if (isAspectMismatch(DisplayInfo.shortSidePx, DisplayInfo.layoutWidthPx))
                        return true;
            }
        } catch (RuntimeException err) {
        }

        return false;
    }

    /**
     * True when x/y falls outside 0.89..1.11: 1000 vs 1200 gives 0.833 and mismatches, while 1000
     * vs 950 gives 1.053 and does not. Float division means 0/0 gives NaN, which fails both tests
     * and returns false.
     */
    public static boolean isAspectMismatch(float x, float y) {
        float aspectFactor = x / y;

        if (aspectFactor < 0.89f)
            return true;
        if (aspectFactor > 1.11f)
            return true;

        return false;
    }

    /**
     * Both getters are called only to fill the usable sizes and widthDpi/heightDpi. The result is
     * the hypotenuse of usable width and height converted to inches (pixels divided by dpi).
     */
    public static float getScreenDiagonal() {
        getUsableWidthPx();
        getUsableHeightInches();

        float a = DisplayInfo.usableWidthPx / DisplayInfo.widthDpi;
        float b = DisplayInfo.usableHeightPx / DisplayInfo.heightDpi;

        return (float) Math.sqrt(Math.pow(a, 2) + Math.pow(b, 2));
    }

    public static float getUsableHeightInches() {
        // The standard-theme result scales pixels by the fixed ratio 89.8/279.6; otherwise the
        // pixel value is returned as is.
        if (AppTheme.isStandardAndroid)
            return ((getUsableHeightPx() * 89.8f) / 279.6f);
        else
            return getUsableHeightPx();
    }

    public static float getUsableHeightPx() {
        // Rebuilt only while the cache is 0 or below, that is once per reset. For example, a 2400
        // long side with a 188 inset at each end gives 2024.
        if (DisplayInfo.usableHeightPx <= 0f) {
            if (AppTheme.isStandardAndroid) {
                if (DisplayInfo.hasInsets)
                    DisplayInfo.usableHeightPx = DisplayInfo.longSidePx - DisplayInfo.longSideInset - DisplayInfo.longSideInset;
                else
                    DisplayInfo.usableHeightPx = DisplayInfo.longSidePx;

                DisplayInfo.heightDpi = DisplayInfo.longSideDpi;
            }
            else {
                if (DisplayInfo.hasInsets)
                    DisplayInfo.usableHeightPx = DisplayInfo.shortSidePx - DisplayInfo.shortSideCrop - DisplayInfo.shortSideCrop;
                else
                    DisplayInfo.usableHeightPx = DisplayInfo.shortSidePx;

                DisplayInfo.heightDpi = DisplayInfo.shortSideDpi;
            }
        }

        return DisplayInfo.usableHeightPx;
    }

    public static float getUsableWidthPx() {
        // Mirrors getUsableHeightPx with the sides swapped. The other theme uses the long side
        // minus longSideCrop at each end, e.g. 2400 - 2*240 = 1920.
        if (DisplayInfo.usableWidthPx <= 0f) {
            if (AppTheme.isStandardAndroid) {
                if (DisplayInfo.hasInsets)
                    DisplayInfo.usableWidthPx = DisplayInfo.shortSidePx - DisplayInfo.shortSideInset - DisplayInfo.shortSideInset;
                else
                    DisplayInfo.usableWidthPx = DisplayInfo.shortSidePx;

                DisplayInfo.widthDpi = DisplayInfo.shortSideDpi;
            }
            else {
                if (DisplayInfo.hasInsets)
                    DisplayInfo.usableWidthPx = DisplayInfo.longSidePx - DisplayInfo.longSideCrop - DisplayInfo.longSideCrop;
                else
                    DisplayInfo.usableWidthPx = DisplayInfo.longSidePx;

                DisplayInfo.widthDpi = DisplayInfo.longSideDpi;
            }
        }

        return DisplayInfo.usableWidthPx;
    }

    /**
     * Exceptions are dropped here, leaving whatever fields were already set.
     */
    public static void refreshDisplay(Activity context) {
        try {
            updateDisplayMetrics(context);
            DisplayInfo.hasNavigationBar = hasSystemBars(context);
        } catch (Exception err) {
        }
    }

    /**
     * Compares the full physical display size with the size reported for app content. Any positive
     * gap in width or height, e.g. a real height of 2400 against 2280, returns true.
     */
    public static boolean hasSystemBars(Activity context) {
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics realMetrics = new DisplayMetrics();
        display.getRealMetrics(realMetrics);

        int realHeight = realMetrics.heightPixels;
        int realWidth = realMetrics.widthPixels;

        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);

        int outSizeHeight = metrics.heightPixels;
        int outSizeWidth = metrics.widthPixels;

        return ((realWidth - outSizeWidth) > 0) || ((realHeight - outSizeHeight) > 0);
    }

    /**
     * Clears the usable-size caches so the getters recompute. The layout size and hasNavigationBar
     * are not touched, which keeps the old layout size for hasSizeChanged.
     */
    public static void resetDisplayMetrics() {
        DisplayInfo.diagonalInches = 0f;
        DisplayInfo.screenSizeClass = 0;

        DisplayInfo.screenHeightPx = 0;
        DisplayInfo.screenWidthPx = 0;
        DisplayInfo.xDpi = 0f;
        DisplayInfo.yDpi = 0f;

        DisplayInfo.longSidePx = 0;
        DisplayInfo.shortSidePx = 0;
        DisplayInfo.longSideDpi = 0f;
        DisplayInfo.shortSideDpi = 0f;

        DisplayInfo.hasInsets = false;
        DisplayInfo.shortSideCrop = 0;
        DisplayInfo.longSideCrop = 0;
        DisplayInfo.shortSideCropPercent = 0f;
        DisplayInfo.longSideCropPercent = 0f;

        DisplayInfo.shortSideInset = 0;
        DisplayInfo.longSideInset = 0;
        DisplayInfo.shortSideInsetPercent = 0f;
        DisplayInfo.longSideInsetPercent = 0f;

        DisplayInfo.hasAltCrop = false;
        DisplayInfo.longSideAltCrop = 0;
        DisplayInfo.shortSideAltCrop = 0;
        DisplayInfo.longSideAltCropPercent = 0f;
        DisplayInfo.shortSideAltCropPercent = 0f;

        DisplayInfo.usableWidthPx = 0f;
        DisplayInfo.usableHeightPx = 0f;

        DisplayInfo.widthDpi = 0f;
        DisplayInfo.heightDpi = 0f;
    }

    /**
     * Any exception inside the try leaves the fields filled up to that point, with the rest still
     * 0 from the reset. The change check must run before updateLayoutSize, because that call
     * overwrites the values it compares against.
     */
    public static boolean updateDisplayMetrics(Activity context) {
        resetDisplayMetrics();

        try {
            Display display;
            DisplayMetrics displayMetrics;
            boolean isMultiWindow;
            WindowManager wm = context.getWindowManager();

            // From API level R the current window bounds are used, so in multi-window the window's
            // own size is measured. The dpi comes from the resources' DisplayMetrics.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                isMultiWindow = context.isInMultiWindowMode();
                WindowMetrics metrics = wm.getCurrentWindowMetrics();
                Rect rect = metrics.getBounds();
                DisplayInfo.screenHeightPx = rect.height();
                DisplayInfo.screenWidthPx = rect.width();
                Resources res = context.getResources();
                displayMetrics = res.getDisplayMetrics();
                DisplayInfo.xDpi = displayMetrics.xdpi;
                DisplayInfo.yDpi = displayMetrics.ydpi;
                float widthInches = DisplayInfo.screenWidthPx / DisplayInfo.xDpi;
                float heightInches = DisplayInfo.screenHeightPx / DisplayInfo.yDpi;
                DisplayInfo.diagonalInches = (float) Math.sqrt(Math.pow(widthInches, 2) + Math.pow(heightInches, 2));
            }
            else {
                display = wm.getDefaultDisplay();
                isMultiWindow = context.isInMultiWindowMode();

                // Real metrics are read only outside multi-window. Because the reset zeroed the
                // sizes, multi-window or a zero real size falls through to getMetrics.
                if (!isMultiWindow) {
                    displayMetrics = new DisplayMetrics();
                    display.getRealMetrics(displayMetrics);

                    DisplayInfo.screenHeightPx = displayMetrics.heightPixels;
                    DisplayInfo.screenWidthPx = displayMetrics.widthPixels;
                    DisplayInfo.xDpi = displayMetrics.xdpi;
                    DisplayInfo.yDpi = displayMetrics.ydpi;

                    float widthInches = DisplayInfo.screenWidthPx / DisplayInfo.xDpi;
                    float heightInches = DisplayInfo.screenHeightPx / DisplayInfo.yDpi;

                    DisplayInfo.diagonalInches = (float) Math.sqrt(Math.pow(widthInches, 2) + Math.pow(heightInches, 2));
                }

                if (DisplayInfo.screenHeightPx == 0 || DisplayInfo.screenWidthPx == 0) {
                    displayMetrics = new DisplayMetrics();
                    display.getMetrics(displayMetrics);

                    DisplayInfo.screenHeightPx = displayMetrics.heightPixels;
                    DisplayInfo.screenWidthPx = displayMetrics.widthPixels;
                    DisplayInfo.xDpi = displayMetrics.xdpi;
                    DisplayInfo.yDpi = displayMetrics.ydpi;

                    float widthInches = DisplayInfo.screenWidthPx / DisplayInfo.xDpi;
                    float heightInches = DisplayInfo.screenHeightPx / DisplayInfo.yDpi;

                    DisplayInfo.diagonalInches = (float) Math.sqrt(Math.pow(widthInches, 2) + Math.pow(heightInches, 2));
                }

            }

            // Here the sides are assigned by axis rather than by size: the standard theme takes
            // width as short, the other theme height as short. In the else branch the smaller
            // dimension is short, and equal sizes take the width as short.
            if ((isMultiWindow && !ScreenLayout.isTallRatio(DisplayInfo.screenHeightPx, DisplayInfo.screenWidthPx)) || ScreenLayout.forcePortrait) {
                if (AppTheme.isStandardAndroid) {
                    DisplayInfo.shortSidePx = DisplayInfo.screenWidthPx;
                    DisplayInfo.shortSideDpi = DisplayInfo.xDpi;

                    DisplayInfo.longSidePx = DisplayInfo.screenHeightPx;
                    DisplayInfo.longSideDpi = DisplayInfo.yDpi;
                }
                else {
                    DisplayInfo.shortSidePx = DisplayInfo.screenHeightPx;
                    DisplayInfo.shortSideDpi = DisplayInfo.yDpi;

                    DisplayInfo.longSidePx = DisplayInfo.screenWidthPx;
                    DisplayInfo.longSideDpi = DisplayInfo.xDpi;
                }
            }
            else {
                if (DisplayInfo.screenHeightPx < DisplayInfo.screenWidthPx) {
                    DisplayInfo.shortSidePx = DisplayInfo.screenHeightPx;
                    DisplayInfo.shortSideDpi = DisplayInfo.yDpi;

                    DisplayInfo.longSidePx = DisplayInfo.screenWidthPx;
                    DisplayInfo.longSideDpi = DisplayInfo.xDpi;
                }
                else {
                    DisplayInfo.shortSidePx = DisplayInfo.screenWidthPx;
                    DisplayInfo.shortSideDpi = DisplayInfo.xDpi;

                    DisplayInfo.longSidePx = DisplayInfo.screenHeightPx;
                    DisplayInfo.longSideDpi = DisplayInfo.yDpi;
                }
            }

            // 0 for the largest screens, 2 for the smallest
            if (DisplayInfo.diagonalInches < 4f)
                DisplayInfo.screenSizeClass = 2;
            else if (DisplayInfo.longSidePx >= 850) {
                // Examples: 6.5 inches at 2400 px gives class 0, and 5.5 inches at 1920 px gives
                // 1. 7 inches at 800 px gives 2, because below 850 px the diagonal is ignored.
                if  (DisplayInfo.diagonalInches < 6f || DisplayInfo.longSidePx < 1100)
                    DisplayInfo.screenSizeClass = 1;
                else
                    DisplayInfo.screenSizeClass = 0;
            }
            else
                DisplayInfo.screenSizeClass = 2;


            // long/short ratio outside 16:10 .. 16:9
            float temp = DisplayInfo.longSidePx / (float)DisplayInfo.shortSidePx;

            // 1600x1200 gives 1.333, so the fitted short side is 1600/1.6 = 1000 and the excess is
            // 200. That makes 100 px per end and 20 percent, with the +0.5 rounding half up before
            // the int cast.
            if (temp < 1.6f) {
                DisplayInfo.shortSideCrop = (int) ((DisplayInfo.shortSidePx - DisplayInfo.longSidePx / 1.6f) / 2 + 0.5f);
                DisplayInfo.shortSideCropPercent = (float) (100 * (DisplayInfo.shortSidePx - DisplayInfo.longSidePx / 1.6f) / (DisplayInfo.longSidePx / 1.6f));
                DisplayInfo.hasInsets = true;
            }
            else if (temp > 1.7777778f) {
                // 2400x1080 fits 1080*1.7777778 = 1920, an excess of 480. That makes 240 px per
                // end and 25 percent.
                DisplayInfo.longSideCrop = (int) ((DisplayInfo.longSidePx - (DisplayInfo.shortSidePx * 1.7777778f)) / 2 + 0.5f);
                DisplayInfo.longSideCropPercent = (float) (100 * (DisplayInfo.longSidePx - (DisplayInfo.shortSidePx * 1.7777778f)) / (DisplayInfo.shortSidePx * 1.7777778f));
                DisplayInfo.hasInsets = true;
            }


            // short/long ratio outside 8:15 .. 16:27
            temp = DisplayInfo.shortSidePx / (float) DisplayInfo.longSidePx;

            // 2400x1080 gives 0.45, so the fitted long side is 1080/0.53333336 = 2025 and the
            // excess is 375. That makes 188 px per end after rounding, about 18.5 percent.
            if (temp < 0.53333336f) {
                DisplayInfo.longSideInset = (int) ((DisplayInfo.longSidePx - DisplayInfo.shortSidePx / 0.53333336f) / 2 + 0.5f);
                DisplayInfo.longSideInsetPercent = (float) (100 * (DisplayInfo.longSidePx - DisplayInfo.shortSidePx / 0.53333336f) / (DisplayInfo.shortSidePx / 0.53333336f));
                DisplayInfo.hasInsets = true;
            }
            else if (temp > 0.5925926f) {
                // 1600x1200 gives 0.75, so the fitted short side is 1600*0.5925926 ≈ 948 and the
                // excess is ≈ 252. That makes 126 px per end, about 26.6 percent.
                DisplayInfo.shortSideInset = (int) ((DisplayInfo.shortSidePx - DisplayInfo.longSidePx * 0.5925926f) / 2 + 0.5f);
                DisplayInfo.shortSideInsetPercent = (float) (100 * (DisplayInfo.shortSidePx - DisplayInfo.longSidePx * 0.5925926f) / (DisplayInfo.longSidePx * 0.5925926f));
                DisplayInfo.hasInsets = true;
            }


            // alternative crop: short/long ratio against the 16:10 .. 16:9 bounds
            temp = DisplayInfo.shortSidePx / (float) DisplayInfo.longSidePx;

            if (temp < 1.6f) {
                DisplayInfo.longSideAltCrop = (int) ((DisplayInfo.longSidePx - DisplayInfo.shortSidePx / 1.6f) / 2 + 0.5f);
                DisplayInfo.longSideAltCropPercent = (float) (100 * (DisplayInfo.longSidePx - DisplayInfo.shortSidePx / 1.6f) / (DisplayInfo.shortSidePx / 1.6f));
                DisplayInfo.hasAltCrop = true;
            }
            else if (temp > 1.7777778f) {
                DisplayInfo.shortSideAltCrop = (int) ((DisplayInfo.shortSidePx - (DisplayInfo.longSidePx * 1.7777778f)) / 2 + 0.5f);
                DisplayInfo.shortSideAltCropPercent = (float) (100 * (DisplayInfo.shortSidePx - (DisplayInfo.longSidePx * 1.7777778f)) / (DisplayInfo.longSidePx * 1.7777778f));
                DisplayInfo.hasAltCrop = true;
            }

        } catch (Exception err) {
        }

        boolean hasChanged = hasSizeChanged();

        updateLayoutSize();

        return hasChanged;
    }
}
