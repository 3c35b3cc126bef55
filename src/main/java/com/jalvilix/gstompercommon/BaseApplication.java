/*
 * Sets up shared process-wide state when the app process starts, and runs a banner and
 * upsell-dialog flow that links to a store page. onCreate registers this object for activity
 * lifecycle callbacks, so the resumed BaseActivity is always reachable through currentActivityRef.
 * It also fills static storage paths and installs a ResourceLoader that maps prefixed paths onto
 * the asset tree. getAppVariant reads the package name, and both buildBannerInfo and
 * buildPromoInfo switch on that value. Banner and upsell display are gated by adsEnabled and
 * AgeSignalsHelper.isEnabled(); the upsell also needs upsellReady, which a timer sets.
 */
package com.jalvilix.gstompercommon;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import com.jalvilix.android.common.view.CustomButton;
import com.jalvilix.android.common.view.DynamicSolidTextView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;

import unnamed.AgeSignalsHelper;
import unnamed.AppTheme;
import unnamed.AudioEngine;
import unnamed.ButtonDrawables;
import unnamed.Callback;
import unnamed.Dialogs;
import unnamed.DimenIds;
import unnamed.DisplayInfo;
import unnamed.ImmersiveDialog;
import unnamed.IntentFactory;
import unnamed.LayoutIds;
import unnamed.PrefsFactory;
import unnamed.RepeatingTimer;
import unnamed.ResourceLoader;
import unnamed.SampleFiles;
import unnamed.ServiceHolder;
import unnamed.StorageUtils;
import unnamed.StringIds;
import unnamed.ThemeColors;
import unnamed.TickListener;
import unnamed.ViewIds;

public abstract class BaseApplication extends Application implements Application.ActivityLifecycleCallbacks {
public static final String RHYTHM_NAME = "G-Stomper Rhythm";
public static final String VA_BEAST_NAME = "G-Stomper VA-Beast Synth";
public static final String STUDIO_NAME = "G-Stomper Studio";
public static final String PRODUCER_NAME = "G-Stomper Producer";

public static final String PREMIUM_KEY_TITLE = "Premium (AD FREE) Key";
public static final String PREMIUM_FUN_TEXT = "For AD FREE Fun!";
public static final String PREMIUM_BUTTON_TEXT = "GET PREMIUM KEY";

public static final String FULL_VERSION_TITLE = "Full Version";
public static final String UNLIMITED_FUN_TEXT = "For UNLIMITED & AD FREE Fun!";
public static final String FULL_VERSION_BUTTON_TEXT = "GET FULL VERSION";
public static final String NO_THANKS_TEXT = "NO THANKS";

/**
 * Per-variant banner content, filled by buildBannerInfo; storeId is appended to the store URL when
 * the banner is clicked.
 */
public static class BannerInfo {
	public Drawable backgroundDrawable;
	public Drawable imageDrawable;
	public String storeId;
}

/**
 * Per-variant upsell dialog content from buildPromoInfo. Every field is set for every variant, so
 * showUpsellDialog can read them without null checks.
 */
public static class PromoInfo {
	public Drawable backgroundDrawable;

	public String title;
	public String subtitle;
	public String bodyText;
	public String detailText;
	public String buttonText;
	public String laterButtonText;
	public String storeId;
}

/**
 * Weak, so a destroyed activity can still be collected; it is replaced on resume and cleared on
 * pause.
 */
public WeakReference currentActivityRef;

public View bannerView = null;
public BannerInfo bannerInfo = null;
public boolean adsEnabled = false;
public RelativeLayout bannerLayout = null;
public boolean upsellReady = false;
public RepeatingTimer upsellTimer = null;

/**
 * Returns null when no BaseActivity has resumed yet, when the last one paused, or when its
 * reference was collected.
 */
public BaseActivity getCurrentActivity() {
	if (currentActivityRef != null) {
		return (BaseActivity) currentActivityRef.get();
	} else {
		return null;
	}
}

@Override
public void onCreate() {
	super.onCreate();

	// Without this registration, onActivityResumed and onActivityPaused never run and
	// getCurrentActivity stays null.
	this.registerActivityLifecycleCallbacks(this);

	Application baseContext = this;
	Resources res = getResources();

	// The result may be null; AppTheme and AudioEngine then get null directories instead of an
	// exception here.
	File ta = StorageUtils.getPrimaryExternalDir(baseContext);

	AppTheme.filesDir = ta;
	AudioEngine.playFile = ta;

	File fh;
	// A missing external directory leaves the temp directory null as well, rather than a relative
	// path built from null.
	if (ta == null) {
		fh = ta;
	} else {
		fh = new File(SampleFiles.joinPath(ta.getAbsolutePath(), res.getString(StringIds.temp_dir)));
	}

	AppTheme.cacheDir = fh;
	AudioEngine.recordFile = fh;

	// A single loader instance is shared by both static fields.
	ServiceHolder.eventBus = AppTheme.colorScheme = new ResourceLoader() {
		public AssetManager assets = BaseApplication.this.getAssets();

		// Rewrites only a leading match. Example: "factorysamples:kick.wav" with prefix
		// "factorysamples:" becomes "assets:factorysamples/kick.wav", a bare "factorysamples:"
		// becomes "assets:factorysamples", and "x/factorysamples:a" is returned unchanged.
		public final String replacePrefix(String path, String prefix, String replacement) {
			if (path.startsWith(prefix)) {
				String suffix = path.substring(prefix.length());
				return suffix.length() > 0 ? replacement + "/" + suffix : replacement;
			}
			return path;
		}

		@Override
		public String resolvePath(String p) {
			// The rules run in sequence, each on the previous output. No later rule can match an
			// already rewritten path, because every replacement begins with "assets:". A path
			// matching no prefix passes through untouched.
			p = replacePrefix(p, "factorysamples:", "assets:factorysamples");
			p = replacePrefix(p, "factorysoundsets:", "assets:factorysoundsets");
			p = replacePrefix(p, "factorysynthpresets:", "assets:synthpresets");
			p = replacePrefix(p, "initsynthpresets:", "assets:synthinitpresets");
			return p;
		}

		@Override
		public String[] listAssets(String path) throws IOException {
			return assets.list(path);
		}

		@Override
		public InputStream openAsset(String name) throws IOException {
			return assets.open(name);
		}
	};
}

/**
 * Any preference failure reads as 0, so callers always get a count.
 */
public int getLaunchCount() {
	try {
		return PrefsFactory.forContext(this).getInt("nrOfAppStarts", 0);
	} catch (Exception ignore) {
		return 0;
	}
}

/**
 * Write failures are dropped silently; the stored count then keeps its old value.
 */
public void setLaunchCount(int n) {
	try {
		PrefsFactory.SharedPrefs.PrefsEditor editor = PrefsFactory.forContext(this).edit();
		editor.putInt("nrOfAppStarts", n);
		editor.apply();
	} catch (Exception ignore) {
	}
}

/**
 * Maps the package name onto variant codes 0, 1 and 3. Any package matching none of the listed ids
 * falls through to 2, which the switch statements below handle in their default branch.
 */
public final int getAppVariant() {
	Resources res = getResources();
	String sid = this.getPackageName();
	if (sid.equals(res.getString(StringIds.product_id_odtn))) {
		return 0;
	} else if (sid.equals(res.getString(StringIds.product_id_vabn)) || sid.equals(res.getString(StringIds.product_id_vabp))) {
		return 1;
	} else if (sid.equals(res.getString(StringIds.product_id_gprd)) || sid.equals(res.getString(StringIds.product_id_gprp))) {
		return 3;
	} else {
		return 2;
	}
}

/**
 * Each variant gets its own background, banner image and store id. Drawables come from
 * ButtonDrawables and are checked for usability later, in createBannerLayout.
 */
public BannerInfo buildBannerInfo() {
	Resources res = getResources();
	BannerInfo bi = new BannerInfo();
	switch (this.getAppVariant()) {
		case 0: // Rhythm
			bi.backgroundDrawable = getFallbackDrumpadsKeyDrawable();
			bi.imageDrawable = ButtonDrawables.loadDrawable("rennab_gsr.jpg");
			bi.storeId = res.getString(StringIds.store_id_rhythm);
			return bi;
		case 1: // Synth
			bi.backgroundDrawable = getFallbackSynthDrawable();
			bi.imageDrawable = ButtonDrawables.loadDrawable("rennab_vab.jpg");
			bi.storeId = res.getString(StringIds.product_id_vabp);
			return bi;
		case 3: // Producer
			bi.backgroundDrawable = getFallbackProducerDrawable();
			bi.imageDrawable = ButtonDrawables.loadDrawable("rennab_gprd.jpg");
			bi.storeId = res.getString(StringIds.product_id_gprp);
			return bi;
		default: // Studio
			bi.backgroundDrawable = getFallbackFadersDrawable();
			bi.imageDrawable = ButtonDrawables.loadDrawable("rennab_gss.jpg");
			bi.storeId = res.getString(StringIds.product_id_gsn);
			return bi;
	}
}

/**
 * The switch sets only the variant-specific texts and store id; the fields shared by every variant
 * are filled after it.
 */
public PromoInfo buildPromoInfo() {
	Resources res = getResources();
	PromoInfo pi = new PromoInfo();
	switch (this.getAppVariant()) {
		case 0: // Rhythm
			pi.backgroundDrawable = getFallbackDrumpadsKeyDrawable();

			pi.title = RHYTHM_NAME;
			pi.subtitle = PREMIUM_KEY_TITLE;
			pi.detailText = PREMIUM_FUN_TEXT;
			pi.buttonText = PREMIUM_BUTTON_TEXT;
			pi.storeId = res.getString(StringIds.store_id_rhythm);
			break;
		case 1: // Synth
			pi.backgroundDrawable = getFallbackSynthDrawable();

			pi.title = VA_BEAST_NAME;
			pi.subtitle = FULL_VERSION_TITLE;
			pi.detailText = UNLIMITED_FUN_TEXT;
			pi.buttonText = FULL_VERSION_BUTTON_TEXT;
			pi.storeId = res.getString(StringIds.product_id_vabp);
			break;
		case 3: // Producer
			pi.backgroundDrawable = getFallbackProducerDrawable();

			pi.title = PRODUCER_NAME;
			pi.subtitle = FULL_VERSION_TITLE;
			pi.detailText = UNLIMITED_FUN_TEXT;
			pi.buttonText = FULL_VERSION_BUTTON_TEXT;
			pi.storeId = res.getString(StringIds.product_id_gprp);
			break;
		default: // Studio
			pi.backgroundDrawable = getFallbackFadersDrawable();

			pi.title = STUDIO_NAME;
			pi.subtitle = FULL_VERSION_TITLE;
			pi.detailText = UNLIMITED_FUN_TEXT;
			pi.buttonText = FULL_VERSION_BUTTON_TEXT;
			pi.storeId = res.getString(StringIds.product_id_gsn);
			break;
	}
	// These two fields are identical for every variant.
	pi.laterButtonText = NO_THANKS_TEXT;
	pi.bodyText = "on " + res.getString(StringIds.available_on);
	return pi;
}

/**
 * Returns an empty string here, so the store URL in openStoreLink is just the market prefix
 * followed by the store id.
 */
public String getInAppSuffix(String medium, String campaign) {
	return "";
}

public void clearBannerView() {
	this.bannerView = null;
}

/**
 * Detaches the shared bannerView from its layout but keeps the view itself. Once its parent is
 * gone, the getParent() check in createBannerLayout lets the same view be attached again.
 */
public void removeBannerView() {
	if (!this.adsEnabled || this.bannerLayout == null) return;

	if (!AgeSignalsHelper.isEnabled()) return;

	try {
		// Dropping the layout reference afterwards makes a repeat call return at the guard above.
		bannerLayout.removeView(bannerView);
	} catch (Exception ignore) {
	}

	try {
		bannerLayout = null;
	} catch (Exception ignore) {
	}
}

/**
 * Builds the banner view and its click handler, then stores both info and view in fields.
 * createBannerLayout reads them from there instead of from a return value.
 */
public void createBanner(final Activity creationActivity) {
	final BannerInfo info = buildBannerInfo();

	Context rootContext = this;
	// Inflated with no parent so it can later be added to the RelativeLayout made in
	// createBannerLayout.
	View bview = LayoutInflater.from(rootContext).inflate(LayoutIds.banner, null);
	bview.setBackground(info.imageDrawable);
	bview.findViewById(ViewIds.BannerBackgroundImage).setBackground(info.backgroundDrawable);

	Resources res = getResources();
	RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int) (res.getDimension(DimenIds.banner_height) + 0.5f),
			(int) (res.getDimension(DimenIds.banner_width) + 0.5f));
	layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
	layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
	bview.setLayoutParams(layoutParams);

	// creationActivity is captured so the store prompt opens over the activity that asked for the
	// banner; "hsban" is the campaign tag passed along.
	bview.setOnClickListener(new OnClickListener() {
		@Override
		public void onClick(View v) {
			// go to store
			BaseApplication.this.openStoreLink(info.storeId, "hsban", creationActivity);
		}
	});

	// Assigned last, so a failure during inflation leaves the earlier banner fields untouched.
	this.bannerInfo = info;
	this.bannerView = bview;
}

/**
 * The store link opens only from the prompt's callback, not right away.
 */
public void openStoreLink(final String storeId, final String campaign, final Activity creationActivity) {
	Dialogs.showRatePrompt(creationActivity, new Callback() {
		@Override
		public void run() {
			try {
				// With the empty suffix above, the URI is the store_url_market string followed
				// directly by storeId.
				Intent goToMarket = IntentFactory.createDataIntent(Intent.ACTION_VIEW,
						Uri.parse(BaseApplication.this.getResources().getString(StringIds.store_url_market) + storeId + BaseApplication.this.getInAppSuffix("inapp", campaign)));
				// The activity is started from the Application context, not an Activity, and
				// Android requires FLAG_ACTIVITY_NEW_TASK in that case.
				goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
				// A RuntimeException here, such as ActivityNotFoundException when nothing handles
				// the URI, is caught and dropped.
				BaseApplication.this.startActivity(goToMarket);
			} catch (RuntimeException e) {
			}
		}
	});
}

/**
 * Only BitmapDrawables are inspected; null and every other Drawable type count as valid.
 */
public boolean isDrawableValid(Drawable d) {
	if (d instanceof BitmapDrawable) {
		BitmapDrawable bd = (BitmapDrawable) d;
		Bitmap bitmap = bd.getBitmap();
		if (bitmap == null) {
			return false;
		}
		if (bitmap.isRecycled()) {
			return false;
		}
	}
	return true;
}

/**
 * degrees is passed straight to addRule as a RelativeLayout rule verb. Returns null whenever ads
 * are off, the banner is already attached, a drawable is unusable, or any RuntimeException occurs.
 */
public RelativeLayout createBannerLayout(int degrees, final Activity creationActivity) {
	if (!this.adsEnabled || !AgeSignalsHelper.isEnabled()) return null;

	try {
		// The banner is built lazily on first use and then reused on later calls.
		if (bannerView == null) {
			this.createBanner(creationActivity);
		}
		// A view that still has a parent cannot be added to a second layout.
		if (bannerView == null || bannerView.getParent() != null) {
			return null;
		}
		boolean validImage = false;
		boolean validBackground = false;
		BannerInfo info = bannerInfo;
		if (info != null) {
			validImage = isDrawableValid(info.imageDrawable);
		}
		if (info != null) {
			validBackground = isDrawableValid(info.backgroundDrawable);
		}
		// A rebuild happens only when both drawables are bad. Example: a recycled image with a
		// good background gives validImage false and validBackground true, so there is no rebuild,
		// and the check below returns null.
		if (!validImage && !validBackground) {
			this.bannerView = null;
			this.bannerInfo = null;
			this.createBanner(creationActivity);
			if (bannerView == null || bannerView.getParent() != null) {
				return null;
			}
			info = bannerInfo;
			validImage = bannerInfo != null ? isDrawableValid(info.imageDrawable) : false;
			validBackground = bannerInfo != null ? isDrawableValid(info.backgroundDrawable) : false;
		}
		// Both drawables must be usable for the banner to be shown.
		if (validImage && validBackground) {
			RelativeLayout alayout = new RelativeLayout(this);

			LayoutParams layoutParams = new LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			alayout.setLayoutParams(layoutParams);

			View av = bannerView;

			Resources res = this.getResources();

			layoutParams = new LayoutParams((int) (res.getDimension(DimenIds.banner_height) + 0.5f), (int) (res
					.getDimension(DimenIds.banner_width) + 0.5f));

			// The banner is placed against the top edge, horizontally at whatever rule the caller
			// passed in.
			layoutParams.addRule(degrees);
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);

			av.setLayoutParams(layoutParams);

			alayout.addView(av);

			this.bannerLayout = alayout;

			return alayout;
		} else {
			return null;
		}
	} catch (RuntimeException ignore) {
	}
	return null;
}

/** Same check as isDrawableValid, for the promo icons. */
public boolean isIconAvailable(Drawable d) {
	return isDrawableValid(d);
}

/** The promo images of the other apps (their store banners), for the exit dialog. */
public Drawable getProducerIcon() {
	return ButtonDrawables.loadDrawable("rennab_gprd.jpg");
}

public Drawable getStudioIcon() {
	return ButtonDrawables.loadDrawable("rennab_gss.jpg");
}

public Drawable getRhythmIcon() {
	return ButtonDrawables.loadDrawable("rennab_gsr.jpg");
}

public Drawable getFallbackSynthDrawable() {
	return ButtonDrawables.loadDrawable("fallback_synth.png");
}

public Drawable getFallbackProducerDrawable() {
	return ButtonDrawables.loadDrawable("fallback_producer.png");
}

public Drawable getFallbackProducerDemoDrawable() {
	return ButtonDrawables.loadDrawable("fallback_producer_demo.png");
}

public Drawable getFallbackDrumpadsDrawable() {
	return ButtonDrawables.loadDrawable("fallback_drumpads.png");
}

public Drawable getFallbackDrumpadsKeyDrawable() {
	return ButtonDrawables.loadDrawable("fallback_drumpadskey.png");
}

public Drawable getFallbackFadersDrawable() {
	return ButtonDrawables.loadDrawable("fallback_faders.png");
}

public Drawable getFallbackFadersDemoDrawable() {
	return ButtonDrawables.loadDrawable("fallback_faders_demo.png");
}

/**
 * Cancels any earlier timer so only one can set upsellReady. upsellReady stays false until the new
 * timer ticks with the value 90000.
 */
public void startUpsellTimer() {
	upsellReady = false;
	if (this.upsellTimer != null) {
		this.upsellTimer.cancel();
		upsellTimer = null;
	}
	// The tick sets upsellReady and drops the timer reference, so stopUpsellTimer afterwards has
	// nothing to cancel.
	this.upsellTimer = new RepeatingTimer(90000, new TickListener() {
		@Override
		public void onTick() {
			upsellReady = true;
			upsellTimer = null;
		}
	});
}

/**
 * Clears upsellReady, so showUpsellDialog does nothing until startUpsellTimer runs and ticks
 * again.
 */
public void stopUpsellTimer() {
	upsellReady = false;
	if (this.upsellTimer != null) {
		this.upsellTimer.cancel();
		upsellTimer = null;
	}
}

public void restartUpsellTimer() {
	// Uses the same gates as showUpsellDialog, so no timer runs while the dialog could not be
	// shown anyway.
	if (!this.adsEnabled || !AgeSignalsHelper.isEnabled()) return;

	startUpsellTimer();
}

/**
 * Called on every page change. The upsell shows from here, under showUpsellDialog's own checks.
 */
public void onPageShown(Activity activity) {
	showUpsellDialog(activity);
}

/**
 * The upsell cannot show straight away; the first opportunity comes after the timer's first tick.
 */
public void enableAds() {
	this.adsEnabled = true;
	startUpsellTimer();
}

public void showUpsellDialog(final Activity creationActivity) {
	// All three conditions must hold: ads enabled, AgeSignalsHelper enabled, and the timer already
	// fired.
	if (!this.adsEnabled || !AgeSignalsHelper.isEnabled() || !upsellReady) return;

	try {
		final PromoInfo info = buildPromoInfo();
		// An unusable background turns ads off for good, since only enableAds sets adsEnabled
		// again.
		if (info == null || !isDrawableValid(info.backgroundDrawable)) {
			adsEnabled = false;
			stopUpsellTimer();
			return;
		}

		Context rootContext = this;
		View view = LayoutInflater.from(rootContext).inflate(LayoutIds.upsell, null);

		int topBottom = 0;
		// Letterboxes the dialog to a target size on one axis. Example with AppTheme.ready, a
		// short side of 1080 and a long side of 1920: goal 675, actual 1920, and topBottom = (1245
		// / 2 + 0.5) cast to int = 623 px of black padding on each end. When not ready, goal 1200
		// and actual 1080 give a negative value, so no padding is added.
		float goalSize = AppTheme.ready ? DisplayInfo.shortSidePx / 1.6f : DisplayInfo.longSidePx / 1.6f;
		float actualSize = AppTheme.ready ? DisplayInfo.longSidePx : DisplayInfo.shortSidePx;
		topBottom = (int) (((actualSize - goalSize) / 2) + 0.5f);
		if (topBottom > 0) {
			view.setPadding(0, topBottom, 0, topBottom);
			view.setBackgroundColor(0xFF000000);
		}

		View viewWindowBackground = view.findViewById(ViewIds.BannerBackgroundImage);
		View viewContentBackground = view.findViewById(ViewIds.UpsellOuterLayout);
		View view2 = view.findViewById(ViewIds.BottomLayout);
		// Made clickable so that taps on the bottom area reach the store listener attached below.
		view2.setClickable(true);
		viewContentBackground.setBackground(ButtonDrawables.loadDrawable("rinit_bg.jpg", true));
		viewWindowBackground.setBackground(info.backgroundDrawable);

		((DynamicSolidTextView) (view.findViewById(ViewIds.TitleText))).setText(info.title);
		((DynamicSolidTextView) (view.findViewById(ViewIds.SubTitleText))).setText(info.subtitle);
		((DynamicSolidTextView) (view.findViewById(ViewIds.BountyText))).setText(info.bodyText);
		((DynamicSolidTextView) (view.findViewById(ViewIds.TestFlightText))).setText(info.detailText);

		CustomButton buttonStore = (CustomButton) (view.findViewById(ViewIds.Upsell_Button_OK));
		buttonStore.i(-1, -1, -1);
		buttonStore.setBackgroundColor(0xFF000000);
		buttonStore.setText(info.buttonText);

		OnClickListener storeButtonOnClickListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				BaseApplication.this.openStoreLink(info.storeId, "hsint", creationActivity);
			}
		};

		// Three separate areas open the same store link, tagged with the campaign "hsint".
		buttonStore.setOnClickListener(storeButtonOnClickListener);
		viewWindowBackground.setOnClickListener(storeButtonOnClickListener);
		view2.setOnClickListener(storeButtonOnClickListener);

		CustomButton buttonNotNow = (CustomButton) (view.findViewById(ViewIds.Upsell_Button_Later));
		buttonNotNow.i(-1, -1, -1);
		buttonNotNow.setBackgroundColor(0xFF606060);
		buttonNotNow.setText(info.laterButtonText);

		CustomButton closeButton = (CustomButton) (view.findViewById(ViewIds.ScanButton_ChooseFile));
		// The second argument to loadDrawable is passed through as given; the white filter then
		// tints the close icon.
		Drawable closeButtonDrawable = ButtonDrawables.loadDrawable("rbutton_synthland_tclose.png", true);
		closeButtonDrawable.setColorFilter(ThemeColors.whiteFilter);
		closeButton.setBackground(closeButtonDrawable);

		final ImmersiveDialog dialog = new ImmersiveDialog(creationActivity);
		OnClickListener closeButtonOnClickListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		};
		closeButton.setOnClickListener(closeButtonOnClickListener);
		buttonNotNow.setOnClickListener(closeButtonOnClickListener);

		// the close buttons only become usable after a short delay
		closeButton.setEnabled(false);
		// Re-enabled 1200 ms later, posted on buttonNotNow's own queue.
		buttonNotNow.setEnabled(false);
		buttonNotNow.postDelayed(new Runnable() {
			@Override
			public void run() {
				closeButton.setEnabled(true);
				buttonNotNow.setEnabled(true);
			}
		}, 1200);

		dialog.setContentView(view);
		// Every dismissal restarts the timer, so the next upsell needs another full tick.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				BaseApplication.this.startUpsellTimer();
			}
		});
		// With back cancelling disabled, only the close and later buttons dismiss the dialog; both
		// start disabled.
		dialog.setCancelable(false);

		try {
			dialog.show();
		} catch (RuntimeException e) {
			// The first failure sets the static flag and retries once through recursion. A failure
			// while the flag is already set is rethrown to the outer catch and dropped, which
			// bounds the retry to a single attempt.
			if (ImmersiveDialog.immersiveDisabled) {
				throw e;
			}
			ImmersiveDialog.immersiveDisabled = true;
			try {
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
			} catch (Exception ig2) {
			}
			showUpsellDialog(creationActivity);
			return;
		}

		// Clears upsellReady right after a successful show, so later page changes do not open a
		// second dialog on top of this one.
		startUpsellTimer();
	} catch (RuntimeException e) {
	}
}

@Override
public void onActivityPaused(Activity activity) {
	if (activity instanceof BaseActivity) {
		// Clears the reference only when it still points at this activity, so a reference to a
		// different, newer activity is not lost.
		if (currentActivityRef != null && currentActivityRef.get() == activity) {
			currentActivityRef.clear();
		}
	}
}

/**
 * Only BaseActivity instances are tracked, because getCurrentActivity casts to that type.
 */
@Override
public void onActivityResumed(Activity activity) {
	if (activity instanceof BaseActivity) {
		currentActivityRef = new WeakReference((BaseActivity) activity);
	}
}

@Override
public void onActivityCreated(Activity arg0, Bundle arg1) {
}

@Override
public void onActivityDestroyed(Activity arg0) {
}

@Override
public void onActivitySaveInstanceState(Activity arg0, Bundle arg1) {
}

@Override
public void onActivityStarted(Activity arg0) {
}

@Override
public void onActivityStopped(Activity arg0) {
}
}
