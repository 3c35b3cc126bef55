package unnamed;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;
import android.view.WindowMetrics;

/**
 * Static screen-shape state shared by all callers. checkPortraitLayout updates it.
 */
public abstract class ScreenLayout
{
    public static boolean portraitLayout;
    public static boolean multiWindow;
    public static boolean layoutOverride = false;
    // Nothing locks or forces portrait here: the layouts are landscape unless the screen is tall.
    public static boolean isPortraitLocked = false;
    public static boolean forcePortrait = false;
    // Same as isCompactLayout(), kept by checkPortraitLayout.
    public static boolean compact;
    
    public ScreenLayout()
    {
        
    }
    
    // Check layout mode
    public static boolean isTallRatio(int v, int h)
    {   return (float) v / (float) h > 1.5f; }
    
    /**
     * Detects and updates screen geometry for the current activity context.
     * 
     * @param activity a {@code Activity} for the current context.
     * @return a {@code boolean} for whether the portrait layout applies.
     */
    @SuppressWarnings("deprecation")
    public static boolean checkPortraitLayout(Activity activity)
    {
        WindowManager manager = activity.getWindowManager(); int h = 0, w = 0; boolean fold = false;
        
        // On API 30 and later the current window bounds are used. Older versions use real display
        // metrics unless in multi-window mode.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
        {
            fold = activity.isInMultiWindowMode();
            WindowMetrics metrics = manager.getCurrentWindowMetrics();
            Rect bounds = metrics.getBounds();
            
            h = bounds.height();
            w = bounds.width();
            
            DisplayMetrics dm = activity.getResources().getDisplayMetrics();
            float x = w / dm.xdpi;
            float y = h / dm.ydpi;
            float device = (float) Math.sqrt(Math.pow(x, 2) + Math.pow(y, 2));
        }
        else
        {
            Display display = manager.getDefaultDisplay();
            fold = activity.isInMultiWindowMode();
            
            if (!fold)
            {
                DisplayMetrics realD = new DisplayMetrics();
                display.getRealMetrics(realD);
                h = realD.heightPixels;
                w = realD.widthPixels;
                
                float x = w / realD.xdpi;
                float y = h / realD.ydpi;
                float deviceDiagonal = (float) Math.sqrt(Math.pow(x, 2) + Math.pow(y, 2));
            }
            
            // Multi-window mode skips the real metrics and leaves both sizes at 0, so the app-area
            // metrics are used instead.
            if (h == 0 || w == 0)
            {
                DisplayMetrics metrics = new DisplayMetrics();
                display.getMetrics(metrics);
                h = metrics.heightPixels;
                w = metrics.widthPixels;
                
                float x = w / metrics.xdpi;
                float y = h / metrics.ydpi;
                float deviceDiagonal = (float) Math.sqrt(Math.pow(x, 2) + Math.pow(y, 2));
            }
        }
        
        multiWindow = fold;

        // Portrait means taller than wide. In multi-window mode it also needs a ratio above 1.5.
        if (w < h && (!fold || isTallRatio(h, w)))
        {
            portraitLayout = true;
        }
        else
        {
            portraitLayout = false;
        }
        
        compact = isCompactLayout();

        // layoutOverride affects only the return value, never portraitLayout.
        return w < h && (!fold || isTallRatio(h, w)) && !layoutOverride;
    }
    
    /**
     * Checks if the device is in a constrained format.
     * 
     * @return a {@code boolean} for the state.
     */
    public static boolean isCompactLayout()
    {
        return portraitLayout || multiWindow;
    }
}
