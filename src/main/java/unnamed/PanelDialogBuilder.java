/*
 * Takes the context, theme, size factors and cancel flag in the constructor; setView and
 * withOnShowListener then add the content and an optional caller listener before create builds the
 * dialog. The size is set in the dialog's own show listener, once a window exists, and the
 * caller's listener runs after it.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

/**
 * Builds the panels' editor dialogs: the given view in a dialog of the given theme, sized to a
 * fraction of the usable screen width and height each time it is shown.
 */
public class PanelDialogBuilder {
    public Context context;
    public float widthFactor;
    public float heightFactor;
    public int theme;
    public boolean cancelable;
    public View view;
    public DialogInterface.OnShowListener onShowListener;

    public PanelDialogBuilder(Context context, float widthFactor, float heightFactor, int theme, boolean cancelable) {
        this.context = context;
        this.widthFactor = widthFactor;
        this.heightFactor = heightFactor;
        this.theme = theme;
        this.cancelable = cancelable;
    }

    /**
     * Theme of a dialog opened from a screen placed in the given container.
     */
    public static int themeFor(ViewGroup container) {
        return StyleIds.dialogTheme;
    }

    /**
     * Theme of a dialog whose tooltips show in the given view group.
     */
    public static int getThemeStyle(ViewGroup tooltipGroup) {
        return StyleIds.dialogTheme;
    }

    public PanelDialogBuilder setView(View view) {
        this.view = view;
        return this;
    }

    public PanelDialogBuilder withOnShowListener(DialogInterface.OnShowListener listener) {
        this.onShowListener = listener;
        return this;
    }

    public Dialog create() {
        final Dialog dialog = new Dialog(this.context, this.theme);
        // Requested before setContentView, as the platform requires window features to be set
        // before content is added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(this.view);
        dialog.setCancelable(this.cancelable);
        // Touching outside cancels only when the dialog is cancelable at all; both follow the same
        // flag.
        dialog.setCanceledOnTouchOutside(this.cancelable);
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface d) {
                Window window = dialog.getWindow();
                if (window != null) {
                    // Example: a usable width of 1000 px with widthFactor 0.8 gives an 800 px wide
                    // window; the cast drops any fraction.
                    window.setLayout((int)(DisplayInfo.getUsableWidthPx() * widthFactor),
                        (int)(DisplayInfo.getUsableHeightPx() * heightFactor));
                }
                // The builder's field is read at show time, so a listener set after create still
                // runs, after the size has been applied.
                if (onShowListener != null) {
                    onShowListener.onShow(d);
                }
            }
        });
        return dialog;
    }
}
