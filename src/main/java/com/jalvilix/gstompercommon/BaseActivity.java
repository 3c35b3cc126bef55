/*
 * Base activity for the app's screens that ties background work to the Android lifecycle. onStop
 * arms an auto-save timer and an idle-exit timer, and onStart cancels both. A relevant
 * configuration change hides the content, and a short refresh timer then relaunches through a
 * please-wait activity. Static flags shared by every instance (started, configChanging, skinReset,
 * engineInitialized, the pending URI) carry state across activity recreation. The class also
 * copies content URIs into a new storage directory on a worker thread, builds the exit dialog with
 * an optional promotion, and wraps a review prompter whose runtime failures are ignored.
 */
package com.jalvilix.gstompercommon;

import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Process;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvilix.android.common.activity.AbsActivity;
import com.jalvilix.audio.DynamicAudioThread;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import unnamed.ResourceIds;
import unnamed.SampleFiles;
import unnamed.AgeSignalsHelper;
import unnamed.ReviewPrompter;
import unnamed.DialogScreenController;
import unnamed.DialogBuilder;
import unnamed.ResourceLoader;
import unnamed.DisplayInfo;
import unnamed.Dialogs;
import unnamed.InputStreamProvider;
import unnamed.ThreadUtils;
import unnamed.AudioDeviceState;
import unnamed.ServiceHolder;
import unnamed.AppTheme;
import unnamed.RepeatingTimer;
import unnamed.TickListener;
import unnamed.StorageDirs;
import unnamed.ScreenLayout;
import unnamed.Callback;
import unnamed.StringCallback;
import unnamed.ResourceIds11;
import unnamed.SampleEntry;
import unnamed.ButtonDrawables;
import unnamed.PrefsFactory;
import unnamed.IntentFactory;
import unnamed.LayoutIds;
import unnamed.ResettableInputStream;
import unnamed.HandlerFactory;
import unnamed.SystemUiHelper;

public abstract class BaseActivity extends AbsActivity {
    /**
     * Static, so the review prompter receives its initial event only in the first onCreate of the
     * process.
     */
    public static boolean engineInitialized;
    /**
     * Written by startPleaseWait and read in the next onCreate, where true clears the button
     * drawable cache and launches the skins activity.
     */
    public static boolean skinReset;
    /**
     * pendingUri, pendingName and pendingFlag are set together by setPendingUri and kept static so
     * they outlive the activity instance.
     */
    public static Uri pendingUri;
    public static String pendingName;
    public static boolean pendingFlag;
    /**
     * Reset to false by cleanupPackageCache.
     */
    public static boolean cleanupDone;
    /**
     * True from a relevant configuration change until the please-wait task runs; while it is set,
     * onResume arms the refresh timer again.
     */
    public static boolean configChanging;
    /**
     * True between onStart and onStop; the refresh callbacks check it so no activity switch starts
     * after the screen has stopped.
     */
    public static boolean started;
    /**
     * Lets onCreate seed lastConfiguration from resources only once per process.
     */
    public static boolean configCaptured;
    /**
     * Created in the static block and changed only through setTo, so onConfigurationChanged always
     * has a baseline to compare against.
     */
    public static final Configuration lastConfiguration;
    /**
     * Computed once at class load; when true, window focus switches
     * DynamicAudioThread.autoTuneEnabled on and off.
     */
    public static final boolean audioFocusEnabled;

    static {
        engineInitialized = false;
        skinReset = false;
        pendingUri = null;
        pendingName = null;
        pendingFlag = false;
        cleanupDone = false;
        configChanging = false;
        started = false;
        configCaptured = false;
        lastConfiguration = new Configuration();
        audioFocusEnabled = AudioDeviceState.isCompatible();
    }

    public Class nextActivityClass;

    /**
     * Used to post results from the import thread and from timer ticks back to the thread that
     * created the activity.
     */
    public Handler handler = HandlerFactory.newCurrentHandler();
    /**
     * Created in setupWindow; when present, regaining window focus schedules a hide through the
     * handler.
     */
    public SystemUiHelper screenLock = null;
    /**
     * Created lazily by getEngine or initEngine, and released and cleared in onDestroy.
     */
    public ReviewPrompter engine = null;

    /**
     * Armed in onStop and cancelled in onStart; cleared to null after its tick posts a save, so
     * the next onStop builds a fresh timer.
     */
    public RepeatingTimer autoSaveTimer = null;
    public RepeatingTimer idleExitTimer = null;

    /**
     * Set by finishDelayed just before finishing; while true, cleanupPackageCache keeps the
     * autosaves.
     */
    public boolean finishing = false;
    /**
     * Set by every call to finish(); onDestroy then calls onFinishRequested, runs finalizers and
     * kills the process.
     */
    public boolean exiting = false;

    /**
     * Set by startPleaseWait; onStop then skips arming timers, and onDestroy starts
     * nextActivityClass.
     */
    public boolean pleaseWaitPending = false;
    /**
     * Filled by setupWindow with the current activity class; onDestroy starts it again when
     * restartPending is true.
     */
    public Class alternateActivityClass;
    /**
     * When true, onStop skips the timers, and onDestroy calls onFinishRequested and starts
     * alternateActivityClass.
     */
    public boolean restartPending = false;

    /**
     * Posted from a refresh tick; it clears configChanging and starts the please-wait flow without
     * a skin reset, unless the activity has stopped in between.
     */
    public Runnable showPleaseWaitTask = new Runnable() {
        @Override
        public void run() {
            if (!BaseActivity.started) return;
            BaseActivity.configChanging = false;
            startPleaseWait(false);
        }
    };

    /**
     * Clears refreshTimer first, so a later startRefreshTimer builds a new timer instead of
     * flushing a spent one; the switch itself is posted to the handler.
     */
    public TickListener timerCallback = new TickListener() {
        @Override
        public void onTick() {
            refreshTimer = null;
            // don't start pleaseWait if activity was closed in the meantime
            if (!BaseActivity.started) return;

            handler.post(showPleaseWaitTask);
        }
    };

    /**
     * Created by startRefreshTimer with the value 50 and timerCallback; onStop cancels and clears
     * it.
     */
    public RepeatingTimer refreshTimer = null;

    public static void setPendingUri(Uri uri, String name, boolean recentlyEdited) {
        pendingUri = uri;
        pendingName = name;
        pendingFlag = recentlyEdited;
    }

    public abstract boolean isLimitedVersion();

    public abstract void onFinishRequested();

    /**
     * pleaseWaitPending is set before finishing, so onStop skips the timers and onDestroy launches
     * nextActivityClass. finishActivity calls super.finish directly, which leaves exiting false,
     * so the process is not killed.
     */
    public void startPleaseWait(boolean skinReset) {
        pleaseWaitPending = true;
        BaseActivity.skinReset = skinReset;

        startActivity(IntentFactory.createExplicitIntent(this, PleaseWait.class));
        // request finish of this activity
        finishActivity();
    }

    /**
     * The id is the URI authority plus the unescaped path, with "/" and fileName appended unless
     * it already ends with fileName. For example, authority "a", path "/x" and file "s.wav" give
     * "a/x/s.wav". The name is externalPath without its extension.
     */
    public SampleEntry createFileInfo(String fileName, Uri uri, String externalPath) {
        String uriSampleId = uri.getAuthority() + AbsDocumentProvider.unescapeId(uri.getPath());
        if (!uriSampleId.endsWith(fileName))
            uriSampleId = uriSampleId + "/" + fileName;

        SampleEntry sampleInfo = new SampleEntry();

        sampleInfo.samplePath = externalPath;
        sampleInfo.sampleId = uriSampleId;
        sampleInfo.sampleName = SampleFiles.getNameWithoutExtension(externalPath);

        return sampleInfo;
    }

    /**
     * Shows the progress overlay, then on a priority-3 thread copies the URI content into a newly
     * created storage directory under fileName. On success, callback receives the new path through
     * the handler. A RuntimeException instead posts an error dialog naming the folder label and
     * the file.
     */
    public void importUriFile(final String fileName, final Uri uri, final int folderType, final DialogScreenController controller, final StringCallback callback) {
        controller.progressOverlay.showDialog();

        ThreadUtils.startThreadWithPriority(3, new Runnable() {
            public void run() {
                try {
                    ResettableInputStream iStream = BaseActivity.getUriSource(BaseActivity.this, uri);

                    File targetDir = StorageDirs.createNewDir(BaseActivity.this.getPackageName());
                    String newPath = targetDir.getAbsolutePath() +
                            "/" + fileName;
                    // Rejects a fileName that resolves outside targetDir, such as one containing
                    // "../"; the exception is caught by the handler below like any copy failure.
                    checkInsideDir(targetDir, newPath);

                    ResourceLoader.copyStreamToFile(iStream, newPath);

                    // Posted only after the copy returns, so the callback always sees a complete
                    // file.
                    BaseActivity.this.handler.post(new Runnable() {
                        public void run() {
                            callback.onResult(newPath);
                        }
                    });
                } catch (final RuntimeException e) {
                    final Context ctx = BaseActivity.this;
                    // A dialog is made on the activity's thread, as the result is handed back
                    BaseActivity.this.handler.post(new Runnable() {
                        public void run() {
                            BaseActivity.showErrorDialog(ctx, ctx.getResources().getString(ResourceIds.importFailedMessage,
                                    SampleFiles.getFolderLabel(folderType), fileName), e);
                        }
                    });
                } finally {
                    // Runs whether the copy succeeded or threw, so the overlay never stays up.
                    controller.progressOverlay.dismissAndReset();
                }
            }
        });
    }

    /**
     * Compares canonical paths, so ".." segments and symbolic links are resolved first. The
     * trailing separator stops a sibling such as "dir2" from matching the prefix "dir".
     * IOException is wrapped so callers see only unchecked exceptions.
     */
    private static void checkInsideDir(File dir, String path) {
        try {
            String base = dir.getCanonicalPath() + File.separator;
            if (!new File(path).getCanonicalPath().startsWith(base))
                throw new IllegalArgumentException(path);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Passes a flag telling whether the exception counts as audio-related, so the report can treat
     * audio failures differently.
     */
    public static final void showErrorDialog(final Context context, String message, Exception e) {
        Dialogs.showErrorReport(context, message, e,
                AudioDeviceState.isAudioException(e));
    }

    public void showExitDialog() {
        showExitDialog(false);
    }

    /**
     * Keeps the promo container only on first start-up with AgeSignalsHelper enabled and a
     * matching device tier; otherwise the container is removed. The title gains the
     * limited-version note when isLimitedVersion is true. Exit calls finish, so exiting is set and
     * the process ends in onDestroy. Save and exit goes through confirmExit. Every button, and
     * cancelling, removes the banner view.
     */
    public void showExitDialog(boolean firstStartUp) {
        LayoutInflater inflater = LayoutInflater.from(this);

        View accessory = inflater.inflate(LayoutIds.exitDialog, null);
        if (!firstStartUp || !AgeSignalsHelper.isEnabled()) {
            LinearLayout parentView = (LinearLayout) accessory;
            parentView.removeView(accessory.findViewById(ResourceIds11.promoContainer));
        } else {
            TextView textView = (TextView) accessory.findViewById(ResourceIds11.promoText);
            ImageView imageView = (ImageView) accessory.findViewById(ResourceIds11.promoImage);

            Drawable drawable;
            int resourceId = -1;
            boolean flag = false;

            // Tiers are tested in order: 2 or 0, then 1, then 3. The first match picks the promo
            // text, the store id and the icon.
            if (AudioDeviceState.isTier2() || AudioDeviceState.isTier0()) {
                textView.setText("Looking for a full-featured Music Production Suite with Graphical Multi-Track Song Arranger, Drum Machine, Virtual Analog Synth, Tonal Grid Sequencers and more? Click here to try the free demo of G\u2011Stomper Producer!");

                resourceId = ResourceIds.producerAppId;

                drawable = getApp().getProducerIcon();
                // The icon is set only when the app reports it as available; otherwise the image
                // view keeps whatever the layout gives it.
                if (getApp().isIconAvailable(drawable))
                    imageView.setImageDrawable(drawable);

                flag = true;
            } else if (AudioDeviceState.isTier1()) {
                textView.setText("Looking for a full-featured Groovebox Workstation with Drum Machine, Virtual Analog Synth, Grid Sequencers, Pattern/Song Arranger and more? Click here to try the free demo of G\u2011Stomper Studio!");

                resourceId = ResourceIds.studioAppId;

                drawable = getApp().getStudioIcon();
                if (getApp().isIconAvailable(drawable))
                    imageView.setImageDrawable(drawable);

                flag = true;
            } else if (AudioDeviceState.isTier3()) {
                textView.setText("Looking for a pure Drum Machine? Click here to get G\u2011Stomper Rhythm, the free, full featured Rhythm Composer for your Android device!");

                resourceId = ResourceIds.rhythmAppId;

                drawable = getApp().getRhythmIcon();
                if (getApp().isIconAvailable(drawable))
                    imageView.setImageDrawable(drawable);

                flag = true;
            } else {
                LinearLayout parentView = (LinearLayout) accessory;
                parentView.removeView(accessory.findViewById(ResourceIds11.promoContainer));
            }

            // flag is true only when a tier matched; then both the text and the image open the
            // store page for the chosen id.
            if (flag) {
                final int configId = resourceId;
                View.OnClickListener onClickListener = new View.OnClickListener() {
                    public void onClick(View v) {
                        BaseActivity.openStorePageFor(BaseActivity.this, configId);
                    }
                };

                imageView.setOnClickListener(onClickListener);
                textView.setOnClickListener(onClickListener);
            }
        }

        final BaseApplication app = getApp();

        Resources res = getResources();

        View customTitle;
        String topMessage = res.getString(ResourceIds.exitDialogTitle);

        if (isLimitedVersion()) {
            TextView subTitle = (TextView) inflater.inflate(LayoutIds.dialogTitleWithSubtitle, null);

            subTitle.setText(topMessage + "\n" + res.getString(ResourceIds.limitedVersionNote));
            customTitle = subTitle;
        } else {
            TextView title = (TextView) inflater.inflate(LayoutIds.dialogTitle, null);

            title.setText(topMessage);
            customTitle = title;
        }

        // A non-null banner becomes the title, with the original title inserted as its first
        // child.
        ViewGroup banner = app.createBannerLayout(11, this);
        if (banner != null) {
            banner.addView(customTitle, 0);
            customTitle = banner;
        }

        Dialogs.showBuilder(new DialogBuilder(this).setCustomTitle(customTitle).setView(accessory).setPositiveButton(res
                .getString(ResourceIds.exitLabel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                app.removeBannerView();
                finish();
            }
        }).setNeutralButton(res.getString(ResourceIds.saveAndExitLabel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                app.removeBannerView();
                confirmExit();
            }
        }).setNegativeButton(res.getString(ResourceIds.cancelLabel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                app.removeBannerView();
            }
        }).setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                app.removeBannerView();
            }
        }), this);
    }

    /**
     * Bypasses this class's finish override, so exiting stays false and onDestroy does not kill
     * the process.
     */
    public void finishActivity() {
        super.finish();
    }

    public static void openStorePageFor(BaseActivity activity, int titleId) {
        activity.openStorePage(titleId);
    }

    /**
     * Shows the rate prompt first, and only its callback opens the store. The URL joins the store
     * prefix string, the titleId string resource and the app's suffix. A missing store activity is
     * ignored, so the tap then does nothing.
     */
    public final void openStorePage(final int titleId) {
        Dialogs.showRatePrompt(this, new Callback() {
            @Override
            public void invoke() {
                try {
                    Resources res = BaseActivity.this.getResources();

                    Intent goMarket = IntentFactory.createDataIntent(Intent.ACTION_VIEW,
                            Uri.parse(res.getString(ResourceIds.storeUrlPrefix) + res.getString(titleId) +
                            BaseActivity.this.getApp().getInAppSuffix("inapp", "qtdlg")));
                    BaseActivity.this.startActivity(goMarket);
                } catch (ActivityNotFoundException e) {
                    // do nothing
                }
            }
        });
    }

    /**
     * Records a happy moment with launch value 1 only when the prompter says now is the time;
     * runtime failures are ignored.
     */
    public void startEngine() {
        try {
            if (getEngine().shouldPromptNow())
                getEngine().recordHappyMomentWithLaunch(1);
        } catch (RuntimeException e) {
            // do nothing
        }
    }

    /**
     * The first call creates the timer; while one is still pending, later calls flush it instead
     * of creating a second.
     */
    public void startRefreshTimer() {
        if (refreshTimer == null)
            refreshTimer = new RepeatingTimer(50, timerCallback);
        else
            refreshTimer.flush();
    }

    public void stopRefreshTimer() {
        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer = null;
        }
    }

    /**
     * Returns null when the file is missing, is 1024 bytes or larger, is empty, or cannot be read.
     * The bytes are decoded with the platform default charset, the same one writeAutoSaveOrigin
     * encodes with.
     */
    public String readAutoSaveName(String packageDir) {
        String path = SampleFiles.joinPath(packageDir, "autosaveOrigName.txt");

        File file = new File(path);

        // only small files are read
        if (!file.exists() || file.length() >= 1L * 1024)
            return null;

        try {
            byte[] bytes = ServiceHolder.fileStore.readFile(path);
            String result = new String(bytes);

            return result.length() > 0 ? result : null;
        } catch (Exception e) {
            // do nothing
        }

        return null;
    }

    /**
     * Same rules as readAutoSaveName, applied to the stored original path.
     */
    public String readAutoSavePath(String packageDir) {
        String path = SampleFiles.joinPath(packageDir, "autosaveOrigPath.txt");

        File file = new File(path);

        // only small files are read
        if (!file.exists() || file.length() >= 1L * 1024)
            return null;

        try {
            byte[] bytes = ServiceHolder.fileStore.readFile(path);
            String result = new String(bytes);

            return result.length() > 0 ? result : null;
        } catch (Exception e) {
            // do nothing
        }

        return null;
    }

    public abstract void autoSave(boolean saveOrigin);

    /**
     * Each value is written only when non-null and non-empty, so an empty value leaves the
     * previous file in place; write errors are ignored.
     */
    public void writeAutoSaveOrigin(String autoSaveName, String autoSavePath, String packageDir) {
        // store the original name and path of the auto-saved file
        try {
            if (autoSaveName != null && autoSaveName.length() > 0) {
                String path = SampleFiles.joinPath(packageDir, "autosaveOrigName.txt");

                ResourceLoader.writeBytes(autoSaveName.getBytes(), path);
            }

            if (autoSavePath != null && autoSavePath.length() > 0) {
                String path = SampleFiles.joinPath(packageDir, "autosaveOrigPath.txt");

                ResourceLoader.writeBytes(autoSavePath.getBytes(), path);
            }
        } catch (Exception e) {
            // do nothing
        }
    }

    /**
     * Reached from the Exit button and from finishDelayed; both therefore end in the process kill
     * in onDestroy.
     */
    @Override
    public void finish() {
        exiting = true; // activity is exiting regardless of who caused it

        super.finish();
    }

    /**
     * Records the event without the save step that engineDisable and initEngine use.
     */
    public void engineEnable(int happyEvent) {
        try {
            getEngine().recordHappyMoment(happyEvent);
        } catch (RuntimeException e) {
            // do nothing
        }
    }

    public void engineDisable(int happyEvent) {
        try {
            getEngine().recordHappyMomentAndSave(happyEvent);
        } catch (RuntimeException e) {
            // do nothing
        }
    }

    /**
     * Reuses an existing prompter, so the activity argument matters only on the first call;
     * onCreate makes that call with event 1 once per process.
     */
    public final void initEngine(int defaultEvent, AbsActivity activity) {
        if (engine == null)
            engine = new ReviewPrompter(activity);

        try {
            engine.recordHappyMomentAndSave(defaultEvent);
        } catch (RuntimeException e) {
            // do nothing
        }
    }

    public void cancelTimers() {
        cancelAutoSaveTimer();
        cancelIdleExitTimer();
    }

    /**
     * Deletes the package's autosaves unless finishDelayed has already marked the activity as
     * finishing.
     */
    public void cleanupPackageCache() {
        cleanupDone = false;
        if (!finishing) {
            StorageDirs.deleteAutosaves(getPackageName());
        }
    }

    /**
     * Waits 100 ms on the handler, then sets finishing before finish(), so cleanupPackageCache
     * knows to keep the autosaves.
     */
    public void finishDelayed() {
        handler.postDelayed(new Runnable() {
            public void run() {
                finishing = true;
                finish();
            }
        }, 100);
    }

    /**
     * The preference "showAutoSaveExitConfirm" defaults to true. When it is true, a checkbox
     * dialog keyed on it runs autoSave(true) on confirmation; otherwise autoSave(true) runs at
     * once.
     */
    public void confirmExit() {
        Resources res = getResources();

        boolean shouldAlert = PrefsFactory.forContext(this).getBoolean("showAutoSaveExitConfirm", true);

        if (shouldAlert)
            Dialogs.showCheckboxDialogSimple(this, res.getString(ResourceIds.saveAndExitLabel),
                    res.getString(ResourceIds.saveAndExitMessage, AppTheme.userName), "showAutoSaveExitConfirm", new Callback() {
                @Override
                public void invoke() {
                    autoSave(true);
                }
            }, false);
        else
            autoSave(true);
    }

    /**
     * Only the compared display fields count, so a change in another field, such as keyboard, only
     * updates the baseline. On a real change, the portrait flag is recomputed, the content is
     * hidden and configChanging is set. If the activity is started, the refresh timer leads to the
     * please-wait relaunch.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (lastConfiguration != null) {

            if (newConfig.densityDpi != lastConfiguration.densityDpi
                    || newConfig.screenLayout != lastConfiguration.screenLayout
                    || newConfig.screenHeightDp != lastConfiguration.screenHeightDp
                    || newConfig.screenWidthDp != lastConfiguration.screenWidthDp
                    || newConfig.smallestScreenWidthDp != lastConfiguration.smallestScreenWidthDp
                    || newConfig.touchscreen != lastConfiguration.touchscreen
                    || newConfig.uiMode != lastConfiguration.uiMode
                    || newConfig.orientation != lastConfiguration.orientation) {
                AppTheme.ready = ScreenLayout.checkPortraitLayout(this);

                View root = findViewById(android.R.id.content);
                if (root != null)
                    root.setVisibility(View.INVISIBLE);

                configChanging = true;

                if (started)
                    startRefreshTimer();
            }

            // The baseline is updated after every change, relevant or not, so each comparison is
            // against the latest configuration.
            lastConfiguration.setTo(newConfig);
        }

    }

    /**
     * The display metrics and the configuration baseline are set up before the skin check. A
     * change in display metrics, or a pending skinReset, clears the drawable cache and launches
     * the skins activity.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppTheme.ready = ScreenLayout.checkPortraitLayout(this);

        boolean displayChanged = DisplayInfo.updateDisplayMetrics(this);

        if (!configCaptured) {
            lastConfiguration.setTo(getResources().getConfiguration());
            configCaptured = true;
        }

        if (displayChanged || skinReset) {
            skinReset = false;
            ButtonDrawables.clearCache();
            AppTheme.launchActivity(this, Skins.class, null);
        }

        try {
            getApp().restartUpsellTimer();
        } catch (RuntimeException e) {
            // do nothing
        }

        // only at initial launch
        if (!engineInitialized) {
            initEngine(1, this);
            engineInitialized = true;
        }
    }

    /**
     * The order matters. The prompter is released and onFinishRequested runs before any successor
     * activity starts, and super.onDestroy completes before the process is killed. When not
     * exiting, the code only requests garbage collection.
     */
    @Override
    public void onDestroy() {
        try {
            getApp().clearBannerView();
        } catch (RuntimeException e) {
            // do nothing
        }

        if (engine != null) {
            engine.release();
            engine = null;
        }

        if (exiting || restartPending)
            onFinishRequested();

        if (pleaseWaitPending) {
            pleaseWaitPending = false;
            startActivity(IntentFactory.createExplicitIntent(this, nextActivityClass));
        }

        if (restartPending) {
            restartPending = false;
            startActivity(IntentFactory.createExplicitIntent(this, alternateActivityClass));
        }

        // Trims memory at the UI-hidden level before the activity is destroyed.
        onTrimMemory(TRIM_MEMORY_UI_HIDDEN);

        super.onDestroy();

        if (exiting) {
            finalizeOnExit();
            Process.killProcess(Process.myPid());
        } else
            System.gc();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onRestart() {
        super.onRestart();
    }

    /**
     * Does not call super and empties the bundle, so no view state is restored after recreation.
     */
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        // instance state is discarded
        if (savedInstanceState != null)
            savedInstanceState.clear();
    }

    /**
     * If a configuration change is still pending when the activity resumes, the refresh timer is
     * armed again.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (configChanging)
            startRefreshTimer();
    }

    /**
     * Does not call super and empties the bundle, so nothing is saved for recreation.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // instance state is discarded
        if (outState != null)
            outState.clear();
    }

    /**
     * Both timers are cancelled before super.onStart, so coming back before a tick prevents the
     * auto-save and the idle exit. Failures in the lifecycle hooks are ignored.
     */
    @Override
    public void onStart() {
        try {
            ServiceHolder.lifecycle.beforeStart();
        } catch (Exception e) {
            // do nothing
        }

        cancelIdleExitTimer();
        cancelAutoSaveTimer();

        super.onStart();

        started = true;

        try {
            ServiceHolder.lifecycle.afterStart();
        } catch (Exception e) {
            // do nothing
        }
    }

    /**
     * The refresh timer is stopped and started is cleared first, so a late tick does nothing.
     * Timers are armed only when the activity is not being replaced or exiting. A set
     * DialogScreenController.pendingUpdate skips arming once and is cleared.
     */
    @Override
    public void onStop() {
        stopRefreshTimer();

        started = false;

        try {
            ServiceHolder.lifecycle.stop();
        } catch (Exception e) {
            // do nothing
        }

        if (!pleaseWaitPending && !exiting && !restartPending) {
            if (DialogScreenController.pendingUpdate)
                DialogScreenController.pendingUpdate = false;
            else {
                startAutoSaveTimer();
                startIdleExitTimer();
            }
        }

        super.onStop();
    }

    /**
     * Gaining focus schedules the system UI hide, requests sustained performance mode and, when
     * compatible, enables audio auto-tune; losing focus disables auto-tune.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        if (hasFocus) {
            if (screenLock != null)
                screenLock.scheduleHide(handler);

            getWindow().setSustainedPerformanceMode(true);

            if (audioFocusEnabled)
                DynamicAudioThread.autoTuneEnabled = true;
        } else {
            if (audioFocusEnabled)
                DynamicAudioThread.autoTuneEnabled = false;
        }
    }

    /**
     * Runs pending finalizers just before onDestroy kills the process; exceptions are ignored.
     */
    public final void finalizeOnExit() {
        try {
            // runFinalizersOnExit is gone from the platform: pending finalizers run now instead.
            System.runFinalization();
        } catch (Exception e) {
            // do nothing
        }
    }

    /**
     * Throws ClassCastException if the application object is not a BaseApplication.
     */
    public BaseApplication getApp() {
        return (BaseApplication) getApplication();
    }

    /** Same as getApp(). */
    public BaseApplication getBaseApplication() {
        return getApp();
    }

    /** Shows the demo version's prompt (the main activity decides which). */
    public abstract void showDemoPrompt();

    public static ResettableInputStream getUriSource(BaseActivity activity, Uri uri) {
        return activity.createUriSource(uri);
    }

    /**
     * The stream is built from a supplier, so each openStream call opens the URI anew through the
     * content resolver. FileNotFoundException is wrapped unchecked so it reaches importUriFile's
     * catch.
     */
    public final ResettableInputStream createUriSource(final Uri uri) {
        InputStreamProvider streamSupplier = new InputStreamProvider() {
            @Override
            public DataInputStream openStream() {
                DataInputStream iStream;
                try {
                    iStream = new DataInputStream(
                            new BufferedInputStream(BaseActivity.this.getContentResolver().openInputStream(uri)));
                } catch (FileNotFoundException e) {
                    throw new RuntimeException(e);
                }
                return iStream;
            }
        };

        return new ResettableInputStream(streamSupplier);
    }

    public String getMimeType(Uri uri) {
        ContentResolver resolver = getContentResolver();

        return resolver.getType(uri);
    }

    /**
     * Returns null when the query gives no cursor, no rows or no display-name column; the cursor
     * is closed in finally in every case.
     */
    public String getDisplayName(Uri uri) {
        ContentResolver resolver = getContentResolver();

        Cursor cursor = resolver.query(uri, new String[]{MediaStore.MediaColumns.DISPLAY_NAME},
                null, null, null);
        String name = null;
        if (cursor == null)
            return null;

        try {
            if (cursor.moveToFirst()) {
                int columnIndex = cursor.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME);
                if (columnIndex >= 0)
                    name = cursor.getString(columnIndex);
            }
        } finally {
            cursor.close();
        }

        return name;
    }

    /**
     * A lazily created prompter is bound to the app's current activity, which is not necessarily
     * this one.
     */
    public final ReviewPrompter getEngine() {
        if (engine == null)
            engine = new ReviewPrompter(getApp().getCurrentActivity());

        return engine;
    }

    public abstract boolean isBusy();

    public abstract boolean isAudioBusy();

    public abstract boolean isDiskBusy();

    public final void cancelIdleExitTimer() {
        if (idleExitTimer != null) {
            idleExitTimer.cancel();
            idleExitTimer = null;
        }
    }

    /**
     * Created with 305000 and 1. The tick waits while audio is busy, pauses 3000, waits out disk
     * work, pauses again and checks the disk once more. It finishes only if nothing is busy and
     * the timer was not cancelled meanwhile; an onStart during the waits nulls the timer and stops
     * the exit.
     */
    public final void startIdleExitTimer() {
        if (idleExitTimer != null)
            idleExitTimer.flush();
        else {
            // finishes the activity once audio and disk have been idle
            idleExitTimer = new RepeatingTimer(305000, 1, new TickListener() {
                @Override
                public void onTick() {
                    while (isAudioBusy())
                        ThreadUtils.sleepQuietly(1000);

                    ThreadUtils.sleepQuietly(3000);

                    while (isDiskBusy())
                        ThreadUtils.sleepQuietly(1000);

                    ThreadUtils.sleepQuietly(3000);

                    while (isDiskBusy())
                        ThreadUtils.sleepQuietly(1000);

                    if (!isBusy() && idleExitTimer != null) {
                        idleExitTimer = null;
                        finishDelayed();
                    }
                }
            });
        }
    }

    public final void cancelAutoSaveTimer() {
        if (autoSaveTimer != null) {
            autoSaveTimer.cancel();
            autoSaveTimer = null;
        }
    }

    /**
     * Created with 5000 and 1. The tick waits while audio and then disk are busy, then posts
     * autoSave(false) to the handler. Clearing the field afterwards lets the next onStop build a
     * new timer.
     */
    public final void startAutoSaveTimer() {
        if (autoSaveTimer != null)
            autoSaveTimer.flush();
        else {
            // auto-saves on the UI thread once audio and disk are idle
            autoSaveTimer = new RepeatingTimer(5000, 1, new TickListener() {
                @Override
                public void onTick() {
                    while (isAudioBusy())
                        ThreadUtils.sleepQuietly(1000);

                    while (isDiskBusy())
                        ThreadUtils.sleepQuietly(1000);

                    if (!isBusy() && autoSaveTimer != null) {
                        handler.post(new Runnable() {
                            public void run() {
                                autoSave(false);
                            }
                        });
                        autoSaveTimer = null;
                    }
                }
            });
        }
    }

    /**
     * Stores the current class for restarts and the next class for the please-wait flow; onDestroy
     * reads both. Creates the system UI helper on the handler.
     */
    public void setupWindow(Class currentActivityClass, Class nextActivityClass) {
        screenLock = SystemUiHelper.create(getWindow(), handler);

        this.alternateActivityClass = currentActivityClass;
        this.nextActivityClass = nextActivityClass;

        // keep the screen on
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Starts the review flow with a null argument; runtime failures are ignored.
     */
    public void resetEngine() {
        try {
            getEngine().launchReviewFlow2(null);
        } catch (RuntimeException e) {
            // do nothing
        }
    }
}
