/*
 * Builds horizontal and vertical progress-bar drawables by loading a layer-list resource and
 * replacing its background, progress and secondary progress layers.
 */
package unnamed;

import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.view.Gravity;

public abstract class ProgressDrawables
{
    public static Drawable createHorizontalProgress( Drawable progress, Drawable state, Drawable background )
    {
        // A ClipDrawable shows the part of its drawable set by its level, 0 to 10000, growing from
        // the left edge here.
        ClipDrawable first = new ClipDrawable( state, Gravity.LEFT, ClipDrawable.HORIZONTAL );
        ClipDrawable second = new ClipDrawable( background, Gravity.LEFT, ClipDrawable.HORIZONTAL );
        LayerDrawable layered = (LayerDrawable) ButtonDrawables.loadDrawable( IconRes.horizontalProgress );
        // The progress argument fills the background layer, state fills the progress layer, and
        // background fills the secondary progress layer.
        layered.setDrawableByLayerId( android.R.id.background, progress );
        layered.setDrawableByLayerId( android.R.id.progress, first );
        layered.setDrawableByLayerId( android.R.id.secondaryProgress, second );
        return layered;
    }

    public static Drawable createVerticalProgress( Drawable progress, Drawable state, Drawable background )
    {
        // Bottom gravity with vertical clipping fills upward as the level rises.
        ClipDrawable first = new ClipDrawable( state, Gravity.BOTTOM, ClipDrawable.VERTICAL );
        ClipDrawable second = new ClipDrawable( background, Gravity.BOTTOM, ClipDrawable.VERTICAL );
        LayerDrawable layered = (LayerDrawable) ButtonDrawables.loadDrawable( IconRes.verticalProgress );
        layered.setDrawableByLayerId( android.R.id.background, progress );
        layered.setDrawableByLayerId( android.R.id.progress, first );
        layered.setDrawableByLayerId( android.R.id.secondaryProgress, second );
        return layered;
    }
}
