/*
 * An AlertDialog.Builder that puts messages and titles into inflated layouts and resizes each
 * dialog it creates when that dialog is shown. create installs its own OnShowListener, which sets
 * the window width from the usable screen width and the diagonal, adds the fullscreen flag, then
 * calls the listener stored by setOnShowListener. A listener set directly on the AlertDialog would
 * replace this one. show returns null instead of throwing when the window token is bad or a
 * resource is missing.
 */
package unnamed;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

public class DialogBuilder extends AlertDialog.Builder
{
    public DialogInterface.OnShowListener onShowListener;
    
    public DialogBuilder(final Context context) {
        super(context);
    }
    
    public DialogBuilder setOnShowListener(final DialogInterface.OnShowListener onShowListener) {
        this.onShowListener = onShowListener;
        return this;
    }
    
    @Override
    public AlertDialog.Builder setMessage(final CharSequence charSequence) {
        // The text goes into the inflated layout's MESSAGE_TEXT view, and the layout is passed to
        // setView in place of the builder's own message area.
        final View inflate = LayoutInflater.from(this.getContext()).inflate(Layouts.DIALOG_MESSAGE, null);
        ((TextView)inflate.findViewById(ViewIds.MESSAGE_TEXT)).setText(charSequence);
        return super.setView(inflate);
    }
    
    @Override
    public AlertDialog.Builder setMessage(final int n) {
        // super.setMessage does not dispatch back to the override above, so a string resource
        // appears in the builder's plain message area, not in the inflated layout.
        return super.setMessage(this.getContext().getResources().getString(n));
    }
    
    public DialogBuilder setStyledTitle(final String text, final Drawable drawable) {
        final View inflate = LayoutInflater.from(this.getContext()).inflate(Layouts.DIALOG_TITLE, null);
        ((TextView)inflate.findViewById(ViewIds.TITLE_TEXT)).setText(text);
        // The icon is made visible (0 is View.VISIBLE) only when a drawable is given; otherwise it
        // keeps the layout's own visibility.
        if (drawable != null) {
            final ImageView imageView = (ImageView)inflate.findViewById(ViewIds.TITLE_ICON);
            imageView.setImageDrawable(drawable);
            imageView.setVisibility(0);
        }
        return (DialogBuilder)super.setCustomTitle(inflate);
    }
    
    @Override
    public AlertDialog show() {
        try {
            // Callers must handle a null result.
            return super.show();
        }
        catch (WindowManager.BadTokenException | Resources.NotFoundException ex) {
            return null;
        }
    }
    
    @Override
    public AlertDialog create() {
        final AlertDialog create = super.create();
        create.setOnShowListener(new DialogInterface.OnShowListener() {
            public void onShow(final DialogInterface dialogInterface) {
                // ScreenLayout.compact picks between two width tables; both start from
                // DisplayInfo's usable width.
                final boolean b = ScreenLayout.compact;
                final Dialog dialog = (Dialog)dialogInterface;
                final WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
                layoutParams.copyFrom(dialog.getWindow().getAttributes());
                // dialog width depends on the screen diagonal
                if (b) {
                    final int usableWidthPx = (int)DisplayInfo.getUsableWidthPx();
                    final float screenDiagonal = DisplayInfo.getScreenDiagonal();
                    if (screenDiagonal > 8.5f) {
                        layoutParams.width = usableWidthPx * 8 / 10;
                    }
                    else if (screenDiagonal > 7.5f) {
                        // Example: a usable width of 1000 px and a diagonal of 8.0 give (int)(1000
                        // * 8.75f) / 10 = 875 px.
                        layoutParams.width = (int)(usableWidthPx * 8.75f) / 10;
                    }
                    else if (screenDiagonal > 6.5f) {
                        layoutParams.width = (int)(usableWidthPx * 9.5f) / 10;
                    }
                    else {
                        layoutParams.width = usableWidthPx;
                    }
                }
                else {
                    final int usableWidthPx2 = (int)DisplayInfo.getUsableWidthPx();
                    final float screenDiagonal2 = DisplayInfo.getScreenDiagonal();
                    if (screenDiagonal2 > 8.7f) {
                        layoutParams.width = usableWidthPx2 * 6 / 10;
                    }
                    else if (screenDiagonal2 > 7.8f) {
                        // Example: 1000 px at a diagonal of 8.0 gives (int)(6500.0f) / 10 = 650
                        // px; at 5.0 the dialog takes the full 1000 px.
                        layoutParams.width = (int)(usableWidthPx2 * 6.5f) / 10;
                    }
                    else if (screenDiagonal2 > 6.9f) {
                        layoutParams.width = usableWidthPx2 * 7 / 10;
                    }
                    else if (screenDiagonal2 > 6.0f) {
                        layoutParams.width = usableWidthPx2 * 8 / 10;
                    }
                    else if (screenDiagonal2 > 5.5f) {
                        layoutParams.width = usableWidthPx2 * 9 / 10;
                    }
                    else {
                        layoutParams.width = usableWidthPx2;
                    }
                }
                if (!b && Build.VERSION.SDK_INT >= 30) {
                    // On API 30 and above, outside the compact layout, the window is fitted to no
                    // inset types.
                    layoutParams.setFitInsetsTypes(0);
                }
                // 0x400 is FLAG_FULLSCREEN, added to the flags already present.
                layoutParams.flags |= 0x400;
                dialog.getWindow().setAttributes(layoutParams);
                final DialogInterface.OnShowListener listener = DialogBuilder.this.onShowListener;
                if (listener != null) {
                    // The builder's own listener runs last, after the new attributes are applied.
                    listener.onShow(dialogInterface);
                }
            }
        });
        return create;
    }
}
