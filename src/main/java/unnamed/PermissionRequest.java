/*
 * Handles one Android runtime permission for a request code. request runs grantedCallback if the
 * permission is held; otherwise it runs an optional one-time fallback, or else passes the
 * permission name and code to the activity's dispatchStringResult. onRequestResult routes a
 * matching result to grantedCallback or, if a rationale was given, to a dialog offering retry or
 * the app's settings screen. The denied handler is built lazily on the first request.
 */
package unnamed;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;

import com.jalvilix.android.common.activity.AbsActivity;

public class PermissionRequest implements RequestResultListener {
    /**
     * Starts true when a fallback is supplied and becomes false after it has run once.
     */
    public boolean fallbackPending = false;
    public Callback grantedCallback;
    public PermissionRationale rationale;
    /**
     * Stays null until request builds it, and it is built only when a rationale exists.
     */
    public Callback deniedCallback;
    public AbsActivity activity;
    public Callback fallbackCallback;
    public int requestCode;
    public String permission;

    public static class PermissionRationale {
        public Callback cancelCallback;
        public Callback dismissCallback;
        public String message;
        public String title;

        public PermissionRationale(String title, String message, Callback cancelCallback) {
            this(title, message, cancelCallback, null);
        }

        public PermissionRationale(String title, String message, Callback cancelCallback, Callback dismissCallback) {
            this.title = title;
            this.message = message;
            this.cancelCallback = cancelCallback;
            this.dismissCallback = dismissCallback;
        }
    }

    public PermissionRequest(AbsActivity activity, int requestCode, Callback grantedCallback, PermissionRationale rationale, Callback fallbackCallback) {
        this.activity = activity;
        this.requestCode = requestCode;
        // An unsupported code logs an error and leaves permission null.
        permission = permissionName(requestCode);
        this.grantedCallback = grantedCallback;
        deniedCallback = null;
        this.rationale = rationale;
        this.fallbackCallback = fallbackCallback;
        fallbackPending = fallbackCallback != null;
    }

    /**
     * Only codes 2, 4, 5 and 6 map to a permission string; any other code returns null.
     */
    public static String permissionName(int permission) {
        if (permission == 2) {
            return "android.permission.RECORD_AUDIO";
        }
        if (permission == 4) {
            return "android.permission.BLUETOOTH_SCAN";
        }
        if (permission == 5) {
            return "android.permission.BLUETOOTH_CONNECT";
        }
        if (permission == 6) {
            return "android.permission.POST_NOTIFICATIONS";
        }
        Logger.log("ERROR: Unsupported permission request: ", permission);
        return null;
    }

    public static boolean hasPermission(int permission, Context context) {
        // A result of 0 is PackageManager.PERMISSION_GRANTED.
        return context.checkSelfPermission(permissionName(permission)) == 0;
    }

    public void request() {
        // The handler is created once, so repeated requests reuse it.
        if (rationale != null && deniedCallback == null) {
            deniedCallback = new Callback() {
                public final void run() {
                    PermissionRequest.this.showRationaleDialog(PermissionRequest.this.rationale);
                }
            };
        }
        if (activity.checkSelfPermission(permission) == 0) {
            grantedCallback.run();
        } else if (fallbackPending && fallbackCallback != null) {
            fallbackCallback.run();
            fallbackPending = false;
        } else {
            activity.dispatchStringResult(permission, requestCode);
        }
    }

    public void onRequestResult(int requestCode, boolean granted) {
        // Results carrying a different request code are ignored.
        if (!(requestCode != this.requestCode)) {
            if (granted) {
                this.grantedCallback.run();
                return;
            }
            // Without a rationale, a denial does nothing.
            if (deniedCallback != null) {
                deniedCallback.run();
            }
        }
    }

    public boolean shouldShowRationale() {
        return activity.shouldShowRequestPermissionRationale(permission);
    }

    public void showRationaleDialog(PermissionRationale rationale) {
        final Resources resources = activity.getResources();
        AlertDialog.Builder create = new DialogBuilder(activity).setTitle(rationale.title).setMessage(rationale.message).setCancelable(false).setNeutralButton(resources.getString(ResourceIds16.labelNeutral), new DialogInterface.OnClickListener() {
            public final void onClick(DialogInterface dialogInterface, int which) {
                if (rationale.dismissCallback != null) {
                    rationale.dismissCallback.run();
                }
                if (rationale.cancelCallback != null) {
                    rationale.cancelCallback.run();
                }
            }
        });
        // While shouldShowRequestPermissionRationale is true, the positive button calls request
        // again; otherwise it opens this app's details page in system settings.
        if (shouldShowRationale()) {
            create.setPositiveButton(resources.getString(ResourceIds16.labelRetry), new DialogInterface.OnClickListener() {
                public final void onClick(DialogInterface dialogInterface, int which) {
                    PermissionRequest.this.request();
                }
            });
        } else {
            create.setPositiveButton(resources.getString(ResourceIds16.labelSettings), new DialogInterface.OnClickListener() {
                public final void onClick(DialogInterface dialogInterface, int which) {
                    Intent addFlags = IntentFactory.createActionOnly("android.settings.APPLICATION_DETAILS_SETTINGS").setData(Uri.fromParts("package", activity.getPackageName(), null)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // If the details page cannot be opened, the code tries the general settings
                    // screen and drops any runtime failure there, so the callbacks below still
                    // run.
                    try {
                        activity.startActivity(addFlags);
                    } catch (ActivityNotFoundException unused) {
                        Intent createActionOnly = IntentFactory.createActionOnly("android.settings.SETTINGS");
                        try {
                            activity.startActivity(createActionOnly);
                        } catch (RuntimeException unused2) {
                        }
                    }
                    // Callbacks run in the same order as the neutral button: dismissCallback
                    // first, then cancelCallback.
                    if (rationale.dismissCallback != null) {
                        rationale.dismissCallback.run();
                    }
                    if (rationale.cancelCallback != null) {
                        rationale.cancelCallback.run();
                    }
                }
            });
        }
        Dialog dialog = create.create();
        // Combined with setCancelable(false), this keeps the dialog open until a button is
        // pressed.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }
}
