/*
 * Screen fragment that builds a sample editor inside a given container, adds a settings panel on
 * tier-1 devices, and then runs a startup check. When a reset has been requested, a background
 * thread updates the stored launch count and tries a move to isolated storage. It then picks at
 * most one follow-up prompt: a support dialog, a storage-switch notice, a friend invitation or a
 * user-guide dialog. The choice travels as a message code to PanelHandler, which calls back into
 * the panel after a short delay. The static accessors give the runnable and the handler access to
 * the panel's activity, editor and child panel.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;
import android.view.ViewGroup;

import com.jalvilix.gstompercommon.GstBaseActivity;

import java.lang.ref.WeakReference;

public class GstPanel extends TonalGridFragment {
    /**
     * Message codes understood by PanelHandler.handleMessage; each startup check sends at most one
     * of them.
     */
    private static final int HANDLE_KICK_TOAST = 4;
    private static final int HANDLE_SHOW_DIALOG = 5;
    private static final int HANDLE_INVITE = 6;
    private static final int HANDLE_SWITCHED_TO_ISOLATED = 7;
    /**
     * Delay in milliseconds before the chosen message is delivered.
     */
    private static final int HANDLE_DELAY_TIME = 100;

    public GstPanel(GstBaseActivity activity, int index) {
        super(activity, index);
    }

    /**
     * The invitation is the editor's share offer.
     */
    public void showInviteFriends() {
        if (this.sampleEditor != null) {
            this.sampleEditor.showShareOffer();
        }
    }

    /**
     * Tells the user once that files now go to the app's own storage.
     */
    public void showSwitchedToIsolatedInfo() {
        new DialogBuilder(this.activity)
            .setIcon(IconRes.dialogIcon)
            .setTitle(this.activity.getString(R.string.switchedToIsolatedTitle))
            .setMessage(this.activity.getString(R.string.switchedToIsolatedMessage))
            .setPositiveButton(this.activity.getString(ResourceIds.ok), BaseScreen.dismissListener)
            .show();
    }

    /**
     * Like getDismissPanel and getStatusPanel, this returns the same childPanel field, so callers
     * null-check it before use.
     */
    public static SettingsScreen getHelperPanel(GstPanel panel) {
        return panel.childPanel;
    }

    public static SettingsScreen getDismissPanel(GstPanel panel) {
        return panel.childPanel;
    }

    public static SettingsScreen getStatusPanel(GstPanel panel) {
        return panel.childPanel;
    }

    public static SampleEditorBase getMainPanel(GstPanel panel) {
        return panel.sampleEditor;
    }

    public static SampleEditorBase getMainPanelForOpen(GstPanel panel) {
        return panel.sampleEditor;
    }

    /**
     * Used for HANDLE_INVITE messages; it does nothing when no sample editor has been created.
     */
    public static void runPanelUpdate(GstPanel panel) {
        panel.showInviteFriends();
    }

    public static void runPanelRefresh(GstPanel panel) {
        panel.showSwitchedToIsolatedInfo();
    }

    public static GstBaseActivity getActivityForStart(GstPanel panel) {
        return panel.activity;
    }

    public static GstBaseActivity getActivityForCount(GstPanel panel) {
        return panel.activity;
    }

    public static GstBaseActivity getActivityForPrefs(GstPanel panel) {
        return panel.activity;
    }

    public static GstBaseActivity getActivityForIsolation(GstPanel panel) {
        return panel.activity;
    }

    @Override
    public void setContainer(ViewGroup container) {
        // The superclass runs first, then the editor is attached, then the optional settings
        // panel, all to the same container; the settings panel is built with the editor.
        super.setContainer(container);
        sampleEditor = DemoDialog.create2(this.activity, this.progress);
        sampleEditor.setContainer(container);

        // The settings panel (TonalGridFragment.childPanel, its settings button) is only assigned
        // on tier-1 devices, so code that reaches it through the accessors may find it null.
        if (AudioDeviceState.isTier1()) {
            childPanel = new AlternatePanel(this.activity, this.progress, sampleEditor);
            childPanel.setContainer(container);
        }

        // The flag is cleared before the thread starts, so later setContainer calls skip the
        // startup check until something sets the flag again.
        if (AudioDeviceState.resetRequested) {
            AudioDeviceState.resetRequested = false;

            // Created before the thread starts and captured by it; the thread only posts message
            // codes and leaves all dialog work to this handler.
            final Handler __handler = new PanelHandler(this);

            ThreadUtils.startThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        PrefsFactory.SharedPrefs __prefs = PrefsFactory.forContext(GstPanel.getActivityForStart(GstPanel.this));
                        StorageDirs.getDataDir();
                        int launchCount = 0;
                        boolean __showInvitation = false;
                        boolean __showUserGuide = false;

                        // Increment the stored launch count; on failure it is reset to 1.
                        try {
                            launchCount = GstPanel.getActivityForCount(GstPanel.this).getBaseApplication().getLaunchCount();
                            // Example: a stored count of 15 becomes 16, which meets the invitation
                            // threshold if the age check also passes.
                            launchCount++;

                            if (launchCount >= 16 && AgeSignalsHelper.isNotUnder13Ready()) {
                                __showInvitation = true;
                            }

                            __showUserGuide = (launchCount % 1) == 0;

                        } catch (RuntimeException ex) {
                            // A failed read or age check restarts the count at 1 and suppresses
                            // both prompts; the finally block writes back whichever count results.
                            launchCount = 1;
                            __showInvitation = false;
                            __showUserGuide = false;

                        } finally {
                            GstPanel.getActivityForPrefs(GstPanel.this).getBaseApplication().setLaunchCount(launchCount);
                        }

                        boolean __hasSwitched = false;

                        try {
                            // The new launch count is passed to the migration; a thrown
                            // RuntimeException is treated as no switch.
                            __hasSwitched = IsolatedStorageHelper.migrateToIsolatedStorage(GstPanel.getActivityForIsolation(GstPanel.this), launchCount);

                        } catch (RuntimeException ex) {
                            __hasSwitched = false;
                        }

                        // Decide which event to send, based on importance and running "shown" flags.
                        if (GstPanel.getStatusPanel(GstPanel.this) != null && GstPanel.getStatusPanel(GstPanel.this).shouldShowSupportDialog() && launchCount >= 2) {
                            // The support dialog outranks the other prompts and sets no shown-flag
                            // here. It requires a child panel that reports shouldShowSupportDialog
                            // and a launch count of at least 2.
                            __handler.sendEmptyMessageDelayed(HANDLE_KICK_TOAST, HANDLE_DELAY_TIME);

                        } else if (__hasSwitched && !__prefs.getBoolean("switchedToIsolatedShown_", false)) {
                            // The shown-flag is saved before the message is sent, so the notice is
                            // marked as shown even if the panel is gone when the message arrives.
                            PrefsFactory.SharedPrefs.PrefsEditor __editor = __prefs.edit();
                            __editor.putBoolean("switchedToIsolatedShown_", true);
                            __editor.apply();
                            __handler.sendEmptyMessageDelayed(HANDLE_SWITCHED_TO_ISOLATED, HANDLE_DELAY_TIME);

                        } else if (__showInvitation && !__prefs.getBoolean("inviteFriendsShown", false)) {
                            // Same once-only pattern as the storage notice, under its own
                            // preference key.
                            PrefsFactory.SharedPrefs.PrefsEditor __editor = __prefs.edit();
                            __editor.putBoolean("inviteFriendsShown", true);
                            __editor.apply();
                            __handler.sendEmptyMessageDelayed(HANDLE_INVITE, HANDLE_DELAY_TIME);

                        } else if (__showUserGuide) {
                            // Fallback prompt with no shown-flag, so it can be sent on every
                            // startup check that reaches this branch.
                            __handler.sendEmptyMessageDelayed(HANDLE_SHOW_DIALOG, HANDLE_DELAY_TIME);
                        }

                    } catch (Exception ex) {}
                }
            });
        }
    }

    // HANDLER

    public static class PanelHandler extends MessageHandlerBase {
        /**
         * Weak so that a pending delayed message does not keep the panel alive; if the panel has
         * been collected, the handler ignores the message.
         */
        public final WeakReference panelRef;

        public PanelHandler(GstPanel panel) {
            panelRef = new WeakReference(panel);
        }

        @Override
        public void handleMessage(Message message) {
            GstPanel __panel = (GstPanel)panelRef.get();

            if (__panel != null) {
                switch (message.what) {
                    case HANDLE_KICK_TOAST: {
                        // Guards against childPanel being null on devices that are not tier 1.
                        if (GstPanel.getHelperPanel(__panel) != null) {
                            GstPanel.getDismissPanel(__panel).showSupportDialog();
                        }
                        break;
                    }

                    case HANDLE_SHOW_DIALOG: {
                        // Casts the editor to DemoDialog to build and show its dialog with
                        // createDialog(false); with no editor the message is dropped.
                        if (GstPanel.getMainPanel(__panel) != null) {
                            ((DemoDialog)GstPanel.getMainPanelForOpen(__panel)).createDialog(false).show();
                        }
                        break;
                    }

                    case HANDLE_INVITE: {
                        GstPanel.runPanelUpdate(__panel);
                        break;
                    }

                    case HANDLE_SWITCHED_TO_ISOLATED: {
                        GstPanel.runPanelRefresh(__panel);
                        break;
                    }

                    // Unknown codes are ignored.
                    default:
                        break;
                }
            }
        }
    }
}
