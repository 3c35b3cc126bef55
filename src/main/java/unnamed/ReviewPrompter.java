package unnamed;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewException;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.jalvilix.android.common.activity.AbsActivity;

/**
 * Counts "happy moments" in SharedPreferences and asks Play in-app review for a prompt once enough
 * have piled up and enough time has passed. reviewInfo, pendingTimer, cachedHappyMoments and
 * promptSkipCounter are static, so every instance shares them.
 */
@SuppressWarnings("WeakerAccess")
public class ReviewPrompter {
    //================================
    // Constants
    //================================
    public static final long shortIntervalMs = 1000 * 60 * 60 * 24 * 14L; // 14 days
    /**
     * The leading 1000L makes the whole product a long. 1000 * 60 * 60 * 24 * 90 = 7,776,000,000
     * ms, which is beyond the int range.
     */
    public static final long longIntervalMs = 1000L * 60 * 60 * 24 * 30 * 3; // 30 * 3 days (3 months)
    /**
     * Delay handed to the RepeatingTimer whose tick throws away a prefetched reviewInfo.
     */
    public static final int cacheTimeoutMs = 300000; // 5 minutes (in milliseconds)
    //================================
    // References
    //================================
    public Activity activity;
    public ReviewManager reviewManager;
    @Nullable public static RepeatingTimer pendingTimer;
    //================================
    // Values
    //================================
    public static ReviewInfo reviewInfo = null;
    // Caches the number of created happy moments, so I don't have to load from and save to preferences on every happy moment
    public static int cachedHappyMoments = -1;
    /**
     * Only shouldPromptNow changes this, and only while the stored count is at 25 or more.
     */
    public static int promptSkipCounter;

    public ReviewPrompter(AbsActivity activity) {
        super();
        this.activity = activity;
    }

    /**
     * Called after a successful requestReviewFlow, so every fetched reviewInfo starts its expiry
     * timer.
     */
    public static void onReviewInfoReady() {
        prefetchReviewInfo();
    }

    @Nullable public static Activity getActivity(ReviewPrompter prompter) {
        return prompter.activity;
    }

    public static ReviewManager getReviewManager(ReviewPrompter prompter) {
        // Ensure initialized
        return prompter.getOrCreateReviewManager();
    }

    public static boolean hasPendingHappyMoments() {
        return cachedHappyMoments > 0;
    }

    /**
     * If a timer is already running it is flushed rather than replaced. Otherwise a new timer is
     * started whose tick clears reviewInfo.
     */
    public static void prefetchReviewInfo() {
        if (pendingTimer != null) {
            pendingTimer.flush();
        } else {
            pendingTimer = new RepeatingTimer(cacheTimeoutMs, 1, new TickListener() {
                @Override
                public void tick() {
                    // After cancelPrefetch has nulled pendingTimer, a late tick returns here and
                    // leaves reviewInfo alone.
                    if (pendingTimer == null) {
                        return;
                    }
                    reviewInfo = null;
                    pendingTimer = null;
                }
            });
        }
    }

    public static void cancelPrefetch() {
        if (pendingTimer != null) {
            pendingTimer.cancel();
            pendingTimer = null;
        }
    }

    public static void resetCachedHappyMoments() {
        cachedHappyMoments = -1;
    }

    /**
     * First-use setup runs before the count is computed, so the first-use timestamp is written
     * before any review check reads it.
     */
    public void recordHappyMomentWithLaunch(int nr) {
        if (isUnavailable()) return;

        // Intercept first run behavior
        initializeFirstUse();

        // Only the cache changes here. The value reaches preferences through
        // persistCachedHappyMoments.
        cachedHappyMoments = computeHappyMomentCount(nr);

        // If an eligible prompt occurs, it will prefetch and auto-launch the review
        requestReviewInfo(true);
    }

    public void recordHappyMoment(int nr) {
        if (isUnavailable()) return;

        // Intercept first run behavior
        initializeFirstUse();

        cachedHappyMoments = computeHappyMomentCount(nr);

        // If an eligible prompt occurs, it will only prefetch the review
        requestReviewInfo(false);
    }

    /**
     * Stores the new count right away and requests no review.
     */
    public void recordHappyMomentAndSave(int nr) {
        if (isUnavailable()) return;

        // Intercept first run behavior
        initializeFirstUse();

        cachedHappyMoments = computeHappyMomentCount(nr);

        // Save cached happy moments and reset cache
        persistCachedHappyMoments();
    }

    /**
     * Computes the happy moment count and caps it at a maximum of 25.
     *
     * @param nr number of new happy moments to add
     * @return the new cached count for later save
     */
    public final int computeHappyMomentCount(int nr) {
        // The sum starts from a positive cache, else the stored value. Example: 23 + 4 gives 27,
        // which is capped to 25. A negative nr is not clamped.
        int n = loadHappyMoments(true) + nr;
        if (n > 25) {
            n = 25;
        }
        return n;
    }

    /**
     * Initializes the SharedPreferences storage on first use.
     * Ensures first-time users don’t get prompted too quickly.
     */
    public final void initializeFirstUse() {
        long lastPromptTimestamp = loadLastPromptTimestamp();
        int happyMomentCount = loadHappyMoments(true);
        // Both values read 0 until the first save, and stay 0 while the preferences cannot be
        // read.
        int promptCount = loadPromptCount();

        // If both values are 0, this is likely a first-time use scenario,
        // so let's initialize them
        if (promptCount == 0 && lastPromptTimestamp == 0) {
            // Set the timestamp to 'now', so we don't prompt immediately
            saveLastPromptTimestamp(System.currentTimeMillis());
            // No happy moments yet
            saveHappyMoments(0);
            // No prompts yet
            savePromptCount(0);
        }
    }

    /**
     * Only a positive cache is written. The cache then goes back to -1, so later loads read
     * preferences again.
     */
    public void persistCachedHappyMoments() {
        if (hasPendingHappyMoments()) {
            saveHappyMoments(cachedHappyMoments);
            resetCachedHappyMoments();
        }
    }

    /**
     * Returns 0 when the activity is unavailable or the read throws. With alsoLookAtCache set, a
     * positive cache wins over the stored value.
     */
    public int loadHappyMoments(boolean alsoLookAtCache) {
        int count = 0;
        if (isUnavailable()) return count;
        try {
            if (alsoLookAtCache && hasPendingHappyMoments()) {
                count = cachedHappyMoments;
            } else {
                PrefsFactory.SharedPrefs prefs = PrefsFactory.forContext(activity);
                count = prefs.getInt("nrOfHappyMoments", 0);
            }
        } catch (Exception ex) {
            // Ignore
        }
        return count;
    }

    public long loadLastPromptTimestamp() {
        long value = 0;
        if (isUnavailable()) return value;
        try {
            PrefsFactory.SharedPrefs prefs = PrefsFactory.forContext(activity);
            value = prefs.getLong("lastReviewPromptTimestamp", 0);
        } catch (Exception ex) {
            // Ignore
        }
        return value;
    }

    public int loadPromptCount() {
        int value = 0;
        if (isUnavailable()) return value;
        try {
            PrefsFactory.SharedPrefs prefs = PrefsFactory.forContext(activity);
            value = prefs.getInt("nrOfReviewPrompts", 0);
        } catch (Exception ex) {
            // Ignore
        }
        return value;
    }

    /**
     * Every storage and review call bails out on this. After release() the activity is null, so
     * they all do nothing.
     */
    public boolean isUnavailable() {
        return (activity == null || activity.isFinishing() || activity.isDestroyed());
    }

    /**
     * Returns true if it's time to prompt the user for a review.
     * <p>
     * Prompting can start if:
     * <p>
     * a. 2 weeks since first use, and at least 15 happy moments
     * b. 3 months since last prompt and at least 15 happy moments
     */
    public final boolean isReviewDue() {
        long lastPrompt = loadLastPromptTimestamp();
        int happyMoments = loadHappyMoments(true);
        int promptCount = loadPromptCount();
        // The first prompt waits 14 days from the first-use timestamp, later prompts 90 days from
        // the last one. Both need at least 15 happy moments, and the interval must be strictly
        // exceeded.
        long intervalMs = (promptCount == 0) ? shortIntervalMs : longIntervalMs;
        return (System.currentTimeMillis() - lastPrompt) > intervalMs && happyMoments >= 15;
    }

    /**
     * Determines if the review prompt should be shown now.
     * Once the saved happy moments reached the maximum of 25, every third call returns true.
     *
     * @return true if the prompt should be shown, false otherwise.
     */
    public boolean shouldPromptNow() {
        // Reads only the stored count, so cached moments are not counted. With the count at 25 or
        // more, every third call returns true and resets the counter.
        if (loadHappyMoments(false) >= 25) {
            promptSkipCounter++;
            if (promptSkipCounter >= 3) {
                promptSkipCounter = 0;
                return true;
            }
        }
        return false;
    }

    /**
     * After this call isUnavailable() is true, so the instance stops doing anything.
     */
    public void release() {
        activity = null;
        reviewManager = null;
    }

    public final ReviewManager getOrCreateReviewManager(){
        if (reviewManager == null) {
            // Created lazily against whatever activity is set at that moment.
            reviewManager = ReviewManagerFactory.create(activity);
        }
        return reviewManager;
    }

    /**
     * Attempts to trigger the review dialog.
     */
    public void launchReviewFlow2(@Nullable Callback callback) {
        if (isUnavailable()) return;
        // Save cached happy moments if there are any
        persistCachedHappyMoments();
        if (reviewInfo != null && isReviewDue()) {
            // Stops the expiry timer so it cannot clear reviewInfo while the flow is launching.
            cancelPrefetch();
            try {
                // Any RuntimeException, here or inside the Runnable, is swallowed, and no prompt
                // is recorded.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            ReviewManager rm = getReviewManager(ReviewPrompter.this);
                            Activity current = getActivity(ReviewPrompter.this);
                            rm.launchReviewFlow(current, reviewInfo)
                                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                                        @Override
                                        public void onComplete(@NonNull Task<Void> task) {
                                            // Update tracking data
                                            saveHappyMoments(0);
                                            // Runs on any completion, successful or not. Zero
                                            // happy moments, a fresh timestamp and a count of 1 or
                                            // more switch the next check to longIntervalMs. The
                                            // saves do nothing if the activity has gone by then.
                                            saveLastPromptTimestamp(System.currentTimeMillis());
                                            savePromptCount(loadPromptCount() + 1);

                                            if (callback != null) {
                                                callback.onDone();
                                            }

                                            // Clean up reviewInfo for next time
                                            reviewInfo = null;
                                            reviewManager = null;
                                        }
                                    });
                        } catch (RuntimeException ex) {
                            // Ignore
                        }
                    }
                });
            } catch (RuntimeException ex) {
                // Ignore
            }
        }
    }

    /**
     * Requests the ReviewInfo - prefetch for later use.
     *
     * @param launchAfter if true launches the review after a successful prefetch
     */
    public final void requestReviewInfo(boolean launchAfter) {
        if (isUnavailable()) return;
        // Fetches only when none is cached and a review is due. If nothing is fetched and
        // launchAfter is set, the cache is still saved.
        if (reviewInfo == null && isReviewDue()) {
            try {
                getOrCreateReviewManager()
                        .requestReviewFlow()
                        .addOnCompleteListener(new OnCompleteListener<ReviewInfo>() {
                            @Override
                            public void onComplete(@NonNull Task<ReviewInfo> task) {
                                if (task.isSuccessful()) {
                                    reviewInfo = task.getResult();
                                    onReviewInfoReady();
                                    // launch right away if requested
                                    if (launchAfter) {
                                        // launchReviewFlow2 checks isReviewDue again before it
                                        // shows anything.
                                        launchReviewFlow2(null);
                                    }
                                } else {
                                    // Failed to get the ReviewInfo, read the error code
                                    try {
                                        ((ReviewException) task.getException()).getErrorCode();
                                    } catch (RuntimeException ex) {
                                        // Ignore
                                    }
                                }
                            }
                        });
            } catch (RuntimeException ex) {
                // Ignore
            }
        } else if (launchAfter) {
            // Still persist cached happy moments
            persistCachedHappyMoments();
        }
    }

    /**
     * These keys must match the ones the load methods read. apply() writes in the background, and
     * failures are swallowed.
     */
    public void saveHappyMoments(int count) {
        if (isUnavailable()) return;
        try {
            PrefsFactory.SharedPrefs prefs = PrefsFactory.forContext(activity);
            PrefsFactory.SharedPrefs.PrefsEditor edit = prefs.edit();
            edit.putInt("nrOfHappyMoments", count);
            edit.apply();
        } catch (Exception ex) {
            // Ignore
        }
    }

    public void saveLastPromptTimestamp(long timestamp) {
        if (isUnavailable()) return;
        try {
            PrefsFactory.SharedPrefs prefs = PrefsFactory.forContext(activity);
            PrefsFactory.SharedPrefs.PrefsEditor edit = prefs.edit();
            edit.putLong("lastReviewPromptTimestamp", timestamp);
            edit.apply();
        } catch (Exception ex) {
            // Ignore
        }
    }

    public void savePromptCount(int count) {
        if (isUnavailable()) return;
        try {
            PrefsFactory.SharedPrefs prefs = PrefsFactory.forContext(activity);
            PrefsFactory.SharedPrefs.PrefsEditor edit = prefs.edit();
            edit.putInt("nrOfReviewPrompts", count);
            edit.apply();
        } catch (Exception ex) {
            // Ignore
        }
    }
}
