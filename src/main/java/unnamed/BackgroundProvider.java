/*
 * Keeps the background settings as static state, with setters that have aliases behaving the same,
 * and builds new drawables from them on every call. getPageBackground chooses between a file, a
 * skin bitmap and a plain colour. The panel and dialog getters only wrap the colours set through
 * BackgroundFactory.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

/**
 * Page, panel and dialog backgrounds. The page shows the chosen background image (a skin asset
 * name, or a file path starting with "/") with the filter colour added, or the filter colour
 * alone when there is no image. Panels and dialogs use panel colours 0 and 1 of
 * BackgroundFactory.
 */
public class BackgroundProvider {
    public static String backgroundImageName;
    /** Background image of the built-in presets ("bg1.png" settings are read as "bg1.jpg"). */
    public static String defaultBackgroundImageName = "bg1.jpg";
    /**
     * The default is opaque black with zero RGB, so the plain page is black and an image gets a
     * filter that adds nothing.
     */
    public static int filterColorAdd = 0xff000000;

    public static void setImagePath(String name) {
        backgroundImageName = name;
    }

    public static void setBackgroundPath(String name) {
        setImagePath(name);
    }

    public static void clearImage() {
        backgroundImageName = null;
    }

    public static void clearBackground() {
        clearImage();
    }

    public static void setFilterColorAdd(int color) {
        filterColorAdd = color;
    }

    public static void setBackgroundTint(int color) {
        setFilterColorAdd(color);
    }

    public static Drawable getPageBackground() {
        // The alpha byte is forced to full, so a colour given without alpha still paints opaque.
        Drawable color = new ColorDrawable(filterColorAdd | 0xff000000);
        if (backgroundImageName == null) return color;
        Bitmap b = backgroundImageName.startsWith("/") ? BitmapFactory.decodeFile(backgroundImageName)
            : ButtonDrawables.bitmap(backgroundImageName);
        // A missing or undecodable image falls back to the plain colour.
        if (b == null) return color;
        Drawable image = new BitmapDrawable(ButtonDrawables.resources(), b);
        // Multiplying by white keeps the image, and the RGB part is added per channel with
        // clamping at 255; for example 0x202020 lightens each channel by 32. Only a value of
        // exactly 0 skips the filter.
        if (filterColorAdd != 0) image.setColorFilter(new LightingColorFilter(0xFFFFFFFF, filterColorAdd & 0xFFFFFF));
        return image;
    }

    public static Drawable getPanelBackground() {
        return new ColorDrawable(BackgroundFactory.panelColors[0]);
    }

    public static Drawable panelBackground() {
        return getPanelBackground();
    }

    public static Drawable getDialogBackground() {
        return new ColorDrawable(BackgroundFactory.panelColors[1]);
    }

    public static Drawable dialogBackground() {
        return getDialogBackground();
    }
}
