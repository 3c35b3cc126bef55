/*
 * Shared static state serves every load. launch() stores the context and density and picks the
 * graphics class and cache mode. bitmap() decodes an asset once and caches it unless eco mode is
 * on. load() wraps the bitmap as a plain or nine-patch drawable and applies the added filter
 * colour. states() and pressStates() combine loaded images into state lists. Most other methods
 * forward to load, states or getThemed under alternate names. Before launch() the context is null,
 * so every load throws.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.NinePatch;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.NinePatchDrawable;
import android.graphics.drawable.StateListDrawable;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Skin images: bitmaps and nine-patches loaded by name from the assets folder (names as in
 * com.jalvilix.gstompercommon.Skins), state lists built from them, and the skin settings. A
 * ".9.png" asset keeps its 1-px marker border (assets are not compiled), so the loader reads the
 * markers itself. launch() must run first; it keeps the application context.
 */
public class ButtonDrawables {
    public static boolean dark;
    public static int designId;
    public static boolean invertedScheme;
    public static int fgAlpha = 255;
    public static int graphicsCacheMode = -1;
    public static int graphicsClassOverride = -1;
    public static int graphicsClass;
    public static int cacheMode;
    public static int classOverride = -1;
    public static int gmMode = -1;
    public static int gmSubMode = -1;
    public static int glContextCount;
    public static boolean flatStyle;
    public static boolean lightFrames;
    public static boolean lightVariant;

    public static Context context;
    public static float density = 1f;
    public static int filterColorAdd;
    /**
     * Keyed by asset name and holding bitmaps, not drawables, so each load still builds a fresh
     * drawable that gets its own filter and alpha.
     */
    public static HashMap<String, Bitmap> cache = new HashMap<String, Bitmap>();

    /**
     * Each entry is a one-state set, so any single one of these states selects the on image.
     */
    static final int[] ON_STATES[] = {
        { android.R.attr.state_pressed }, { android.R.attr.state_checked },
        { android.R.attr.state_selected }, { android.R.attr.state_activated } };

    /**
     * Keeps the application context for later loads and works out the graphics class from the
     * memory class; an override of -1 means automatic. skins and extra are not used.
     */
    public static void launch(Class skins, String extra, Context ctx) {
        // The application context is kept when there is one, so later loads do not depend on the
        // calling screen's context.
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        density = context.getResources().getDisplayMetrics().density;
        android.app.ActivityManager am = (android.app.ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        int memoryClass = am != null ? am.getMemoryClass() : 64;
        // Example: a memory class of 192 gives class 1; 512 gives 2; 64 (also used when no
        // ActivityManager is found) gives 0.
        graphicsClass = memoryClass >= 256 ? 2 : memoryClass >= 128 ? 1 : 0;
        classOverride = graphicsClassOverride;
        // A stored cache mode wins; otherwise class 0 devices get eco mode 1 and the rest get mode
        // 0.
        cacheMode = graphicsCacheMode != -1 ? graphicsCacheMode : (graphicsClass == 0 ? 1 : 0);
    }

    /** Forgets the dark flag and the cached bitmaps; the design's settings stay. */
    public static void reset() {
        dark = false;
        clearCache();
    }

    public static void clearCache() {
        cache.clear();
    }

    public static void releaseImage(String name) {
        cache.remove(name);
    }

    /** Eco cache mode (1) keeps no bitmaps between loads. */
    public static boolean isEcoCacheMode() {
        return cacheMode == 1;
    }

    public static boolean isGmAvailable() {
        return gmMode != -1;
    }

    /** Colour added to every skin image (0 adds nothing). */
    public static void setFilterColorAdd(int color) {
        filterColorAdd = color;
        clearCache();
    }

    public static Resources resources() {
        return context.getResources();
    }

    /** The asset as a bitmap, kept in the cache unless eco mode is on. */
    public static Bitmap bitmap(String name) {
        Bitmap b = cache.get(name);
        if (b != null) return b;
        InputStream in = null;
        try {
            in = context.getAssets().open(name);
            BitmapFactory.Options opts = new BitmapFactory.Options();
            // Keeps the decoded pixels at the asset's own size instead of scaling them by density.
            opts.inScaled = false;
            b = BitmapFactory.decodeStream(in, null, opts);
        } catch (IOException e) {
            throw new RuntimeException("skin image missing: " + name, e);
        } finally {
            try { if (in != null) in.close(); } catch (IOException e) { }
        }
        if (b == null) throw new RuntimeException("skin image unreadable: " + name);
        // In eco mode nothing is stored, so every load of the same name decodes the asset again.
        if (!isEcoCacheMode()) cache.put(name, b);
        return b;
    }

    public static Drawable filtered(Drawable d) {
        // Multiplying by white keeps each channel and only the RGB part of the colour is added.
        // Example: 0x202020 brightens red, green and blue by 0x20 each.
        if (filterColorAdd != 0) d.setColorFilter(new LightingColorFilter(0xFFFFFFFF, filterColorAdd & 0xFFFFFF));
        return d;
    }

    /** A bitmap or, for a ".9.png" name, a nine-patch drawable. scaled sizes it to the density. */
    public static Drawable load(String name, boolean scaled) {
        Bitmap b = bitmap(name);
        Drawable d;
        // Only the file name decides the nine-patch path, and that path ignores scaled.
        if (name.endsWith(".9.png")) {
            d = ninePatch(b, name);
        } else {
            BitmapDrawable bd = new BitmapDrawable(resources(), b);
            // Unscaled drawables target the bitmap's own density so they draw at pixel size;
            // scaled ones keep the display density from resources().
            if (!scaled) bd.setTargetDensity(b.getDensity());
            d = bd;
        }
        return filtered(d);
    }

    static boolean isMarker(int pixel) {
        // Only opaque black counts: 0xFF000000 is a marker, 0x80000000 (half alpha) is not.
        return Color.alpha(pixel) == 255 && (pixel & 0xFFFFFF) == 0;
    }

    /** Start/end pairs of the marker runs along one border line, in content coordinates. */
    static int[] markers(Bitmap b, boolean horizontal, int line) {
        int len = horizontal ? b.getWidth() : b.getHeight();
        ArrayList<Integer> divs = new ArrayList<Integer>();
        boolean in = false;
        // Skips the first and last pixel, which are the corners of the marker border.
        for (int i = 1; i < len - 1; i++) {
            int p = horizontal ? b.getPixel(i, line) : b.getPixel(line, i);
            if (isMarker(p) != in) {
                // i - 1 converts a border position to a position in the cropped content, which
                // starts one pixel in.
                divs.add(i - 1);
                in = !in;
            }
        }
        // A run still open at the end closes at the content length. Example: width 10 (content 8)
        // with marker pixels 2 to 6 gives [1, 6].
        if (in) divs.add(len - 2);
        int[] r = new int[divs.size()];
        for (int i = 0; i < r.length; i++) r[i] = divs.get(i);
        return r;
    }

    /** Crops the marker border and builds the nine-patch chunk from the markers. */
    public static Drawable ninePatch(Bitmap raw, String name) {
        int w = raw.getWidth(), h = raw.getHeight();
        // Anything smaller has no room for content inside the 1-px border, so the raw bitmap is
        // used.
        if (w < 3 || h < 3) return new BitmapDrawable(resources(), raw);
        Bitmap content = Bitmap.createBitmap(raw, 1, 1, w - 2, h - 2);
        // Top row and left column give the stretch runs; bottom row and right column give the
        // content padding.
        int[] xDivs = markers(raw, true, 0);
        int[] yDivs = markers(raw, false, 0);
        int[] xPad = markers(raw, true, h - 1);
        int[] yPad = markers(raw, false, w - 1);
        // With bottom markers [1, 6] and content width 8, left padding is 1 and right padding is 8
        // - 6 = 2; a side with no markers gets 0.
        Rect padding = new Rect(xPad.length > 0 ? xPad[0] : 0, yPad.length > 0 ? yPad[0] : 0,
            xPad.length > 0 ? w - 2 - xPad[1] : 0, yPad.length > 0 ? h - 2 - yPad[1] : 0);
        // Without stretch markers the cropped content is drawn as a plain bitmap.
        if (xDivs.length == 0 && yDivs.length == 0) return new BitmapDrawable(resources(), content);
        int colors = (xDivs.length + 1) * (yDivs.length + 1);
        // A 32-byte header, then one int per x div, y div and region colour; colors counts the
        // grid of regions the divs create.
        ByteBuffer chunk = ByteBuffer.allocate(32 + 4 * (xDivs.length + yDivs.length + colors)).order(ByteOrder.nativeOrder());
        chunk.put((byte) 1).put((byte) xDivs.length).put((byte) yDivs.length).put((byte) colors);
        chunk.putInt(0).putInt(0);
        chunk.putInt(padding.left).putInt(padding.right).putInt(padding.top).putInt(padding.bottom);
        chunk.putInt(0);
        for (int x : xDivs) chunk.putInt(x);
        for (int y : yDivs) chunk.putInt(y);
        for (int i = 0; i < colors; i++) chunk.putInt(1); // NO_COLOR
        byte[] bytes = chunk.array();
        // If the platform rejects the built chunk, the cropped content is used without stretching.
        if (!NinePatch.isNinePatchChunk(bytes)) return new BitmapDrawable(resources(), content);
        return new NinePatchDrawable(resources(), content, bytes, padding, name);
    }

    /** on for pressed, checked, selected and activated, off otherwise, disabled when disabled. */
    public static Drawable states(String on, String off, String disabled, boolean scaled) {
        StateListDrawable s = new StateListDrawable();
        // Added first because the state list picks its first matching entry, so a disabled view
        // shows this image even when it is pressed or checked.
        if (disabled != null) s.addState(new int[] { -android.R.attr.state_enabled }, load(disabled, scaled));
        Drawable onImage = load(on, scaled);
        for (int[] state : ON_STATES) s.addState(state, onImage);
        // The empty set matches every state, so it has to be added last as the fallback.
        s.addState(new int[0], load(off, scaled));
        return s;
    }

    /**
     * The name-based variants below all call load, with scaled false unless they pass it; the
     * id-based ones load from resources.
     */
    public static Drawable get(String name) { return load(name, false); }
    public static Drawable get(int resId) { return getDrawable(resId); }
    public static Drawable getDrawable(int resId) { return resources().getDrawable(resId, null); }
    public static Drawable loadDrawable(int resId) { return getDrawable(resId); }
    public static Drawable loadDrawable(String name) { return load(name, false); }
    public static Drawable loadDrawable(String name, boolean scaled) { return load(name, scaled); }
    public static Drawable plainDrawable(String name) { return load(name, false); }
    public static Drawable single(String name) { return load(name, false); }
    public static Drawable createSingle(String name) { return load(name, false); }
    public static Drawable ninePatch(String name) { return load(name, false); }
    public static Drawable fromAsset(String name) { return load(name, false); }
    public static Drawable loadNinePatch(String name) { return load(name, false); }
    public static Drawable loadNinePatch(String name, boolean scaled) { return load(name, scaled); }
    public static Drawable scaledNinePatch(String name, boolean scaled) { return load(name, scaled); }
    public static Drawable loadMask(String name) { return load(name, false); }
    public static Drawable loadIcon(String name, boolean scaled) { return load(name, scaled); }

    /** A nine-patch whose alpha is fgAlpha when faded is set. */
    public static Drawable loadNinePatch(String name, boolean scaled, boolean faded) {
        Drawable d = load(name, scaled);
        // fgAlpha starts at 255, so faded changes nothing until fgAlpha is lowered.
        if (faded) d.setAlpha(fgAlpha);
        return d;
    }

    /**
     * Frames, glows and keys: themed keeps the skin's added filter colour, otherwise the image is
     * drawn as it is.
     */
    public static Drawable getThemed(String name, boolean themed) {
        Drawable d = load(name, false);
        // load() has already applied the filter colour, so an unthemed image has it removed again
        // here.
        if (!themed) d.clearColorFilter();
        return d;
    }

    /**
     * Both frame names forward to getThemed.
     */
    public static Drawable createFrame(String name, boolean themed) { return getThemed(name, themed); }
    public static Drawable loadFrame(String name, boolean themed) { return getThemed(name, themed); }

    /**
     * Variants without a disabled image pass null; the others pass it on. All of them use
     * states().
     */
    public static Drawable toggleStates(String on, String off, boolean scaled) { return states(on, off, null, scaled); }
    public static Drawable stateDrawable(String on, String off, boolean scaled) { return states(on, off, null, scaled); }
    public static Drawable stateDrawable(String on, String off, String disabled, boolean scaled) { return states(on, off, disabled, scaled); }
    public static Drawable stateList(String on, String off, boolean scaled) { return states(on, off, null, scaled); }
    public static Drawable stateDrawableSimple(String on, String off, boolean scaled) { return states(on, off, null, scaled); }
    public static Drawable pair(String on, String off, boolean scaled) { return states(on, off, null, scaled); }
    public static Drawable loadStateList(String on, String off, boolean scaled) { return states(on, off, null, scaled); }
    public static Drawable stateNinePatch(String on, String off, boolean scaled) { return states(on, off, null, scaled); }
    public static Drawable createButton(String on, String off, boolean scaled) { return states(on, off, null, scaled); }
    public static Drawable buttonStates(String on, String off, String disabled, boolean scaled) { return states(on, off, disabled, scaled); }
    public static Drawable triple(String on, String off, String disabled, boolean scaled) { return states(on, off, disabled, scaled); }
    public static Drawable loadStateListWithDisabled(String on, String off, String disabled, boolean scaled) { return states(on, off, disabled, scaled); }
    public static Drawable tripleStateDrawable(String on, String off, String disabled, boolean scaled) { return states(on, off, disabled, scaled); }
    public static Drawable threeStateNinePatch(String on, String off, String disabled, boolean scaled) { return states(on, off, disabled, scaled); }

    /** Only a press shows on; checked also shows it when checkable. */
    public static Drawable pressStates(String on, String off, boolean scaled, boolean checkable) {
        StateListDrawable s = new StateListDrawable();
        Drawable onImage = load(on, scaled);
        s.addState(new int[] { android.R.attr.state_pressed }, onImage);
        // checked is added after pressed, so pressed wins when both apply.
        if (checkable) s.addState(new int[] { android.R.attr.state_checked }, onImage);
        s.addState(new int[0], load(off, scaled));
        return s;
    }

    public static Drawable pressableNinePatch(String on, String off, boolean scaled, boolean checkable) {
        return pressStates(on, off, scaled, checkable);
    }

    /** base with overlay (may be null) centred on top. */
    public static Drawable create(Drawable base, Drawable overlay) {
        if (overlay == null) return base;
        LayerDrawable l = new LayerDrawable(new Drawable[] { base, overlay });
        // Layer 1 is the overlay; base keeps its default full-bounds placement.
        l.setLayerGravity(1, android.view.Gravity.CENTER);
        return l;
    }

    /**
     * Sizes in density-independent units. At density 1.5, getMargin is round(4.5) = 5 and
     * getPadding is 6.0.
     */
    public static float getPadding() { return 4 * density; }
    public static int getInset() { return Math.round(2 * density); }
    public static int getMargin() { return Math.round(3 * density); }
    public static int getProgressMargin() { return Math.round(2 * density); }
    public static float getOffset() { return 2 * density; }
    public static float getLabelOffset() { return 2 * density; }
    public static int frameInset() { return Math.round(4 * density); }
}
