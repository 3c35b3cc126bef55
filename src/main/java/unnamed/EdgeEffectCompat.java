/*
 * Lets callers use EdgeEffect the same way on any API level. From API 31 (VERSION_CODES.S) it uses
 * the constructor that takes attributes, getDistance and onPullDistance, each wrapped in a catch
 * that falls back to the older call. Below that level it uses the plain constructor and onPull,
 * and reports a distance of 0.
 */
package unnamed;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.EdgeEffect;

public abstract class EdgeEffectCompat {
    public static void pullEdge(EdgeEffect edgeEffect, float deltaDistance, float displacement) {
        edgeEffect.onPull(deltaDistance, displacement);
    }
    
    public static float getEdgeDistance(EdgeEffect edgeEffect) {
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.S)
            return EdgeEffectApi31.getEdgeDistance(edgeEffect);
        // Releases before API 31 lack getDistance, so 0 is reported.
        return 0;
    }

    public static EdgeEffect createEdgeEffect(Context context, AttributeSet attrs) {
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.S)
            return EdgeEffectApi31.createEdgeEffect(context, attrs);
        return new EdgeEffect(context);
    }

    public abstract static class EdgeEffectApi31 {

        /**
         * Any failure of the attribute constructor falls back to the plain one.
         */
        public static EdgeEffect createEdgeEffect(Context context, AttributeSet attrs) {
            try {
                return new EdgeEffect(context, attrs);
            } catch (Throwable e) {
                return new EdgeEffect(context);
            }
        }

        public static float getEdgeDistance(EdgeEffect edgeEffect) {
            try {
                return edgeEffect.getDistance();
            } catch (Throwable e) {
                return 0;
            }
        }

        public static float pullEdgeDistance(EdgeEffect edgeEffect, float deltaDistance, float displacement) {
            try {
                // onPullDistance returns the part of deltaDistance that the effect actually
                // consumed.
                return edgeEffect.onPullDistance(deltaDistance, displacement);
            } catch (Throwable e) {
                edgeEffect.onPull(deltaDistance, displacement);
                // On failure the pull is still applied, but 0 is reported as consumed.
                return 0;
            }
        }
    }

    public static float pullEdgeCompat(EdgeEffect edgeEffect, float deltaDistance, float displacement) {
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.S)
            return EdgeEffectApi31.pullEdgeDistance(edgeEffect, deltaDistance, displacement);
        EdgeEffectCompat.pullEdge(edgeEffect, deltaDistance, displacement);
        // Before API 31 the whole delta is reported as consumed: a delta of 0.1 returns 0.1, while
        // the fallback at 607 would return 0.
        return deltaDistance;
    }
}
