/*
 * Serves as the base for screens hosted by an AbsActivity. The constructor can inflate a layout
 * into rootView, and subclasses find views through it. The findViewForTouch* and registerTouch*
 * methods give a view a touch listener from touchHelper and record it in touchOnViews or
 * touchOffViews; clearTrackedViews and removeViewInternal later hand those views back to
 * touchHelper's release methods. release runs onClose only if isAvailable is true, then drops the
 * root, container and activity, so findView then fails and getResources returns null. Static
 * helpers supply shared dialog listeners, a disabled-feature hint and margins and padding scaled
 * to the usable width.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.jalvilix.android.common.activity.AbsActivity;

import java.util.ArrayList;

public abstract class BaseScreen
{
    public AbsActivity activity;
    public View rootView;
    public int layoutId;
    /**
     * Never assigned in this class, so it must be set before any view is registered for touch on
     * or off.
     */
    public Events touchHelper;
    public ViewGroup container;
    /**
     * Raw lists of View. add does not check for duplicates, so registering a view twice records it
     * twice.
     */
    public ArrayList touchOffViews = new ArrayList();
    public ArrayList touchOnViews = new ArrayList();
    public Typeface typeface;

    /**
     * Shared listener instances reused by dialogs; dismissClickListener is the very same object as
     * dismissListener.
     */
    public static final DialogInterface.OnClickListener dismissListener = Dialogs.CLOSE_LISTENER;
    public static final DialogInterface.OnClickListener cancelListener = Dialogs.CANCEL_ON_CLICK;
    public static final DialogInterface.OnClickListener dismissClickListener = dismissListener;
    /**
     * Long-press handler for disabled controls: it shows the disabled-feature hint and returns
     * true, so the long press counts as handled.
     */
    public static final View.OnLongClickListener disabledLongClickHint = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View p1)
        {
            Context context = p1.getContext();
            new DialogBuilder(context)
            .setIcon(IconRes.dialogIcon)
            .setTitle(context.getString(ResourceIds16.disabledHintTitle))
            .setMessage(context.getString(ResourceIds16.disabledHintMessage))
            .setPositiveButton(context.getString(ResourceIds16.disabledHintButton), dismissListener)
            .show();
            return true;
        }
    };
    public static final View.OnClickListener disabledClickHint = new View.OnClickListener() {
        @Override
        public void onClick(View p1)
        {
            // A CompoundButton has already flipped its checked state by the time onClick runs, so
            // it is unchecked here to keep a disabled switch off.
            if (p1 instanceof CompoundButton)
            {
                CompoundButton button = (CompoundButton)p1;
                button.setChecked(false);
            }

            Context context = p1.getContext();
            new DialogBuilder(context)
            .setIcon(IconRes.dialogIcon)
            .setTitle(context.getString(ResourceIds16.disabledHintTitle))
            .setMessage(context.getString(ResourceIds16.disabledHintMessage))
            .setPositiveButton(context.getString(ResourceIds16.disabledHintButton), dismissListener)
            .show();
        }
    };

    /**
     * A null p2 leaves rootView null and layoutId 0, so findView and the touch helpers cannot be
     * used on such a screen. The layout is inflated with no parent.
     */
    public BaseScreen(AbsActivity activity, Integer p2)
    {
        this.activity = activity;

        if (p2 != null)
        {
            layoutId = p2;
            rootView = LayoutInflater.from(activity).inflate(p2, (ViewGroup)null);
        }
    }

    /**
     * onClose is skipped unless isAvailable reports true. The fields are cleared in every case, so
     * the screen is not usable after this call.
     */
    public void release()
    {
        if (isAvailable())
        {
            onClose();
        }

        layoutId = 0;
        rootView = null;
        container = null;
        activity = null;
    }

    /**
     * Results of activities started by the screen; screens that start none have nothing to do.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
    }

    /**
     * Returns null once release has cleared the activity.
     */
    public Resources getResources()
    {
        Context context = activity;
        return context == null ? null : context.getResources();
    }

    /**
     * Always false in this class, so release calls onClose only when a subclass overrides this
     * method.
     */
    public boolean isAvailable()
    {
        return false;
    }

    /**
     * Caches AppTheme.fontItalic on the first call; later changes to that field are not picked up
     * unless typeface is reset to null.
     */
    public Typeface getTypeface()
    {
        if (typeface == null)
        {
            typeface = AppTheme.fontItalic;
        }

        return typeface;
    }

    public void onClose()
    {
    }

    /**
     * By default a refresh just closes the screen; subclasses that need a rebuild override this.
     */
    public void onRefresh()
    {
        onClose();
    }

    public abstract void onFlagChanged(int p1, boolean p2);

    public View findView(int p1)
    {
        View ret = rootView.findViewById(p1);
        return ret;
    }

    /**
     * If the id is not in the layout, findViewById returns null and the call fails on
     * setOnTouchListener.
     */
    public View findViewForTouchOn(int p1)
    {
        View b = rootView.findViewById(p1);
        b.setOnTouchListener(touchHelper.newTouchOnListener(b));
        touchOnViews.add(b);
        return b;
    }

    public View findViewForTouchOff(int p1)
    {
        View b = rootView.findViewById(p1);
        b.setOnTouchListener(touchHelper.newTouchOffListener(b));
        touchOffViews.add(b);
        return b;
    }

    /**
     * Passes the intent and request code to the activity's dispatchIntentResult instead of
     * starting the activity directly.
     */
    public void startActivityForResultSafe(Intent p1, int p2)
    {
        activity.dispatchIntentResult(p1, p2);
    }

    public void startActivityIntent(Intent p1)
    {
        activity.startActivity(p1);
    }

    /**
     * Loops over array snapshots of the lists. Touch-off views are released first, then touch-on
     * views, and both lists end up empty.
     */
    public void clearTrackedViews()
    {
        for (Object o : touchOffViews.toArray())
        {
            View view = (View)o;
            touchHelper.releaseTouchOff(view);
        }

        touchOffViews.clear();

        for (Object o : touchOnViews.toArray())
        {
            View view = (View)o;
            touchHelper.releaseTouchOn(view);
        }

        touchOnViews.clear();
    }

    public void registerTouchOn(View p1)
    {
        p1.setOnTouchListener(touchHelper.newTouchOnListener(p1));
        touchOnViews.add(p1);
    }

    public void registerTouchOff(View p1)
    {
        p1.setOnTouchListener(touchHelper.newTouchOffListener(p1));
        touchOffViews.add(p1);
    }

    public void notifyView(View p1)
    {
        if (p1 instanceof Refreshable)
        {
            Refreshable h = (Refreshable)p1;
            h.refresh();
        }
    }

    /**
     * The else-if means a view found in touchOffViews is released only from that list. When p2 is
     * true, a Refreshable view is also refreshed after release.
     */
    public void removeViewInternal(View p1, boolean p2)
    {
        if (touchOffViews.contains(p1))
        {
            touchHelper.releaseTouchOff(p1);
            touchOffViews.remove(p1);
        }
        else if (touchOnViews.contains(p1))
        {
            touchHelper.releaseTouchOn(p1);
            touchOnViews.remove(p1);
        }

        if (p2 && p1 instanceof Refreshable)
        {
            Refreshable h = (Refreshable)p1;
            h.refresh();
        }
    }

    /**
     * Stops tracking the view without refreshing it.
     */
    public void removeView2(View p1)
    {
        removeViewInternal(p1, false);
    }

    public void setContainer(ViewGroup p1)
    {
        container = p1;
    }

    /**
     * Scales by 2/1920; for example 960 becomes 1.0 and 96 becomes 0.1.
     */
    public static float scaleToDesign(float p1)
    {
        return p1 * 2f / 1920;
    }

    /**
     * The values are fractions of the usable width, rounded half up. With a width of 1080, 0.0125
     * gives 13.5 + 0.5 = 14 px. The view's layout params must be MarginLayoutParams or the cast
     * fails.
     */
    public static void setMarginsScaled(View p1, float p2, float p3, float p4, float p5)
    {
        ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams)p1.getLayoutParams();
        float w = DisplayInfo.getUsableWidthPx();
        mlp.setMargins((int)(p2 * w + 0.5f), (int)(p3 * w + 0.5f), (int)(p4 * w + 0.5f), (int)(p5 * w + 0.5f));
        p1.setLayoutParams(mlp);
    }

    /**
     * Same as setPaddingScaled: the arguments are fractions of the usable width, not pixels.
     */
    public static void setPadding(View p1, float p2, float p3, float p4, float p5)
    {
        setPaddingScaled(p1, p2, p3, p4, p5);
    }

    /**
     * Uses the system display density, not a context's, so for example 8 dp at density 2.0 gives
     * 16 px.
     */
    public static float dpToPx(float dp)
    {
        return dp * Resources.getSystem().getDisplayMetrics().density;
    }

    /**
     * Rounds the corners of the view's shape background (top left, top right, bottom right,
     * bottom left); other backgrounds are left as they are.
     */
    public static void setCornerRadii(View p1, float p2, float p3, float p4, float p5)
    {
        if (p1.getBackground() instanceof GradientDrawable)
        {
            // mutate keeps the radius change from reaching other views that share this drawable's
            // state.
            GradientDrawable shape = (GradientDrawable)p1.getBackground().mutate();
            // Each corner gets two equal radii (x and y), so every corner is circular.
            shape.setCornerRadii(new float[] {p2, p2, p3, p3, p4, p4, p5, p5});
        }
    }

    /**
     * Rounds each fraction of the usable width half up, as setMarginsScaled does.
     */
    public static void setPaddingScaled(View p1, float p2, float p3, float p4, float p5)
    {
        float w = DisplayInfo.getUsableWidthPx();
        p1.setPadding((int)(p2 * w + 0.5f), (int)(p3 * w + 0.5f), (int)(p4 * w + 0.5f), (int)(p5 * w + 0.5f));
    }
}
