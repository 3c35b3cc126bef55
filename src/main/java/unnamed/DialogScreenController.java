/*
 * Provides an abstract screen base that styles the app's custom controls and builds, shows and
 * saves its settings dialogs. Static helpers pick themed nine-patch drawables from DrawableFactory
 * and apply them with margins built from the shared spacing constants. Instance methods do the
 * same for seek bars, meters, wheels and XY pads, using the screen's container and typeface. The
 * three panel builders inflate small layouts whose listeners write each change both to a static
 * AppLimits field and to shared preferences. sendErrorMessage, sendInfoMessage and
 * sendRefreshMessage post to messageHandler, which shows the matching dialog while the controller
 * is still reachable. release() dismisses the progress overlay and clears activity2, and the
 * engine helpers catch the NullPointerException that follows.
 */
package unnamed;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jalvilix.android.common.seekbar.HorizontalProgressBar;
import com.jalvilix.android.common.seekbar.HorizontalSeekBar;
import com.jalvilix.android.common.seekbar.VerticalProgressBar;
import com.jalvilix.android.common.seekbar.VerticalSeekBar;
import com.jalvilix.android.common.seekbar.VerticalWheel;
import com.jalvilix.android.common.view.CustomButton;
import com.jalvilix.android.common.view.CustomLinearLayout;
import com.jalvilix.android.common.view.CustomPaddingButton;
import com.jalvilix.android.common.view.CustomPaddingToggleButton;
import com.jalvilix.android.common.view.CustomToggleButton;
import com.jalvilix.android.common.view.DynamicSolidTextView;
import com.jalvilix.android.common.view.DynamicSolidTwWithToolTip;
import com.jalvilix.android.common.view.DynamicTextView;
import com.jalvilix.android.common.view.VerticalDynamicSolidTwWithToolTip;
import com.jalvilix.android.common.xypad.XyPad;
import com.jalvilix.gstompercommon.BaseActivity;

import java.lang.ref.WeakReference;

import unnamed.PrefsFactory.SharedPrefs;
import unnamed.PrefsFactory.SharedPrefs.PrefsEditor;

public abstract class DialogScreenController extends BaseScreen {
	/**
	 * Spacing constants in design units converted by scaleToDesign. Static fields initialize in
	 * textual order, so baseMargin and gapSpacing must stay declared above the values built from
	 * them. largeSpacing is baseMargin plus gapSpacing, innerSpacing is their difference, and
	 * innerSmallSpacing is smallMargin minus gapSpacing.
	 */
	public static final float baseMargin = scaleToDesign(6.5f);
	public static final float smallMargin = baseMargin - scaleToDesign(2.0f);
	public static final float gapSpacing = scaleToDesign(3.25f);
	public static final float tinyPadding = scaleToDesign(3.0f);
	public static final float mediumPadding = scaleToDesign(4.0f);
	public static final float largeSpacing = baseMargin + gapSpacing;
	public static final float innerSpacing = baseMargin - gapSpacing;
	public static final float innerSmallSpacing = smallMargin - gapSpacing;
	public static final float edgeInset = scaleToDesign(3.0f);
	public static final float edgeInsetLarge = scaleToDesign(4.0f);
	public static final float hairline = scaleToDesign(1.0f);
	
	public static boolean pendingUpdate;
	public static boolean pendingRefresh;
	/**
	 * Static, so all instances share one slot. clearDialogReference empties it only while it still
	 * holds the dialog passed in.
	 */
	public static Dialog activeDialog;
	/**
	 * Shared step counter for advanceCycle. Starting from the default 0, advanceCycle leaves it
	 * between 0 and 3 after every call.
	 */
	public static int clickCounter;
	/**
	 * Set once by the static initializer below; nothing here changes it afterwards.
	 */
	public static int sectionCount;
	/**
	 * Kept as the concrete BaseActivity so engine, refresh-timer and application calls can be made
	 * on it. release() sets it to null, and the engine helpers catch the NullPointerException that
	 * then follows.
	 */
	public BaseActivity activity2;
	/**
	 * Set by createProgressOverlay. releaseProgressOverlay dismisses it but does not clear it.
	 */
	public ProgressDialogHelper progressOverlay;
	/**
	 * When non-null, it receives every onFlagChanged call; while null, flag changes are ignored.
	 */
	public RequestResultListener changeListener = null;
	/**
	 * Built per instance. The handler reaches this controller only through a WeakReference, so a
	 * queued message does not keep the screen reachable, and messages that arrive after it is
	 * collected are dropped.
	 */
	public final Handler messageHandler = new UiMessageHandler(this);

	static {
		// Runs once when the class is initialized, after the spacing constants above. Tier 3 and
		// tier 2 devices get 5 sections on a wide layout and 3 otherwise. Any other device gets 5
		// regardless of width, so only a narrow tier 2 or tier 3 layout yields 3.
		if (AudioDeviceState.isTier3()) {
			sectionCount = AudioDeviceState.isWideLayout() ? 5 : 3;
		} else if (AudioDeviceState.isTier2()) {
			sectionCount = AudioDeviceState.isWideLayout() ? 5 : 3;
		} else {
			sectionCount = 5;
		}
	}

	public DialogScreenController(final BaseActivity activity, final Integer layoutId) {
		// super runs first, so BaseScreen's own setup sees the activity before activity2 is stored
		// here.
		super(activity, layoutId);
		this.activity2 = activity;
	}

	/**
	 * Runs before the screen registers any of its views for touch handling.
	 */
	public void initLayout() {
		// Creates the touch helper lazily. Calling initLayout again keeps the existing Events
		// instance instead of replacing it.
		if (touchHelper == null) {
			touchHelper = new Events();
		}
	}

	/**
	 * A control that acts as soon as the finger goes down.
	 */
	public View findControl(final int id) {
		// Delegates entirely to findViewForTouchOn and returns whatever that lookup yields for id.
		return findViewForTouchOn(id);
	}

	/**
	 * These three constant factors feed the skin padding setters in styleHorizontalBar,
	 * styleVerticalSeekBar and styleHorizontalSeekBar, so changing one restyles every bar built
	 * through them.
	 */
	public static float getLongSidePadding() {
		return 0.0F;
	}

	public static float getShortSidePadding() {
		return 0.053846154F;
	}

	/**
	 * Also passed as the horizontal padding factor of horizontal seek bars, so both orientations
	 * share this value.
	 */
	public static float getVerticalPadding() {
		return 0.32307693F;
	}

	// Returns true on every fourth call and starts counting again
	public static boolean advanceCycle() {
		// Trace from zero: calls one to three raise the counter to 1, 2 and 3 and return false.
		// The fourth call raises it to 4, resets it to 0 and returns true. The counter is static,
		// so calls from every instance advance the same cycle.
		clickCounter = clickCounter + 1;

		if (clickCounter >= 4) {
			clickCounter = 0;
			return true;
		}

		return false;
	}

	/**
	 * Always asks for the scaled frame with flag true, whatever the theme. applyFrameWithPadding
	 * instead passes the negated darkTheme flag.
	 */
	public static void applyFrameBackground(final View view) {
		view.setBackground(DrawableFactory.getScaledDrawable(
			"ctrl_frame.9.png", true
		));
	}

	/**
	 * These five formatters pass the int straight to MidiNameFormatter and return its string
	 * unchanged. hexOf also passes 16 as the second argument.
	 */
	public static String formatOf(final int layout) {
		return MidiNameFormatter.bankLetter(layout);
	}

	public static String hexOf(final int layout) {
		return MidiNameFormatter.patternName(layout, 16);
	}

	public static String labelOf(final int layout) {
		return MidiNameFormatter.trackName(layout);
	}

	public static String shortLabelOf(final int layout) {
		return MidiNameFormatter.twoDigitNumber(layout);
	}

	public static String suffixLabelOf(final int layout) {
		return MidiNameFormatter.virtualTrackName(layout);
	}

	/**
	 * Same as setupCustomButton with optimized false: the button is not made long-clickable and
	 * gets the plain on/off toggle background.
	 */
	public static CustomButton findCustomButton(final View view, final int id) {
		return setupCustomButton(view, id, false);
	}

	public static CustomButton prepareCustomButton(final View view, final int id) {
		// The cast throws ClassCastException if id names another view type, and the next line
		// throws NullPointerException if id is absent from view.
		final CustomButton button = (CustomButton)view.findViewById(id);
		// Gravity 19 is Gravity.LEFT (3) combined with Gravity.CENTER_VERTICAL (16): the text sits
		// at the left, centered vertically.
		button.setGravity(19);
		button.setUseDefaultPaddingX(true);
		button.setBackground(BackgroundFactory.createBackground(
			DrawableFactory.getDrawable("rbutton_disabled.9.png"), null
		));
		// The button looks disabled, using one fixed disabled drawable instead of a toggle pair,
		// and clicks are turned off. applyDefaultStyle still runs last, as in the other button
		// setups.
		button.setEnabled(false);
		button.applyDefaultStyle();
		return button;
	}

	public static CustomToggleButton prepareToggleButton(final View view, final int id) {
		// Same disabled setup as prepareCustomButton, for a toggle button.
		final CustomToggleButton button = (CustomToggleButton)view.findViewById(id);
		button.setGravity(19);
		button.setUseDefaultPaddingX(true);
		button.setBackground(BackgroundFactory.createBackground(
			DrawableFactory.getDrawable("rbutton_disabled.9.png"), null
		));
		button.setEnabled(false);
		button.applyDefaultStyle();
		return button;
	}

	public static CustomButton setupCustomButton(
			final View view, final int id, final boolean optimized) {
		final CustomButton button = (CustomButton)view.findViewById(id);
		button.setGravity(19);
		button.setUseDefaultPaddingX(true);

		// optimized selects the _lc drawable pair and turns on long clicks. The false branch
		// leaves long-clickability as the layout defined it.
		if (optimized) {
			button.setLongClickable(true);
			button.setBackground(BackgroundFactory.createBackground(
				DrawableFactory.getToggleDrawable("rbutton_on_lc.9.png", "rbutton_off_lc.9.png", false), null
			));
		} else {
			button.setBackground(BackgroundFactory.createBackground(
				DrawableFactory.getToggleDrawable("rbutton_on.9.png", "rbutton_off.9.png", false), null
			));
		}

		button.applyDefaultStyle();
		return button;
	}

	public static void updateRadioButton(
			final CustomButton button, final boolean selected, final CharSequence text) {
		// Rebuilds the background from one fixed drawable instead of a toggle pair, so its look
		// follows selected rather than the button's pressed or checked state. setVirtualOn then
		// records the same state on the button.
		button.setBackground(BackgroundFactory.createBackground(
			DrawableFactory.getDrawable(
				selected ? "rbutton_on.9.png" : "rbutton_off.9.png"
			), 
			null
		));
		button.setVirtualOn(selected);
		button.setText(text);
	}

	public static CustomToggleButton findToggleButton(
			final View view, final int id) {
		// Passes null as the drawable, so the button gets the toggle background with no icon
		// layered on it.
		return setupToggleButton(view, id, null);
	}

	/**
	 * createBackground layers drawable over the toggle pair; null gives the background without an
	 * icon. Unlike setupCustomButton, the toggle pair is requested with true as the third
	 * argument.
	 */
	public static CustomToggleButton setupToggleButton(
			final View view, final int id, final Drawable drawable) {
		final CustomToggleButton button = (CustomToggleButton)view.findViewById(id);
		button.setGravity(19);
		button.setUseDefaultPaddingX(true);
		button.setBackground(BackgroundFactory.createBackground(
			DrawableFactory.getToggleDrawable("rbutton_on.9.png", "rbutton_off.9.png", true), 
			drawable
		));
		button.applyDefaultStyle();
		return button;
	}

	/**
	 * Picks a label-box drawable by position: 0 gives the bottom piece, 1 the middle piece, and
	 * any other value (negatives included) the left piece. Dark theme uses the plain names with
	 * flag false; light theme uses the off names with flag true. Example: trackIndex 2 in light
	 * theme gives track_labelbox_off_left with true.
	 */
	public static Drawable getTrackLabelBoxDrawable(final int trackIndex) {
		final Drawable drawable;

		if (DrawableFactory.darkTheme) {
			switch (trackIndex) {
				default: {
					drawable =
						DrawableFactory.getScaledDrawable("track_labelbox_left.9.png", false);
					break;
				}
				case 1: {
					drawable =
						DrawableFactory.getScaledDrawable("track_labelbox_middle.9.png", false);
					break;
				}
				// case 0 is the last label, so it needs no break to leave the switch. Every path
				// assigns the final local exactly once.
				case 0: {
					drawable =
						DrawableFactory.getScaledDrawable("track_labelbox_bottom.9.png", false);
				}
			}
		} else {
			switch (trackIndex) {
				default: {
					drawable =
						DrawableFactory.getScaledDrawable("track_labelbox_off_left.9.png", true);
					break;
				}
				case 1: {
					drawable =
						DrawableFactory.getScaledDrawable("track_labelbox_off_middle.9.png", true);
					break;
				}
				case 0: {
					drawable =
						DrawableFactory.getScaledDrawable("track_labelbox_off_bottom.9.png", true);
				}
			}
		}

		return drawable;
	}

	/**
	 * Mirror of getTrackLabelBoxDrawable with the name sets swapped per theme: dark theme gets the
	 * off names with false, light theme the plain names with true. The index mapping is the same:
	 * 0 bottom, 1 middle, anything else left. Example: trackIndex 1 in dark theme gives
	 * track_labelbox_off_middle with false.
	 */
	public static Drawable getTrackLabelBoxOffDrawable(final int trackIndex) {
		return DrawableFactory.darkTheme ?
			(trackIndex != 0 ? (
				trackIndex != 1 ?
					DrawableFactory.getScaledDrawable("track_labelbox_off_left.9.png", false) :
					DrawableFactory.getScaledDrawable("track_labelbox_off_middle.9.png", false)
			) : DrawableFactory.getScaledDrawable("track_labelbox_off_bottom.9.png", false)) :
			(trackIndex != 0 ? (
				trackIndex != 1 ?
					DrawableFactory.getScaledDrawable("track_labelbox_left.9.png", true) :
					DrawableFactory.getScaledDrawable("track_labelbox_middle.9.png", true)
			) : DrawableFactory.getScaledDrawable("track_labelbox_bottom.9.png", true));
	}

	public static void applyDefaultFrame(final View view, final View label) {
		// Uses gapSpacing on all four sides.
		applyFrame(view, label, gapSpacing, gapSpacing, gapSpacing, gapSpacing);
	}

	public static void applyFrame(
			final View view,
			final View label,
			final float left,
			final float top,
			final float right,
			final float bottom) {
		applyFrameWithPadding(view, label, left, top, right, bottom, false);
	}

	public static void applyFrameWithPadding(
			final View view,
			final View label,
			final float left,
			final float top,
			final float right,
			final float bottom,
			final boolean unused) {
		// Colors label first, which has no effect when label is null or not a TextView. It then
		// gives view the frame drawable, with the scaled flag true in light theme and false in
		// dark, and finally applies the four margins through setMarginsScaled.
		applyTextColor(label);
		view.setBackground(
			DrawableFactory.getScaledDrawable("ctrl_frame.9.png", !DrawableFactory.darkTheme)
		);
		setMarginsScaled(view, left, top, right, bottom);
	}

	public static void applyTextColor(final View view) {
		// instanceof is false for null, so a null or non-text label is skipped quietly. The color
		// comes from slot 1 of AppTheme.panelColors.
		if (view != null && view instanceof TextView) {
			((TextView)view).setTextColor(AppTheme.panelColors[1]);
		}
	}

	public static void applyScreenButtonStyle(
			final View button, final TextView label, final int size) {
		// size 1 gives the _h drawable, 0 the _v drawable, and any other value the _n drawable.
		// label must be non-null, because applyWhiteText calls it directly.
		switch (size) {
			default: {
				button.setBackground(DrawableFactory.getDrawable("rbutton_screen_n.9.png"));
				break;
			}
			case 1: {
				button.setBackground(DrawableFactory.getDrawable("rbutton_screen_h.9.png"));
				break;
			}
			case 0: {
				button.setBackground(DrawableFactory.getDrawable("rbutton_screen_v.9.png"));
			}
		}

		applyWhiteText(label);
	}

	public static void applyWhiteText(final TextView textView) {
		// -1291845632 is ARGB 0xB3000000: black with alpha 179 of 255, about 70 percent opaque.
		textView.setTextColor(-1291845632);
	}

	public static void applyBottomLabelBox(final View view) {
		// Same theme rule as applyFrameWithPadding: the scaled flag is true in light theme and
		// false in dark.
		view.setBackground(
			DrawableFactory.getScaledDrawable("labelbox_bottom.9.png", !DrawableFactory.darkTheme)
		);
	}

	public static void applyColoredHeight(
			final View view,
			final float left,
			final float top,
			final float right,
			final float bottom) {
		// Turns view into a solid bar in the shadow color, with its height set to
		// BackgroundFactory.getBarSize() and its width left as the layout set it. view must
		// already have layout params, or the height assignment throws NullPointerException.
		// Margins are applied last, after setLayoutParams, through setMarginsScaled.
		view.setBackgroundColor(ThemeColors.getShadowColor());
		final ViewGroup.LayoutParams params = view.getLayoutParams();
		params.height = BackgroundFactory.getBarSize();
		view.setLayoutParams(params);
		setMarginsScaled(view, left, top, right, bottom);
	}

	public static void setupSmallButton(
			final CustomPaddingButton button, final String label) {
		// Gravity 81 is Gravity.BOTTOM (80) with Gravity.CENTER_HORIZONTAL (1): the text sits
		// centered at the bottom, raised by the bottom padding factor. All three text colors come
		// from index 2 of their theme arrays.
		button.setCustomTextBoxFactor(0.21f);
		button.setBottomPaddingFactor(0.17f);
		button.setGravity(81);
		button.setText(label);
		button.setTextColors(
			AppTheme.fillColors[2], AppTheme.borderColors[2], AppTheme.shadowColors[2]
		);
	}

	public static void setupSmallToggleButton(
			final CustomPaddingToggleButton button, final String label) {
		// Same settings as setupSmallButton, for the toggle variant; keep the two in step when
		// changing either.
		button.setCustomTextBoxFactor(0.21f);
		button.setBottomPaddingFactor(0.17f);
		button.setGravity(81);
		button.setText(label);
		button.setTextColors(
			AppTheme.fillColors[2], AppTheme.borderColors[2], AppTheme.shadowColors[2]
		);
	}

	public static void applyLeftLabelBox(final View view) {
		// Left-side counterpart of applyBottomLabelBox, with the same theme rule.
		view.setBackground(
			DrawableFactory.getScaledDrawable("labelbox_left.9.png", !DrawableFactory.darkTheme)
		);
	}

	public static void applyColoredWidth(
			final View view,
			final float left,
			final float top,
			final float right,
			final float bottom) {
		// Width counterpart of applyColoredHeight: the bar size becomes the width and the height
		// is untouched. It has the same need for existing layout params.
		view.setBackgroundColor(ThemeColors.getShadowColor());
		final ViewGroup.LayoutParams params = view.getLayoutParams();
		params.width = BackgroundFactory.getBarSize();
		view.setLayoutParams(params);
		setMarginsScaled(view, left, top, right, bottom);
	}

	public static void launchIntentSafely(
			final DialogScreenController controller, final Intent intent) {
		// Only forwards to startActivityIntent. Nothing is caught here, so
		// ActivityNotFoundException reaches the caller, and showInstallPrompt catches it.
		controller.startActivityIntent(intent);
	}

	public void styleHorizontalBar(final HorizontalSeekBar seekBar) {
		// Applies the shared skin paddings and typeface, then passes null as both the progress
		// drawable and the primary thumb.
		seekBar.setLongSideSkinPaddingFactor(getLongSidePadding());
		seekBar.setShortSideSkinPaddingFactor(getShortSidePadding());
		
		seekBar.applyTypeface(container, getTypeface());
		seekBar.setProgressDrawable(null);
		seekBar.setThumbPrim(null);
	}

	public View buildWaveformView() {
		// Inflates the waveform settings panel without a parent and returns it for the caller to
		// place. Five toggles act as one exclusive choice for AppLimits.waveformType 0 to 4. An
		// invert toggle mirrors AppLimits.waveformInvert, and two linked bars edit upperPercent
		// and lowerPercent. Every handler updates the static AppLimits field first, then the
		// label, then writes the same value to preferences with apply().
		final Resources resources = getResources();
		final View root = LayoutInflater.from(activity2)
			.inflate(ResourceIds13.genModLayout, null);
		applyFrameBackground(root.findViewById(ResourceIds11.genModFrame1));
		applyFrameBackground(root.findViewById(ResourceIds11.genModFrame2));
		applyFrameBackground(root.findViewById(ResourceIds11.genModFrame3));
		// All handlers built below share this one preferences object; each handler opens its own
		// editor.
		final SharedPrefs prefs = PrefsFactory.forContext(activity2);
		final int waveform = AppLimits.waveformType;
		final CustomToggleButton triangleButton = setupToggleButton(
			root, ResourceIds11.waveformTriangle, BackgroundFactory.createIcon("rbutton_mainland_ttriangle.png", true)
		);
		final CustomToggleButton sawButton = setupToggleButton(
			root, ResourceIds11.waveformSaw, BackgroundFactory.createIcon("rbutton_mainland_tsaw.png", true)
		);
		final CustomToggleButton pulseButton = setupToggleButton(
			root, ResourceIds11.waveformPulse, BackgroundFactory.createIcon("rbutton_mainland_tpulse.png", true)
		);
		final CustomToggleButton triplePeakButton = setupToggleButton(
			root, ResourceIds11.waveformTriplePeak, BackgroundFactory.createIcon("rbutton_mainland_ttriplepeak.png", true)
		);
		final CustomToggleButton sineButton = setupToggleButton(
			root, ResourceIds11.waveformSine, BackgroundFactory.createIcon("rbutton_mainland_tsine.png", true)
		);
		// A stored type outside 0 to 4 leaves all five unchecked until one is tapped.
		triangleButton.setChecked(waveform == 0);
		sawButton.setChecked(waveform == 1);
		pulseButton.setChecked(waveform == 2);
		triplePeakButton.setChecked(waveform == 3);
		sineButton.setChecked(waveform == 4);
		// Each waveform handler sets its own type, saves it under genModWaveformType and then
		// checks only its own button. The toggles are independent views and nothing else unchecks
		// the rest. Tapping the already selected button leaves it checked.
		triangleButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(final View v) {
				AppLimits.waveformType = 0;
				final PrefsEditor prefsEditor = prefs.edit();
				prefsEditor.putInt("genModWaveformType", AppLimits.waveformType);
				prefsEditor.apply();
				triangleButton.setChecked(true);
				sawButton.setChecked(false);
				pulseButton.setChecked(false);
				triplePeakButton.setChecked(false);
				sineButton.setChecked(false);
			}
		});
		sawButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(final View v) {
				AppLimits.waveformType = 1;
				final PrefsEditor prefsEditor = prefs.edit();
				prefsEditor.putInt("genModWaveformType", AppLimits.waveformType);
				prefsEditor.apply();
				triangleButton.setChecked(false);
				sawButton.setChecked(true);
				pulseButton.setChecked(false);
				triplePeakButton.setChecked(false);
				sineButton.setChecked(false);
			}
		});
		pulseButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(final View v) {
				AppLimits.waveformType = 2;
				final PrefsEditor prefsEditor = prefs.edit();
				prefsEditor.putInt("genModWaveformType", AppLimits.waveformType);
				prefsEditor.apply();
				triangleButton.setChecked(false);
				sawButton.setChecked(false);
				pulseButton.setChecked(true);
				triplePeakButton.setChecked(false);
				sineButton.setChecked(false);
			}
		});
		triplePeakButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(final View v) {
				AppLimits.waveformType = 3;
				final PrefsEditor prefsEditor = prefs.edit();
				prefsEditor.putInt("genModWaveformType", AppLimits.waveformType);
				prefsEditor.apply();
				triangleButton.setChecked(false);
				sawButton.setChecked(false);
				pulseButton.setChecked(false);
				triplePeakButton.setChecked(true);
				sineButton.setChecked(false);
			}
		});
		sineButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(final View v) {
				AppLimits.waveformType = 4;
				final PrefsEditor prefsEditor = prefs.edit();
				prefsEditor.putInt("genModWaveformType", AppLimits.waveformType);
				prefsEditor.apply();
				triangleButton.setChecked(false);
				sawButton.setChecked(false);
				pulseButton.setChecked(false);
				triplePeakButton.setChecked(false);
				sineButton.setChecked(true);
			}
		});
		final CustomToggleButton invertButton = setupToggleButton(
			root, ResourceIds11.waveformInvert, BackgroundFactory.createIcon("rbutton_mainland_tinvert.png", true)
		);
		// Gravity 17 is Gravity.CENTER.
		invertButton.setGravity(17);
		invertButton.setChecked(AppLimits.waveformInvert);
		invertButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(final View v) {
				// CompoundButton flips its checked state before the click listener runs, so the
				// stored flag matches what the button now shows.
				AppLimits.waveformInvert = ((CompoundButton)v).isChecked();
				final PrefsEditor prefsEditor = prefs.edit();
				prefsEditor.putBoolean("genModWaveformInvert", AppLimits.waveformInvert);
				prefsEditor.apply();
			}
		});
		// upperBar progress runs 0 to 99 and stands for upperPercent 1 to 100, so progress is the
		// percent minus one. lowerBar progress equals lowerPercent, 0 to 99. Example: upperPercent
		// 50 gives progress 49. Both bars are seeded before their listeners exist, so seeding
		// writes nothing.
		final int upperPercent = AppLimits.upperPercent;
		final TextView upperValue = (TextView)root.findViewById(ResourceIds11.upperPercentLabel);
		upperValue.setText(resources.getString(ResourceIds.percentValue, upperPercent));
		final SeekBar upperBar = (SeekBar)root.findViewById(ResourceIds11.upperPercentSeek);
		upperBar.setMax(99);
		upperBar.setProgress(upperPercent - 1);
		final int lowerPercent = AppLimits.lowerPercent;
		final TextView lowerValue = (TextView)root.findViewById(ResourceIds11.lowerPercentLabel);
		lowerValue.setText(resources.getString(ResourceIds.percentValue, lowerPercent));
		final SeekBar lowerBar = (SeekBar)root.findViewById(ResourceIds11.lowerPercentSeek);
		lowerBar.setMax(99);
		lowerBar.setProgress(lowerPercent);
		// Handles drags only. setProgress calls made by the other listeners and the buttons arrive
		// with fromUser false and are ignored, so the two bars cannot keep updating each other.
		// After a drag, lower progress may not exceed upper progress. Example: dragging upper to
		// progress 30 (31 percent) while lower is at 60 sets lower to 30, one below upper. Both
		// keys go into one editor and one apply().
		upperBar.setOnSeekBarChangeListener(new SeekBarAdapter() {
			public void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
				if (fromUser) {
					final int value = progress + 1;
					AppLimits.upperPercent = value;
					upperValue.setText(resources.getString(ResourceIds.percentValue, value));
					final PrefsEditor prefsEditor = prefs.edit();
					prefsEditor.putInt("genModUpperPercent", AppLimits.upperPercent);
					if (lowerBar.getProgress() > progress) {
						lowerBar.setProgress(progress);
						AppLimits.lowerPercent = progress;
						lowerValue.setText(resources.getString(ResourceIds.percentValue, progress));
						prefsEditor.putInt("genModLowerPercent", AppLimits.lowerPercent);
					}
					prefsEditor.apply();
				}
			}
		});
		// Steps upper down by one progress unit, clamped at 0 (1 percent). Its own setProgress
		// reaches the drag listener with fromUser false, so this handler updates AppLimits, the
		// label and preferences itself and applies the same push-down to lower. Example: upper at
		// 0 and lower at 0 keeps value 0, sets upperPercent 1 and leaves lower unchanged.
		root.findViewById(ResourceIds11.upperPercentDown).setOnClickListener(new View.OnClickListener() {
			public void onClick(final View v) {
				int value = upperBar.getProgress() - 1;
				if (value < 0) {
					value = 0;
				}
				upperBar.setProgress(value);
				final int result = value + 1;
				AppLimits.upperPercent = result;
				upperValue.setText(resources.getString(ResourceIds.percentValue, result));
				final PrefsEditor prefsEditor = prefs.edit();
				prefsEditor.putInt("genModUpperPercent", AppLimits.upperPercent);
				if (lowerBar.getProgress() > value) {
					lowerBar.setProgress(value);
					AppLimits.lowerPercent = value;
					lowerValue.setText(resources.getString(ResourceIds.percentValue, value));
					prefsEditor.putInt("genModLowerPercent", AppLimits.lowerPercent);
				}
				prefsEditor.apply();
			}
		});
		// Steps upper up, clamped at getMax() (99, which is 100 percent). Raising upper cannot put
		// lower above it, so the push-down branch acts only if the bars were already out of order.
		root.findViewById(ResourceIds11.upperPercentUp).setOnClickListener(new View.OnClickListener() {
			public void onClick(final View v) {
				int value = upperBar.getProgress() + 1;
				if (value > upperBar.getMax()) {
					value = upperBar.getMax();
				}
				upperBar.setProgress(value);
				final int result = value + 1;
				AppLimits.upperPercent = result;
				upperValue.setText(resources.getString(ResourceIds.percentValue, result));
				final PrefsEditor prefsEditor = prefs.edit();
				prefsEditor.putInt("genModUpperPercent", AppLimits.upperPercent);
				if (lowerBar.getProgress() > value) {
					lowerBar.setProgress(value);
					AppLimits.lowerPercent = value;
					lowerValue.setText(resources.getString(ResourceIds.percentValue, value));
					prefsEditor.putInt("genModLowerPercent", AppLimits.lowerPercent);
				}
				prefsEditor.apply();
			}
		});
		// Mirror rule for lower drags: if the new lower progress is above upper progress, upper
		// rises to the same progress, which makes upperPercent one higher. Example: dragging lower
		// to 70 while upper is at 40 sets upper progress to 70 and upperPercent to 71.
		lowerBar.setOnSeekBarChangeListener(new SeekBarAdapter() {
			public void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
				if (fromUser) {
					AppLimits.lowerPercent = progress;
					lowerValue.setText(resources.getString(ResourceIds.percentValue, progress));
					final PrefsEditor prefsEditor = prefs.edit();
					prefsEditor.putInt("genModLowerPercent", AppLimits.lowerPercent);
					if (upperBar.getProgress() < progress) {
						upperBar.setProgress(progress);
						final int value = progress + 1;
						AppLimits.upperPercent = value;
						upperValue.setText(resources.getString(ResourceIds.percentValue, value));
						prefsEditor.putInt("genModUpperPercent", AppLimits.upperPercent);
					}
					prefsEditor.apply();
				}
			}
		});
		// Steps lower down, clamped at 0. Lowering lower cannot pass upper, so the push-up branch
		// acts only if the bars were already out of order.
		root.findViewById(ResourceIds11.lowerPercentDown).setOnClickListener(new View.OnClickListener() {
			public void onClick(final View v) {
				int value = lowerBar.getProgress() - 1;
				if (value < 0) {
					value = 0;
				}
				lowerBar.setProgress(value);
				AppLimits.lowerPercent = value;
				lowerValue.setText(resources.getString(ResourceIds.percentValue, value));
				final PrefsEditor prefsEditor = prefs.edit();
				prefsEditor.putInt("genModLowerPercent", AppLimits.lowerPercent);
				if (upperBar.getProgress() < value) {
					upperBar.setProgress(value);
					final int result = value + 1;
					AppLimits.upperPercent = result;
					upperValue.setText(resources.getString(ResourceIds.percentValue, result));
					prefsEditor.putInt("genModUpperPercent", AppLimits.upperPercent);
				}
				prefsEditor.apply();
			}
		});
		// Steps lower up, clamped at 99; if that passes upper progress, upper follows. Example:
		// lower at 49 and upper at 49 makes lower 50, upper progress 50 and upperPercent 51, all
		// saved in one apply().
		root.findViewById(ResourceIds11.lowerPercentUp).setOnClickListener(new View.OnClickListener() {
			public void onClick(final View v) {
				int value = lowerBar.getProgress() + 1;
				if (value > lowerBar.getMax()) {
					value = lowerBar.getMax();
				}
				lowerBar.setProgress(value);
				AppLimits.lowerPercent = value;
				lowerValue.setText(resources.getString(ResourceIds.percentValue, value));
				final PrefsEditor prefsEditor = prefs.edit();
				prefsEditor.putInt("genModLowerPercent", AppLimits.lowerPercent);
				if (upperBar.getProgress() < value) {
					upperBar.setProgress(value);
					final int result = value + 1;
					AppLimits.upperPercent = result;
					upperValue.setText(resources.getString(ResourceIds.percentValue, result));
					prefsEditor.putInt("genModUpperPercent", AppLimits.upperPercent);
				}
				prefsEditor.apply();
			}
		});
		return root;
	}

	public void styleVerticalSeekBarAt(final int id) {
		// The findView result is cast, so id must name a VerticalSeekBar. The bar is styled as a
		// single bar (mode 0) with alpha override 0 and the typeface applied.
		styleVerticalSeekBarMode((VerticalSeekBar)findView(id), false, 0);
	}

	public View buildRandomRangeView() {
		// Inflates the random-range panel. A bar with offset 2 and max 73 covers
		// randomRangePercent 2 to 75. Example: stored 10 gives progress 8, and progress 73 gives
		// 75. Changes go to AppLimits, the label and the randomModRangePercent preference.
		final Resources resources = getResources();
		final View root = LayoutInflater.from(activity2).inflate(
			ResourceIds13.randomRangeLayout, null
		);
		applyFrameBackground(root.findViewById(ResourceIds11.randomFrame));
		final SharedPrefs prefs = PrefsFactory.forContext(activity2);
		final int range = AppLimits.randomRangePercent;
		final TextView rangeValue = (TextView)root.findViewById(ResourceIds11.randomValueLabel);
		rangeValue.setText(resources.getString(ResourceIds.randomRangeValue, range));
		final SeekBar rangeBar = (SeekBar)root.findViewById(ResourceIds11.randomValueSeek);
		rangeBar.setMax(73);
		rangeBar.setProgress(range - 2);
		// Reacts to drags only. The buttons' setProgress calls arrive with fromUser false and are
		// skipped, because the button handlers have already saved.
		rangeBar.setOnSeekBarChangeListener(new SeekBarAdapter() {
			public void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
				if (fromUser) {
					final int value = progress + 2;
					AppLimits.randomRangePercent = value;
					rangeValue.setText(resources.getString(ResourceIds.randomRangeValue, value));
					final PrefsEditor prefsEditor = prefs.edit();
					prefsEditor.putInt("randomModRangePercent", value);
					prefsEditor.apply();
				}
			}
		});
		// The buttons step from the stored AppLimits value rather than the bar, clamp to 2 and 75,
		// and then sync the bar. Example: at 2 the down button stores 2 again and rewrites the
		// preference.
		root.findViewById(ResourceIds11.randomValueDown).setOnClickListener(new View.OnClickListener() {
			public void onClick(final View v) {
				int value = AppLimits.randomRangePercent - 1;
				if (value < 2) {
					value = 2;
				}
				AppLimits.randomRangePercent = value;
				rangeValue.setText(resources.getString(ResourceIds.randomRangeValue, value));
				rangeBar.setProgress(value - 2);
				final PrefsEditor prefsEditor = prefs.edit();
				prefsEditor.putInt("randomModRangePercent", value);
				prefsEditor.apply();
			}
		});
		root.findViewById(ResourceIds11.randomValueUp).setOnClickListener(new View.OnClickListener() {
			public void onClick(final View v) {
				int value = AppLimits.randomRangePercent + 1;
				if (value > 75) {
					value = 75;
				}
				AppLimits.randomRangePercent = value;
				rangeValue.setText(resources.getString(ResourceIds.randomRangeValue, value));
				rangeBar.setProgress(value - 2);
				final PrefsEditor prefsEditor = prefs.edit();
				prefsEditor.putInt("randomModRangePercent", value);
				prefsEditor.apply();
			}
		});
		return root;
	}

	public void styleVerticalSeekBar(
			final VerticalSeekBar seekBar,
			final int colorMode,
			final int alphaOverride,
			final boolean applyTypeface) {
		// Styles a vertical seek bar by colorMode. Mode 1 is dual: primary and secondary progress
		// plus a secondary thumb. Mode 2 is single with a secondary layer and bars overlay. Any
		// other mode gives a single primary over a transparent layer. alphaOverride reaches only
		// applyTypeface, which runs only when applyTypeface is true. The layout params must be
		// MarginLayoutParams, or the cast throws.
		seekBar.setVerticalPaddingFactor(getVerticalPadding());
		seekBar.setLongSideSkinPaddingFactor(getLongSidePadding());
		seekBar.setShortSideSkinPaddingFactor(getShortSidePadding());
		seekBar.setBackgroundSkin(DrawableFactory.getScaledDrawable("rseek_bgskin.9.png", true));
		final ViewGroup.MarginLayoutParams margins = (ViewGroup.MarginLayoutParams)seekBar.getLayoutParams();
		final int spacing = DrawableFactory.getSpacing();
		// Sets top and bottom margins equal to the spacing, with none at the sides.
		margins.setMargins(0, spacing, 0, spacing);
		seekBar.setLayoutParams(margins);
		if (applyTypeface) {
			seekBar.applyTypeface(container, getTypeface(), alphaOverride);
		}
		
		Drawable primary = null;
		
		// default sits between the cases but still catches every value other than 1 and 2,
		// including 0. case 2 is the last label, so it needs no break.
		switch (colorMode) {
			case 1:
				primary = ProgressDrawables.createVerticalProgress(
					BackgroundFactory.createInsetDrawable(
						2,
						DrawableFactory.getScaledDrawable("rseek_v_bg.9.png", true)
					),
					DrawableFactory.getDrawable("rseek_v_prim_dual.9.png"),
					DrawableFactory.getDrawable("rseek_v_sec_dual.9.png")
				);
				break;
			default:
				primary = ProgressDrawables.createVerticalProgress(
					BackgroundFactory.createInsetDrawable(
						2,
						DrawableFactory.getScaledDrawable("rseek_v_bg.9.png", true)
					),
					DrawableFactory.getDrawable("rseek_v_prim_single.9.png"),
					DrawableFactory.getDrawable("rseek_v_transp.9.png")
				);
				break;
			case 2:
				primary = ProgressDrawables.createVerticalProgress(
					BackgroundFactory.createInsetDrawable(
						2,
						DrawableFactory.getScaledDrawable("rseek_v_bg.9.png", true)
					),
					DrawableFactory.getDrawable("rseek_v_prim_single.9.png"),
					DrawableFactory.getDrawable("rseek_v_sec_single.9.png")
				);
				// Only mode 2 sets the overlay; the other modes leave the bar's overlay flag as it
				// was.
				seekBar.setBarsOverlay(true);
		}
		
		seekBar.setProgressDrawablePrim(primary);
		seekBar.setThumbPrim(DrawableFactory.getDrawable("rseek_v_thumb_prim.png"));
		seekBar.setThumbDisabled(DrawableFactory.getDrawable("rseek_v_thumb_disabled.png"));
		// In dual mode, the secondary track swaps the two dual layers of the primary track and
		// gets its own thumb.
		if (colorMode == 1) {
			seekBar.setProgressDrawableSec(ProgressDrawables.createVerticalProgress(
				BackgroundFactory.createInsetDrawable(
					2, DrawableFactory.getScaledDrawable("rseek_v_bg.9.png", true)
				),
				DrawableFactory.getDrawable("rseek_v_sec_dual.9.png"),
				DrawableFactory.getDrawable("rseek_v_prim_dual.9.png")
			));
			seekBar.setThumbSec(DrawableFactory.getDrawable("rseek_v_thumb_sec.png"));
		}
	}

	public View buildRandomVelocityView() {
		// Inflates the random-velocity panel. A bar with offset 1 and max 62 covers
		// randomVelocityRange 1 to 63. Example: stored 63 gives progress 62, the maximum, and
		// stored 1 gives 0. It uses the same view ids as the random-range panel but saves under
		// randomVelRange.
		final Resources resources = getResources();
		final View dialogView = LayoutInflater.from(activity2).inflate(
			ResourceIds13.randomVelLayout, null
		);
		applyFrameBackground(dialogView.findViewById(ResourceIds11.randomFrame));
		final SharedPrefs prefs = PrefsFactory.forContext(activity2);
		final int velocityRange = AppLimits.randomVelocityRange;
		final TextView rangeValue = (TextView)dialogView.findViewById(ResourceIds11.randomValueLabel);
		rangeValue.setText(resources.getString(ResourceIds.randomVelValue, velocityRange));
		final SeekBar rangeBar = (SeekBar)dialogView.findViewById(ResourceIds11.randomValueSeek);
		rangeBar.setMax(62);
		rangeBar.setProgress(velocityRange - 1);
		rangeBar.setOnSeekBarChangeListener(new SeekBarAdapter() {
			public void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
				if (fromUser) {
					int value = progress + 1;
					AppLimits.randomVelocityRange = value;
					rangeValue.setText(resources.getString(ResourceIds.randomVelValue, value));
					SharedPrefs.PrefsEditor editor = prefs.edit();
					editor.putInt("randomVelRange", value);
					editor.apply();
				}
			}
		});
		// The buttons step from AppLimits, clamp to 1 and 63, then sync the bar. That setProgress
		// callback has fromUser false, so nothing is saved twice.
		dialogView.findViewById(ResourceIds11.randomValueDown).setOnClickListener(new View.OnClickListener() {
			public void onClick(final View v) {
				int value = AppLimits.randomVelocityRange - 1;
				if (value < 1) {
					value = 1;
				}
				AppLimits.randomVelocityRange = value;
				rangeValue.setText(resources.getString(ResourceIds.randomVelValue, value));
				rangeBar.setProgress(value - 1);
				SharedPrefs.PrefsEditor editor = prefs.edit();
				editor.putInt("randomVelRange", value);
				editor.apply();
			}
		});
		dialogView.findViewById(ResourceIds11.randomValueUp).setOnClickListener(new View.OnClickListener() {
			public void onClick(final View v) {
				int value = AppLimits.randomVelocityRange + 1;
				if (value > 63) {
					value = 63;
				}
				AppLimits.randomVelocityRange = value;
				rangeValue.setText(resources.getString(ResourceIds.randomVelValue, value));
				rangeBar.setProgress(value - 1);
				final SharedPrefs.PrefsEditor editor = prefs.edit();
				editor.putInt("randomVelRange", value);
				editor.apply();
			}
		});
		return dialogView;
	}

	public void styleVerticalSeekBarWithMode(final VerticalSeekBar seekBar, final boolean dual) {
		// dual true maps to colorMode 1 and false to 0; the typeface is applied and the alpha
		// override is 0.
		styleVerticalSeekBarMode(seekBar, dual, 0);
	}

	public void createProgressOverlay() {
		// Each call builds a new overlay, starts its thread and replaces the stored reference, so
		// releaseProgressOverlay reaches only the most recent one.
		final Drawable drawable = ProgressDrawables.createHorizontalProgress(
			DrawableFactory.getDrawable("rprogress_h_bg.9.png"),
			DrawableFactory.getDrawable("rprogress_h_prim.9.png"),
			DrawableFactory.getDrawable("rprogress_h_sec.9.png")
		);
		progressOverlay = new ProgressDialogHelper(activity2, drawable);
		progressOverlay.startProgressThread();
	}

	public final void releaseProgressOverlay() {
		// The reference is kept after dismissing, so a later call dismisses the same helper again.
		// release() calls this.
		if (progressOverlay != null) {
			progressOverlay.dismissDialog();
		}
	}

	public void styleVerticalSeekBarMode(
			final VerticalSeekBar seekBar,
			final boolean dual,
			final int alphaOverride) {
		// Maps dual to colorMode 1 or 0, always applies the typeface and forwards alphaOverride.
		styleVerticalSeekBar(seekBar, dual ? 1 : 0, alphaOverride, true);
	}

	public void styleVerticalMeter(final VerticalProgressBar meter) {
		// Same as styleVerticalMeterWithMargin with margins applied.
		styleVerticalMeterWithMargin(meter, true);
	}

	public void styleVerticalMeterWithMargin(
			final VerticalProgressBar meter,
			final boolean applyMargins) {

		// Margins are the spacing at the sides and the spacing times 1.75, rounded to nearest,
		// above and below. Example: spacing 8 gives 14.5, truncated to 14; spacing 5 gives 9.25,
		// so 9. The layout params must be MarginLayoutParams when applyMargins is true.
		if (applyMargins) {
			final ViewGroup.MarginLayoutParams margins = (ViewGroup.MarginLayoutParams)meter.getLayoutParams();
			final int spacing = DrawableFactory.getSpacing();
			final int padding = (int)((float)spacing * 1.75f + 0.5f);
			margins.setMargins(spacing, padding, spacing, padding);
			meter.setLayoutParams(margins);
		}

		meter.setProgressDrawable(
			ProgressDrawables.createVerticalProgress(
				DrawableFactory.getDrawable("rvumeter_v_bg.png"),
				DrawableFactory.getDrawable("rvumeter_v_left.png"), 
				DrawableFactory.getDrawable("rvumeter_v_right.png")
			)
		);

		// With max 100, callers set levels on a 0 to 100 scale.
		meter.setMax(100);
	}

	public void styleVerticalWheel(final VerticalWheel wheel, final View badgeHolder, final View badgeView) {
		// Sets the wheel paddings and a plain off background on badgeView. It then gives
		// badgeHolder scaled margins of 8 at the sides and 9.5 above and below, before loading the
		// wheel thumb, center overlay and mask.
		wheel.setVerticalPaddingFactor(0.125f);
		wheel.setShortSideSkinPaddingFactor(0.023255814f);
		badgeView.setBackground(DrawableFactory.getDrawable("rbutton_off.9.png"));
		final float sideMargin = scaleToDesign(8.0f);
		final float verticalMargin = scaleToDesign(9.5f);
		setMarginsScaled(badgeHolder, sideMargin, verticalMargin, sideMargin, verticalMargin);
		wheel.applyTypeface(container, getTypeface());
		wheel.setThumbPrim(DrawableFactory.getDrawable("rwheel_v.9.png"));
		wheel.setThumbCenterOverlay(DrawableFactory.getDrawable("rwheel_v_center.9.png"));
		wheel.setOverlayMask(DrawableFactory.getDrawable("rwheel_v_mask.9.png"));
	}

	public void styleXyPad(final XyPad xyPad, final int colorMode, final boolean applyTypeface) {
		// Styles an XY pad: a grid skin tinted with ColorConstants.gridColorFilter, a mask, thumb
		// padding and equal margins of the spacing. colorMode 2 adds translucent active thumbs and
		// bars overlay, 1 adds opaque active thumbs, and any other value sets only the idle
		// thumbs.
		final Drawable skin = DrawableFactory.getScaledDrawable(
			"xypad_bgskin_grid.9.png", true
		);
		skin.setColorFilter(ColorConstants.gridColorFilter);
		xyPad.setBackgroundSkin(skin);
		xyPad.setOverlayMask(DrawableFactory.getScaledDrawable("xypad_mask.9.png", true));
		xyPad.setThumbPadding(DrawableFactory.getSpacing());
		ViewGroup.MarginLayoutParams margin = (ViewGroup.MarginLayoutParams)xyPad.getLayoutParams();
		int marg = DrawableFactory.getSpacing();
		margin.setMargins(marg, marg, marg, marg);
		xyPad.setLayoutParams(margin);

		if (applyTypeface) {
			xyPad.initLabelsDefault(container, getTypeface());
		}
		
		Bitmap b = DrawableFactory.getBitmap("xypad_thumb_prim.9.png", true);
		int dim;
		
		// The thumb size given to the pad is the width of the primary thumb bitmap, or 50 when
		// that bitmap is missing or recycled.
		if (b == null || b.isRecycled()) {
			dim = 50;
		} else {
			dim = b.getWidth();
		}
		
		switch (colorMode) {
			case 2:
				xyPad.setPrimaryIdleDrawables(
					DrawableFactory.getDrawable("xypad_thumb_prim.9.png"), 
					DrawableFactory.getDrawable("rxypad_thumb_prim.png"), 
					dim
				);
				// Alpha 170 of 255, about two thirds opaque, is set on both secondary drawables
				// before they are passed on.
				Drawable s = DrawableFactory.getDrawable("xypad_thumb_sec.9.png");
				s.setAlpha(170);
				Drawable r = DrawableFactory.getDrawable("rxypad_thumb_sec.png");
				r.setAlpha(170);
				
				xyPad.setPrimaryActiveDrawables(
					s, 
					r, 
					dim
				);
				xyPad.setBarsOverlay(true);
				return;
			case 1:
				xyPad.setPrimaryIdleDrawables(
					DrawableFactory.getDrawable("xypad_thumb_prim.9.png"), 
					DrawableFactory.getDrawable("rxypad_thumb_prim.png"), 
					dim
				);
				xyPad.setPrimaryActiveDrawables(
					DrawableFactory.getDrawable("xypad_thumb_sec.9.png"), 
					DrawableFactory.getDrawable("rxypad_thumb_sec.png"), 
					dim
				);
				return;
			default:
				xyPad.setPrimaryIdleDrawables(
					DrawableFactory.getDrawable("xypad_thumb_prim.9.png"), 
					DrawableFactory.getDrawable("rxypad_thumb_prim.png"), 
					dim
				);
		}
	}

	public void styleXyPadWithMode(final XyPad xyPad, final boolean careColor) {
		// careColor true maps to mode 1 and false to 0, with the labels initialized.
		styleXyPad(xyPad, careColor ? 1 : 0, true);
	}

	public void clearDialogReference(final Dialog dialog) {
		// Compares by identity. A dialog that has already been replaced in activeDialog by a newer
		// one cannot clear the newer reference.
		if (activeDialog == dialog) {
			activeDialog = null;
		}
	}

	public void setDisplayLatencyComp(final int latency) {
		SharedPrefs prefs = PrefsFactory.forContext(activity2);
		// Applies the value to AppLimits before saving it under displayLatencyComp, so it takes
		// effect while the asynchronous apply() is still pending.
		AppLimits.setDisplayLatency(latency);
		PrefsEditor editor = prefs.edit();
		editor.putInt("displayLatencyComp", latency);
		editor.apply();
	}

	public void showCombinedDecoded() {
		final Resources resources = getResources();
		// Decodes each of two resource strings with ServiceHolder.Base64Decoder and builds a
		// String from each byte array with the platform default charset. It joins the two in order
		// and shows the result with Dialogs.showAbout.
		final String decoded = new String(ServiceHolder.Base64Decoder.decode(
			resources.getString(ResourceIds.encodedFirstPart)
		)).concat(new String(ServiceHolder.Base64Decoder.decode(
			resources.getString(ResourceIds.encodedSecondPart)
		)));
		Dialogs.showAbout(activity2, decoded);
	}

	public void showShareOffer() {
		showShareOfferDialog(false);
	}

	public String getAppPackage() {
		return activity2.getPackageName();
	}

	public void showShareOfferDialog(final boolean optimized) {
		String text, buttonLabel;
		final Resources resources = getResources();

		// When AgeSignalsHelper.isActivated(), optimized chooses shareOfferMessageRepeat over
		// shareOfferMessage. Otherwise the basic message and action are used whatever optimized
		// is. Every message is formatted with AppTheme.userName.
		if (AgeSignalsHelper.isActivated()) {
			text = optimized ?
				resources.getString(ResourceIds.shareOfferMessageRepeat, new Object[] {AppTheme.userName}) :
				resources.getString(ResourceIds.shareOfferMessage, new Object[] {AppTheme.userName});
			buttonLabel = resources.getString(ResourceIds.shareOfferAction);
		} else {
			text = resources.getString(ResourceIds.shareOfferMessageBasic, new Object[] {AppTheme.userName});
			buttonLabel = resources.getString(ResourceIds.shareOfferActionBasic);
		}

		// The negative label follows optimized in both branches: the cancel string when true,
		// notNow when false.
		final String negative = resources.getString(optimized ? ResourceIds.cancel : ResourceIds.notNow);
		final String title = resources.getString(ResourceIds.shareOfferTitle, new Object[] {AppTheme.userName});
		DialogBuilder builder = new DialogBuilder(activity2);
		builder.setTitle(title);
		builder.setMessage(text);
		// The positive button runs shareApp with method "shrdlg"; the negative button uses the
		// inherited cancelListener.
		builder.setPositiveButton(buttonLabel, new DialogInterface.OnClickListener() {
			public void onClick(final DialogInterface dialog, final int which) {
				shareApp("shrdlg");
			}
		});
		builder.setNegativeButton(negative, cancelListener);
		// Neither back nor a tap outside closes this dialog, so one of the two buttons must be
		// pressed.
		builder.setCancelable(false);
		AlertDialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	public void showAutoCloneBarsDialog(
			final Listener listener, final AutoCloneHolder holder) {
		// Builds the auto-clone settings dialog. enabled is true when auto-clone is currently off.
		// In that case the cloneNow divider and row are made visible and cloneNowOption starts
		// checked; otherwise cloneAutoOption starts checked. Nothing is saved until OK.
		final Resources resources = getResources();
		final View dialogView = LayoutInflater.from(activity2)
			.inflate(ResourceIds13.autoCloneBarsLayout, null);
		final RadioButton modeEverything = (RadioButton)dialogView.findViewById(ResourceIds11.cloneModeFirst);
		final RadioButton modeBass = (RadioButton)dialogView.findViewById(ResourceIds11.cloneModeSecond);
		final RadioButton modeKeys = (RadioButton)dialogView.findViewById(ResourceIds11.cloneModeThird);
		final RadioButton modeUser1 = (RadioButton)dialogView.findViewById(ResourceIds11.cloneModeFourth);
		final boolean enabled = !AppLimits.autoCloneBars;
		final RadioButton disableButton = (RadioButton)dialogView.findViewById(ResourceIds11.cloneNowOption);
		final RadioButton enableButton = (RadioButton)dialogView.findViewById(ResourceIds11.cloneAutoOption);

		if (!enabled) {
			disableButton.setChecked(false);
			enableButton.setChecked(true);
		} else {
			dialogView.findViewById(ResourceIds11.cloneNowDivider).setVisibility(View.VISIBLE);
			dialogView.findViewById(ResourceIds11.cloneNowRow).setVisibility(View.VISIBLE);
			disableButton.setChecked(true);
			enableButton.setChecked(false);
		}
		
		// mode is captured now and compared on OK, so a change to autoCloneMode while the dialog
		// is open is not seen.
		final int mode = AppLimits.autoCloneMode;
		modeEverything.setChecked(mode == 0);
		modeBass.setChecked(mode == 1);
		modeKeys.setChecked(mode == 2);
		modeUser1.setChecked(mode == 3);
		// Each radio checks itself when clicked, and its listener unchecks the other three. This
		// keeps one mode selected however the radios are grouped in the layout.
		modeEverything.setOnClickListener(new View.OnClickListener() {
			public void onClick(final View v) {
					modeBass.setChecked(false);
					modeKeys.setChecked(false);
					modeUser1.setChecked(false);
			}
		});
		modeBass.setOnClickListener(new View.OnClickListener() {
			public void onClick(final View v) {
					modeEverything.setChecked(false);
					modeKeys.setChecked(false);
					modeUser1.setChecked(false);
			}
		});
		modeKeys.setOnClickListener(new View.OnClickListener() {
			public void onClick(final View v) {
					modeEverything.setChecked(false);
					modeBass.setChecked(false);
					modeUser1.setChecked(false);
			}
		});
		modeUser1.setOnClickListener(new View.OnClickListener() {
			public void onClick(final View v) {
					modeEverything.setChecked(false);
					modeBass.setChecked(false);
					modeKeys.setChecked(false);
			}
		});
		DialogBuilder builder = new DialogBuilder(activity2);
		builder.setTitle(resources.getString(ResourceIds.autoCloneBarsTitle));
		builder.setView(dialogView);
		builder.setPositiveButton(
			resources.getString(ResourceIds.ok),
			new DialogInterface.OnClickListener() {
				public void onClick(final DialogInterface dialog, final int which) {
						// Maps the checked radio to 0, 1 or 2, and anything else, including none
						// checked, to 3. Only a changed mode is reported to listener.onValue and
						// saved under autoCloneBarsMode.
						int func = modeEverything.isChecked() ? 0 : (modeBass.isChecked() ? 1 : (modeKeys.isChecked() ? 2 : 3));
						if (func != mode) {
							listener.onValue(func);
							SharedPrefs prefs = PrefsFactory.forContext(activity2);
							PrefsEditor editor = prefs.edit();
							editor.putInt("autoCloneBarsMode", func);
							editor.apply();
					}

					// Only cloneNowOption is read; when it is checked, the listener's onStart
					// runs. The tooltip check below reads AppLimits.autoCloneBars after the
					// listener calls, so it sees any change they made.
					if (disableButton.isChecked()) {
						listener.onStart();
					}

					if (AppLimits.autoCloneBars) {
						updateAutoCloneStatus(holder);
					}
				}
			}
		);
		builder.setNegativeButton(
			resources.getString(ResourceIds.cancel),
			cancelListener
		).show();
	}

	public final void sendErrorMessage(final String text, final Exception error) {
		// Posts code 0 carrying an ErrorMessage. UiMessageHandler answers it with
		// Dialogs.showErrorReport, adding whether AudioDeviceState.isAudioException classifies the
		// exception.
		Message message = new Message();
		message.what = 0;
		ErrorMessage data = new ErrorMessage();
		data.text = text;
		data.error = error;
		message.obj = data;
		messageHandler.sendMessage(message);
	}

	public void confirmAutoCloneBars(
			final Listener listener, final AutoCloneHolder holder) {
		final Resources resources = getResources();
		SharedPrefs prefs = PrefsFactory.forContext(activity2);
		// Asks first only when the showAutoCloneBarsConfirm preference is true (true when never
		// stored) and auto-clone is off; otherwise it starts at once. In both paths
		// listener.onStart runs before updateAutoCloneStatus, so the tooltip shows the state
		// onStart leaves. The preference key is handed to Dialogs.showMessageWithCallback along
		// with the callback.
		boolean needsConfirm = prefs.getBoolean("showAutoCloneBarsConfirm", true);

		if (needsConfirm && !AppLimits.autoCloneBars) {
			Dialogs.showMessageWithCallback(
				activity2, resources.getString(ResourceIds.autoCloneConfirmTitle), resources.getString(ResourceIds.autoCloneConfirmMessage), "showAutoCloneBarsConfirm",
				new Callback() {
					public void onCallback() {
						listener.onStart();
						updateAutoCloneStatus(holder);
					}
				}
			);
		} else {
			listener.onStart();
			updateAutoCloneStatus(holder);
		}
	}

	public void showInstallPrompt(final int titleRes) {
		final Resources resources = getResources();
		// Supervised users get a dialog whose action opens the store page built from
		// storeUrlPrefix plus this package name; other users get an information message only.
		// titleRes names the feature in both titles and messages.
		final boolean supervised = AgeSignalsHelper.isSupervised();

		if (supervised) {
			Dialogs.showDialogWithOptions(activity2,
				resources.getString(ResourceIds.installPromptTitle), resources.getString(ResourceIds.installPromptMessage, new Object[] {resources.getString(titleRes), resources.getString(ResourceIds.appName)}), true,
				resources.getString(ResourceIds.installPromptAction, new Object[] {resources.getString(ResourceIds.appName)}),
				new Callback() {
					public void onCallback() {
						try {
							final String packageName = getAppPackage();
							final Intent intent = IntentFactory.createDataIntent(
								"android.intent.action.VIEW", Uri.parse(resources.getString(ResourceIds.storeUrlPrefix) + packageName));
							launchIntentSafely(DialogScreenController.this, intent);
						} catch (ActivityNotFoundException exception) {
							;
						}
					}
				}, 
				resources.getString(ResourceIds.installPromptLater), null, true
			);
		} else {
			Dialogs.showInfoMessageButton(activity2,
				resources.getString(ResourceIds.featureMissingTitle, new Object[] {resources.getString(titleRes)}),
				resources.getString(ResourceIds.featureMissingMessage, new Object[] {resources.getString(titleRes)}), false,
				resources.getString(ResourceIds.featureMissingAction)
			);
		}
	}

	public void updateAutoCloneStatus(final AutoCloneHolder holder) {
		// Writes the auto-clone state into the container's tooltip as the fixed prefix plus a mode
		// name. It returns without change when getResources() yields null.
		final Resources resources = getResources();
		if (resources == null) {
			return;
		}
		String status;

		if (AppLimits.autoCloneBars) {
			// Mode 0 gives cloneModeFirstName, 1 the second name, 2 the third, and any other value
			// the fourth; when auto-clone is off, the off string is used. Example: autoCloneMode 2
			// gives cloneModeThirdName. holder.container must be set, as bindAutoCloneView does.
			int mode = AppLimits.autoCloneMode;
			if (mode != 0) {
				if (mode != 1) {
					if (mode != 2) {
						status = resources.getString(ResourceIds.cloneModeFourthName);
				} else {
					status = resources.getString(ResourceIds.cloneModeThirdName);
				}
			} else {
				status = resources.getString(ResourceIds.cloneModeSecondName);
			}
			} else {
				status = resources.getString(ResourceIds.cloneModeFirstName);
			}
		} else {
			status = resources.getString(ResourceIds.off);
		}

		holder.container.toolTipHelper.setText(
			"Auto-Clone Bars: " + status
		);
	}

	public final void sendInfoMessage(final String title, final String text) {
		// Same as sendInfoMessageWithFlag with the flag false.
		sendInfoMessageWithFlag(title, text, false);
	}

	public final void sendInfoMessageWithFlag(
			final String title, final String text, final boolean alternate) {
		// Posts code 2 carrying an InfoMessage. alternate travels as its flag and is passed on to
		// Dialogs.showInfoMessage.
		final Message message = new Message();
		message.what = 2;
		InfoMessage data = new InfoMessage();
		data.title = title;
		data.message = text;
		data.flag = alternate;
		message.obj = data;
		messageHandler.sendMessage(message);
	}

	public void shareApp(final String method) {
		final Resources resources = getResources();
		final String appPackage = getAppPackage();
		// Builds the share text in this order: intro, blank line, a link made of shareUrlPrefix,
		// the package name and the suffix from getInAppSuffix with app_shr and method, blank line,
		// outro and a trailing newline. It then opens a chooser for a plain-text SEND intent.
		final StringBuffer shareText = new StringBuffer();
		final String appName = resources.getString(ResourceIds.appName);
		shareText.append(resources.getString(ResourceIds.shareTextIntro, new Object[] {AppTheme.userName}));
		shareText.append("\n\n");
		shareText.append(resources.getString(ResourceIds.shareUrlPrefix) + appPackage + activity2.getBaseApplication().getInAppSuffix("app_shr", method));
		shareText.append("\n\n");
		shareText.append(resources.getString(ResourceIds.shareTextOutro, new Object[] {appName}));
		shareText.append('\n');

		try {
			final Intent intent = IntentFactory.createTypedIntent("android.intent.action.SEND", "text/plain");
			intent.putExtra("android.intent.extra.SUBJECT", resources.getString(ResourceIds.shareSubject, new Object[] {AppTheme.userName, appName}));
			intent.putExtra("android.intent.extra.TEXT", shareText.toString());
			startActivityIntent(IntentFactory.createChooser(intent, resources.getString(ResourceIds.shareChooserTitle)));
		} catch (ActivityNotFoundException exception) {
			;
		}

		// Records once that the invite was shown. The flag is written only while it is still
		// false, and any failure reading or writing preferences is ignored.
		try {
			final SharedPrefs prefs = PrefsFactory.forContext(activity2);
			final boolean shown = prefs.getBoolean("inviteFriendsShown", false);
			if (!shown) {
				final PrefsEditor editor = prefs.edit();
				editor.putBoolean("inviteFriendsShown", true);
				editor.apply();
			}
		} catch (Exception exception) {
			;
		}
	}

	public final void sendRefreshMessage() {
		// Posts code 1, which UiMessageHandler answers with Dialogs.showFatalError.
		messageHandler.sendEmptyMessage(1);
	}

	public void showVersionInfo() {
		final Resources resources = getResources();
		String demoText;

		// Tier 3 devices get the version message with an empty extra note; others include
		// versionExtraNote.
		if (AudioDeviceState.isTier3()) {
			demoText = "";
		} else {
			demoText = resources.getString(ResourceIds.versionExtraNote);
		}

		new DialogBuilder(activity2)
			.setIcon(ResourceIds5.appNameRes)
			.setTitle(resources.getString(ResourceIds.versionTitle, new Object[] {resources.getString(ResourceIds.productName)}))
			.setMessage(resources.getString(ResourceIds.versionMessage, new Object[] {resources.getString(ResourceIds.productName), demoText}))
			.setPositiveButton(resources.getString(ResourceIds.ok), dismissListener)
			.show();
	}

	public void showNoFeatureDialog() {
		final Resources resources = getResources();
		// This dialog and the two after it share the featureTitle format with different feature
		// names; only showLimitDialog's message takes no argument.
		new DialogBuilder(activity2)
			.setIcon(ResourceIds5.appNameRes)
			.setTitle(resources.getString(ResourceIds.featureTitle, new Object[] {resources.getString(ResourceIds.featureFirstName)}))
			.setMessage(resources.getString(ResourceIds.featureFirstMessage, new Object[] {resources.getString(ResourceIds.featureFirstName)}))
			.setPositiveButton(resources.getString(ResourceIds.ok), dismissListener)
			.show();
	}

	public void showUnavailableDialog() {
		final Resources resources = getResources();
		new DialogBuilder(activity2)
			.setIcon(ResourceIds5.appNameRes)
			.setTitle(resources.getString(ResourceIds.featureTitle, new Object[] {resources.getString(ResourceIds.featureSecondName)}))
			.setMessage(resources.getString(ResourceIds.featureSecondMessage, new Object[] {resources.getString(ResourceIds.featureSecondName)}))
			.setPositiveButton(resources.getString(ResourceIds.ok), dismissListener)
			.show();
	}

	public void showLimitDialog() {
		final Resources resources = getResources();
		new DialogBuilder(activity2)
			.setIcon(ResourceIds5.appNameRes)
			.setTitle(resources.getString(ResourceIds.featureTitle, new Object[] {resources.getString(ResourceIds.featureThirdName)}))
			.setMessage(resources.getString(ResourceIds.featureThirdMessage))
			.setPositiveButton(resources.getString(ResourceIds.ok), dismissListener)
			.show();
	}

	@Override
	public void release() {
		// Base cleanup runs first. The overlay is then dismissed while activity2 is still set, and
		// only after that is activity2 cleared. Later calls that use activity2 throw
		// NullPointerException unless they catch it, as the engine helpers do.
		super.release();
		releaseProgressOverlay();
		activity2 = null;
	}

	public void showConfirmDialog() {
		final Resources resources = getResources();
		DialogBuilder builder = new DialogBuilder(activity2);
		builder.setTitle(resources.getString(ResourceIds.noticeTitle));
		builder.setMessage(resources.getString(ResourceIds.noticeMessage, 
			new Object[] {
				resources.getString(ResourceIds.noticeFirstArg), resources.getString(ResourceIds.noticeSecondArg)
			}
		));
		// The listener does nothing itself: AlertDialog dismisses on a button click, and
		// setCancelable(false) makes this button the only way to close the dialog.
		builder.setPositiveButton(resources.getString(ResourceIds.ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		builder.setCancelable(false).show();
	}

	public void showDecoded() {
		// Single-string variant of showCombinedDecoded: decodes one resource string and shows it
		// with Dialogs.showAbout.
		final Resources resources = getResources();
		final String decoded = new String(ServiceHolder.Base64Decoder.decode(
			resources.getString(ResourceIds.encodedValue)
		));
		Dialogs.showAbout(activity2, decoded);
	}

	public interface TransportListener {
		/**
		 * Receives the controller only after bindTransportButtons has filled in every field.
		 */
		void onTransportReady(ToggleButtonController controller);
	}

	public void styleHorizontalMeter(final HorizontalProgressBar meter) {
		// Unlike styleSmallHorizontalMeter, this sets no margins; with max 100, levels use a 0 to
		// 100 scale.
		meter.setProgressDrawable(
			ProgressDrawables.createHorizontalProgress(
				DrawableFactory.getDrawable("rvumeter_h_bg.png"),
				DrawableFactory.getDrawable("rvumeter_h_left.png"), 
				DrawableFactory.getDrawable("rvumeter_h_right.png")
			)
		);

		meter.setMax(100);
	}

	public void styleHorizontalSeekBar(final HorizontalSeekBar seekBar, final int colorMode) {
		// Horizontal counterpart of styleVerticalSeekBar. It uses getVerticalPadding as the
		// horizontal factor, sets margins of the spacing at the sides only and always applies the
		// typeface. colorMode 2 gives a black single track over the secondary layer with bars
		// overlay. Any other value uses transparent drawables for both layers, leaving the inset
		// background and the thumbs.
		seekBar.setHorizontalPaddingFactor(getVerticalPadding());
		seekBar.setLongSideSkinPaddingFactor(getLongSidePadding());
		seekBar.setShortSideSkinPaddingFactor(getShortSidePadding());
		seekBar.setBackgroundSkin(DrawableFactory.getScaledDrawable("rseek_bgskin.9.png", true));
		ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams)seekBar.getLayoutParams();
		int spacing = DrawableFactory.getSpacing();
		layoutParams.setMargins(spacing, 0, spacing, 0);
		seekBar.setLayoutParams(layoutParams);
		seekBar.applyTypeface(container, getTypeface());
		Drawable progressDrawable;
		
		switch (colorMode) {
			case 2:
				progressDrawable = ProgressDrawables.createHorizontalProgress(
					BackgroundFactory.createInsetDrawable(
						2, DrawableFactory.getScaledDrawable("rseek_h_bg.9.png", true)
					),
					DrawableFactory.getScaledDrawable("rseek_h_black_single.9.png", true), 
					DrawableFactory.getDrawable("rseek_h_sec_single.9.png")
				);
				seekBar.setBarsOverlay(true);
				break;
			default:
				progressDrawable = ProgressDrawables.createHorizontalProgress(
					BackgroundFactory.createInsetDrawable(
						2, DrawableFactory.getScaledDrawable("rseek_h_bg.9.png", true)
					),
					DrawableFactory.getDrawable("rseek_h_transp.9.png"), 
					DrawableFactory.getDrawable("rseek_h_transp.9.png")
				);
		}

		seekBar.setProgressDrawable(progressDrawable);
		seekBar.setThumbPrim(DrawableFactory.getDrawable("rseek_h_thumb_prim.png"));
		seekBar.setThumbDisabled(DrawableFactory.getDrawable("rseek_h_thumb_disabled.png"));
	}

	public void styleHorizontalSeekBarAt(final int id) {
		// Mode 0, the transparent-track variant; id must name a HorizontalSeekBar.
		styleHorizontalSeekBar((HorizontalSeekBar)findView(id), 0);
	}

	public void styleHorizontalSeekBarMode(final int id) {
		// Mode 2, the black track with bars overlay.
		styleHorizontalSeekBar((HorizontalSeekBar)findView(id), 2);
	}

	public void styleVerticalSeekBarOverlayAt(final int id) {
		// Vertical mode 2 with alpha override 0 and the typeface applied; id must name a
		// VerticalSeekBar.
		styleVerticalSeekBar((VerticalSeekBar)findView(id), 2, 0, true);
	}

	public void styleXyPadOverlayAt(final int id) {
		// XY pad mode 2 with translucent active thumbs; id must name an XyPad.
		styleXyPad((XyPad)findView(id), 2, true);
	}

	public void styleSmallHorizontalMeter(final HorizontalProgressBar meter) {
		// Margins are the reverse of styleVerticalMeterWithMargin: the spacing times 1.75,
		// rounded, at the sides and the plain spacing above and below. The max is also 100.
		ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams)meter.getLayoutParams();
		int spacing = DrawableFactory.getSpacing();
		int extra = (int)((float)spacing * 1.75f + 0.5f);
		layoutParams.setMargins(extra, spacing, extra, spacing);
		meter.setLayoutParams(layoutParams);
		meter.setProgressDrawable(
			ProgressDrawables.createHorizontalProgress(
				DrawableFactory.getDrawable("rvumetersmall_h_bg.png"),
				DrawableFactory.getDrawable("rvumetersmall_h_left.png"), 
				DrawableFactory.getDrawable("rvumetersmall_h_right.png")
			)
		);
		meter.setMax(100);
	}

	public void triggerAction(final int actionId) {
		// Any NullPointerException is swallowed, whether it comes from activity2 being null after
		// release or from inside engineEnable.
		try {
			activity2.engineEnable(actionId);
		} catch (NullPointerException exception) {
			;
		}
	}

	public void triggerOtherAction(final int actionId) {
		// Same rule as triggerAction, for engineDisable.
		try {
			activity2.engineDisable(actionId);
		} catch (NullPointerException exception) {
			;
		}
	}

	public void bindTransportButtons(
			final View panelView, final TransportListener listener) {
		// Wires the transport panel into a new ToggleButtonController: two indicator views, three
		// buttons registered through registerTouchOff, twelve prebuilt backgrounds, a meter and a
		// status bar. It then hands the controller to listener. Only onNormalDrawable,
		// secondaryOffDrawable and tertiaryOffDrawable are applied here; the other backgrounds are
		// stored on the controller.
		final ToggleButtonController controller = new ToggleButtonController();
		controller.leftIndicator = panelView.findViewById(ResourceIds11.midiLedLeft);
		controller.leftIndicator.setBackground(
			BackgroundFactory.createIconBackground(
				2, "rled_mididin.png", 0
			)
		);
		controller.rightIndicator = panelView.findViewById(ResourceIds11.midiLedRight);
		controller.rightIndicator.setBackground(
			BackgroundFactory.createIconBackground(
				2, "rled_mididin.png", 0
			)
		);
		controller.primaryButton = (CustomPaddingButton)panelView.findViewById(ResourceIds11.transportPlay);
		// The play and record buttons are set not to track pressed state; stop keeps whatever the
		// layout defined.
		controller.primaryButton.setPressedStateAware(false);
		registerTouchOff(controller.primaryButton);
		// Gravity 85 is Gravity.BOTTOM (80) with Gravity.RIGHT (5). The padding factors then inset
		// the text from that corner.
		controller.primaryButton.setGravity(85);
		controller.primaryButton.setCustomTextBoxFactor(0.265f);
		controller.primaryButton.setBottomPaddingFactor(0.155f);
		controller.primaryButton.setRightPaddingFactor(0.117f);
		controller.primaryButton.setTextColors(
			AppTheme.textColors[2], AppTheme.borderColors[2], AppTheme.shadowColors[2]
		);
		controller.primaryButton.applyTypeface(container, getTypeface());
		controller.secondaryButton = (CustomPaddingButton)panelView.findViewById(ResourceIds11.transportStop);
		registerTouchOff(controller.secondaryButton);
		controller.secondaryButton.applyTypeface(container, getTypeface());
		controller.tertiaryButton = (CustomPaddingButton)panelView.findViewById(ResourceIds11.transportRecord);
		controller.tertiaryButton.setPressedStateAware(false);
		registerTouchOff(controller.tertiaryButton);
		controller.tertiaryButton.applyTypeface(container, getTypeface());
		// The six play backgrounds pair a base nine-patch with the play or play-running icon; the
		// _lcsel bases give the Alt variants.
		controller.onNormalDrawable = BackgroundFactory.createBackground(
			DrawableFactory.getDrawable("rbutton_off_lc.9.png"),
			BackgroundFactory.createIconBackground(
				2, "rbutton_cmnland_tplay.png", 3
			)
		);
		controller.offPressedDrawable = BackgroundFactory.createBackground(
			DrawableFactory.getDrawable("rbutton_on3_lc.9.png"),
			BackgroundFactory.createIconBackground(
				2, "rbutton_cmnland_tplay.png", 2
			)
		);
		controller.offNormalDrawable = BackgroundFactory.createBackground(
			DrawableFactory.getDrawable("rbutton_on3_lc.9.png"),
			BackgroundFactory.createIconBackground(
				2, "rbutton_cmnland_tplayrunning.png", 2
			)
		);
		controller.onAltNormalDrawable = BackgroundFactory.createBackground(
			DrawableFactory.getDrawable("rbutton_off_lc_lcsel.9.png"),
			BackgroundFactory.createIconBackground(
				2, "rbutton_cmnland_tplay.png", 3
			)
		);
		controller.offAltPressedDrawable = BackgroundFactory.createBackground(
			DrawableFactory.getDrawable("rbutton_on3_lc_lcsel.9.png"),
			BackgroundFactory.createIconBackground(
				2, "rbutton_cmnland_tplay.png", 2
			)
		);
		controller.offAltNormalDrawable = BackgroundFactory.createBackground(
			DrawableFactory.getDrawable("rbutton_on3_lc_lcsel.9.png"),
			BackgroundFactory.createIconBackground(
				2, "rbutton_cmnland_tplayrunning.png", 2
			)
		);
		controller.primaryButton.setBackground(controller.onNormalDrawable);
		controller.secondaryOffDrawable = BackgroundFactory.createBackground(
			DrawableFactory.getToggleDrawable(
				"rbutton_on_lc.9.png", "rbutton_off_lc.9.png", false
			), 
			BackgroundFactory.createTintedIcon(
				2, "rbutton_cmnland_tstop.png", false
			)
		);
		controller.secondaryOnDrawable = BackgroundFactory.createBackground(
			DrawableFactory.getToggleDrawable(
				"rbutton_on_lc_lcsel.9.png", "rbutton_off_lc_lcsel.9.png", false
			), 
			BackgroundFactory.createTintedIcon(
				2, "rbutton_cmnland_tstop.png", false
			)
		);
		controller.secondaryButton.setBackground(controller.secondaryOffDrawable);
		controller.tertiaryOffDrawable = BackgroundFactory.createBackground(
			DrawableFactory.getDrawable("rbutton_off_lc.9.png"),
			BackgroundFactory.createIconBackground(
				2, "rbutton_cmnland_trec.png", 3
			)
		);
		controller.tertiaryOnDrawable = BackgroundFactory.createBackground(
			DrawableFactory.getDrawable("rbutton_off_lc_lcsel.9.png"),
			BackgroundFactory.createIconBackground(
				2, "rbutton_cmnland_trec.png", 3
			)
		);
		controller.tertiaryAltOnDrawable = BackgroundFactory.createBackground(
			DrawableFactory.getDrawable("rbutton_on2_lc.9.png"),
			BackgroundFactory.createIconBackground(
				2, "rbutton_cmnland_trec.png", 1
			)
		);
		controller.tertiaryAltOffDrawable = BackgroundFactory
			.createBackground(
				DrawableFactory.getDrawable("rbutton_on2_lc_lcsel.9.png"),
				BackgroundFactory.createIconBackground(
					2, "rbutton_cmnland_trec.png", 1
				)
			);
		controller.tertiaryButton.setBackground(controller.tertiaryOffDrawable);
		// The meter frame gets the spacing times 1.75 at the sides and the plain spacing above and
		// below, like styleSmallHorizontalMeter, before the meter inside it is styled.
		final View meter = (LinearLayout)panelView.findViewById(ResourceIds11.vuMeterFrame);
		ViewGroup.MarginLayoutParams margins = (ViewGroup.MarginLayoutParams)meter.getLayoutParams();
		int spacing = DrawableFactory.getSpacing();
		int extra = (int)((float)spacing * 1.75f + 0.5f);
		margins.setMargins(extra, spacing, extra, spacing);
		meter.setLayoutParams(margins);
		controller.progressBar = (HorizontalProgressBar)panelView.findViewById(ResourceIds11.vuMeter);
		styleHorizontalMeter(controller.progressBar);
		controller.rootView = panelView.findViewById(ResourceIds11.transportStatusBar);
		margins = (ViewGroup.MarginLayoutParams)controller.rootView.getLayoutParams();
		// The status bar gets a right margin of twice the spacing and starts in inactiveColor.
		margins.setMargins(0, 0, spacing * 2, 0);
		controller.rootView.setLayoutParams(margins);
		controller.inactiveColor = ThemeColors.getTrackColor();
		controller.activeColor = ThemeColors.getTextColor();
		controller.rootView.setBackgroundColor(controller.inactiveColor);
		// Called last, so the listener receives a fully built controller.
		listener.onTransportReady(controller);
	}

	public void bindLevelIndicator(
			final View screen, final LevelListener listener) {
		// Same as bindLevelIndicatorWithText with the header left visible.
		bindLevelIndicatorWithText(screen, false, listener);
	}

	/**
	 * Any RuntimeException from startRefreshTimer is swallowed, including the null activity after
	 * release.
	 */
	public void refreshActivitySafely() {
		try {
			activity2.startRefreshTimer();
		} catch (RuntimeException exception) {
			;
		}
	}

	public void bindLevelIndicatorWithText(
			final View screen, final boolean hideLabel, final LevelListener listener) {
		// INVISIBLE hides the header but keeps its space in the layout. The grid handler gets the
		// level label, and the 16 LED channels are created before both are handed to the listener.
		if (hideLabel) {
			screen.findViewById(ResourceIds11.levelHeader).setVisibility(View.INVISIBLE);
		}
		final GridHandler handler = new GridHandler();
		handler.label = (DynamicTextView)screen.findViewById(ResourceIds11.levelLabel);
		final Channel[] channels = createLedStates(screen);
		listener.onLevelsReady(channels, handler);
	}

	public Drawable styleToolTipLabel(final DynamicSolidTextView view, final int trackIndex) {
		// Only the two tooltip text view types get a tooltip: the horizontal one uses variant 1
		// for trackIndex 0 and 0 otherwise, the vertical one always 0. Then come the regular font,
		// opaque black text (-16777216 is 0xFF000000), the off label box for trackIndex and side
		// padding of twice the spacing. Returns the drawable it set.
		if (view instanceof DynamicSolidTwWithToolTip) {
			((DynamicSolidTwWithToolTip)view).initToolTip(container, getTypeface(), trackIndex == 0 ? 1 : 0);
		} else if (view instanceof VerticalDynamicSolidTwWithToolTip) {
			((VerticalDynamicSolidTwWithToolTip)view).initToolTip(container, getTypeface(), 0);
		}
		view.setTypeface(AppTheme.fontRegular, AppTheme.labelTypefaceStyle);
		view.setTextColor(-16777216);
		final Drawable drawable = getTrackLabelBoxOffDrawable(trackIndex);
		view.setBackground(drawable);
		final int padding = DrawableFactory.getSpacing() * 2;
		view.setPadding(padding, 0, padding, 0);
		return drawable;
	}

	public Channel[] createLedStates(final View screen) {
		// Index 0 holds levelLed1 and index 15 holds levelLed16. Each id must exist in screen,
		// because createLedState sets a background on the view it finds.
		Channel[] channels = new Channel[] {
			createLedState(screen.findViewById(ResourceIds11.levelLed1)),
			createLedState(screen.findViewById(ResourceIds11.levelLed2)),
			createLedState(screen.findViewById(ResourceIds11.levelLed3)),
			createLedState(screen.findViewById(ResourceIds11.levelLed4)),
			createLedState(screen.findViewById(ResourceIds11.levelLed5)),
			createLedState(screen.findViewById(ResourceIds11.levelLed6)),
			createLedState(screen.findViewById(ResourceIds11.levelLed7)),
			createLedState(screen.findViewById(ResourceIds11.levelLed8)),
			createLedState(screen.findViewById(ResourceIds11.levelLed9)),
			createLedState(screen.findViewById(ResourceIds11.levelLed10)),
			createLedState(screen.findViewById(ResourceIds11.levelLed11)),
			createLedState(screen.findViewById(ResourceIds11.levelLed12)),
			createLedState(screen.findViewById(ResourceIds11.levelLed13)),
			createLedState(screen.findViewById(ResourceIds11.levelLed14)),
			createLedState(screen.findViewById(ResourceIds11.levelLed15)),
			createLedState(screen.findViewById(ResourceIds11.levelLed16))
		};
		return channels;
	}

	public final Channel createLedState(final View piece) {
		// Loads all four LED drawables for this channel and starts the view on red off. piece must
		// not be null.
		final Channel channel = new Channel(piece);
		channel.yellowOn =
			DrawableFactory.getScaledDrawable("rled_yellow_on.png", true);
		channel.yellowOff =
			DrawableFactory.getScaledDrawable("rled_yellow_off.png", true);
		channel.redOn =
			DrawableFactory.getScaledDrawable("rled_red_on.png", true);
		channel.redOff =
			DrawableFactory.getScaledDrawable("rled_red_off.png", true);
		piece.setBackground(channel.redOff);
		return channel;
	}

	@Override
	public void onActivityResult(
			final int sectionIndex, final int configIndex, final Intent data) {
		// The result is ignored.
		;
	}

	@Override
	public void onFlagChanged(
			final int requestId, final boolean granted) {
		// Forwards the request id and result only when a listener is set.
		if (changeListener != null) {
			changeListener.onRequestResult(requestId, granted);
		}
	}

	public void stopPlaybackSafely() {
		// Same NullPointerException rule as triggerAction, for resetEngine.
		try {
			activity2.resetEngine();
		} catch (NullPointerException exception) {
			;
		}
	}

	public AutoCloneHolder bindAutoCloneCell(
			final View cell, final Listener listener) {
		// Same as bindAutoCloneView with force false, so the purple drawables are not loaded.
		return bindAutoCloneView(cell, false, listener);
	}

	public AutoCloneHolder bindAutoCloneView(
			final View root,
			final boolean force,
			final Listener listener) {
		// Binds an auto-clone cell. Eight red and eight yellow LEDs start off, two shift buttons
		// get icon backgrounds and touch registration, and the toggle is chosen by device tier. A
		// tap anywhere on the autoCloneBox container runs confirmAutoCloneBars, and a long press
		// opens showAutoCloneBarsDialog. Both listeners capture the same holder that is returned.
		final Resources resources = getResources();
		final AutoCloneHolder holder = new AutoCloneHolder();
		final View[] yellowLeds = {
			root.findViewById(ResourceIds11.yellowLed1),
			root.findViewById(ResourceIds11.yellowLed2),
			root.findViewById(ResourceIds11.yellowLed3),
			root.findViewById(ResourceIds11.yellowLed4),
			root.findViewById(ResourceIds11.yellowLed5),
			root.findViewById(ResourceIds11.yellowLed6),
			root.findViewById(ResourceIds11.yellowLed7),
			root.findViewById(ResourceIds11.yellowLed8)
		};
		final View[] redLeds = {
			root.findViewById(ResourceIds11.redLed1),
			root.findViewById(ResourceIds11.redLed2),
			root.findViewById(ResourceIds11.redLed3),
			root.findViewById(ResourceIds11.redLed4),
			root.findViewById(ResourceIds11.redLed5),
			root.findViewById(ResourceIds11.redLed6),
			root.findViewById(ResourceIds11.redLed7),
			root.findViewById(ResourceIds11.redLed8)
		};
		holder.yellowLeds = yellowLeds;
		holder.redLeds = redLeds;
		holder.redOnDrawable = DrawableFactory.getScaledDrawable("rled_red_on.png", true);
		holder.redOffDrawable = DrawableFactory.getScaledDrawable("rled_red_off.png", true);
		holder.redOffCloneDrawable = DrawableFactory.getScaledDrawable("rled_red_off_clone.png", true);
		holder.yellowOnDrawable = DrawableFactory.getScaledDrawable("rled_yellow_on.png", true);
		holder.yellowOffDrawable = DrawableFactory.getScaledDrawable("rled_yellow_off.png", true);
		
		// The purple drawables are loaded only when force is true; otherwise those holder fields
		// are not set here.
		if (force) {
			holder.purpleOnDrawable = DrawableFactory.getScaledDrawable("rled_purple_on.png", true);
			holder.purpleOffDrawable = DrawableFactory.getScaledDrawable("rled_purple_off.png", true);
		}

		int i = 0;

		// Both loops assume exactly eight LEDs per color, matching the arrays above.
		while (i < 8) {
			redLeds[i].setBackground(holder.redOffDrawable);
			i += 1;
		}

		i = 0;

		while (i < 8) {
			yellowLeds[i].setBackground(holder.yellowOffDrawable);
			i += 1;
		}

		final CustomButton decrementButton = (CustomButton)root.findViewById(ResourceIds11.barShiftLeft);
		holder.leftButton = decrementButton;
		decrementButton.setBackground(BackgroundFactory.createBackground(
			DrawableFactory.getToggleDrawable("rbutton_on_lc.9.png", "rbutton_off_lc.9.png", false),
			BackgroundFactory.createIcon("rbutton_ppansmall_tleft.png", false)
		));
		registerTouchOff(holder.leftButton);
		final CustomButton incrementButton = (CustomButton)root.findViewById(ResourceIds11.barShiftRight);
		holder.rightButton = incrementButton;
		incrementButton.setBackground(BackgroundFactory.createBackground(
			DrawableFactory.getToggleDrawable("rbutton_on_lc.9.png", "rbutton_off_lc.9.png", false),
			BackgroundFactory.createIcon("rbutton_ppansmall_tright.png", false)
		));
		registerTouchOff(holder.rightButton);
		final CustomLinearLayout autoLayout = (CustomLinearLayout)root.findViewById(ResourceIds11.autoCloneBox);
		holder.container = autoLayout;
		autoLayout.applyTypeface(container, getTypeface());
		
		// Tier 3 uses the large toggle, two text lines and one background, and leaves
		// onAltDrawable unset. Other tiers use the regular toggle and also prepare the _lcsel
		// alternate.
		if (AudioDeviceState.isTier3()) {
			final CustomToggleButton autoToggle = (CustomToggleButton)root.findViewById(ResourceIds11.autoCloneToggleLarge);
			holder.toggleButton = autoToggle;
			final Drawable onDrawable = BackgroundFactory.createBackground(
				DrawableFactory.getToggleDrawable("rbutton_on.9.png", "rbutton_off.9.png", true), 
				null
			);
			holder.onDrawable = onDrawable;
			autoToggle.setBackground(onDrawable);
			autoToggle.setMaxLines(2);
			autoToggle.setText(resources.getString(ResourceIds.autoCloneBarsLabelLarge));
		} else {
			final CustomToggleButton autoToggle = (CustomToggleButton)root.findViewById(ResourceIds11.autoCloneToggle);
			holder.toggleButton = autoToggle;
			holder.onDrawable = BackgroundFactory.createBackground(
				DrawableFactory.getToggleDrawable(
					"rbutton_on_lc.9.png", "rbutton_off_lc.9.png", true
				),
				null
			);
			holder.onAltDrawable = BackgroundFactory.createBackground(
				DrawableFactory.getToggleDrawable(
					"rbutton_on_lc_lcsel.9.png", "rbutton_off_lc_lcsel.9.png", true
				),
				null
			);
			autoToggle.setBackground(holder.onDrawable);
			autoToggle.setText(resources.getString(ResourceIds.autoCloneBarsLabel));
		}

		registerTouchOff(holder.toggleButton);
		autoLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(final View v) {
				confirmAutoCloneBars(listener, holder);
			}
		});
		// Returning true consumes the long press, so no tap is delivered after it.
		autoLayout.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(final View v) {
				showAutoCloneBarsDialog(listener, holder);
				return true;
			}
		});
		return holder;
	}

	public interface LevelListener {
		/**
		 * Receives the 16 LED channels and the grid handler holding the level label.
		 */
		void onLevelsReady(Channel[] channels, GridHandler gridHandler);
	}

	/**
	 * Payload of code-2 messages; its three fields are passed to Dialogs.showInfoMessage.
	 */
	public static class InfoMessage {
		public String title;
		public String message;
		public boolean flag;
	}

	/**
	 * Payload of code-0 messages; error also decides the audio flag of the report.
	 */
	public static class ErrorMessage {
		public String text;
		public Exception error;
	}

	/**
	 * Dispatches messages posted by the send methods. Code 0 with an ErrorMessage shows an error
	 * report, 1 shows the fatal error dialog, and 2 with an InfoMessage shows an info message.
	 * Other codes, or payloads of the wrong type, are dropped. The controller is held weakly, so
	 * once it is collected every message is ignored.
	 */
	public static class UiMessageHandler extends MessageHandlerBase {
		/**
		 * A raw WeakReference, so get() needs the cast below.
		 */
		public final WeakReference owner;

		public UiMessageHandler(final DialogScreenController controller) {
			owner = new WeakReference(controller);
		}

		@Override
		public void handleMessage(final Message message) {
			final DialogScreenController controller = (DialogScreenController)
				owner.get();

			if (controller == null) {
				return;
			}

			Object obj;
			Exception ex;

			switch (message.what) {
				default: {
					break;
				}
				case 2: {
					obj = message.obj;

					if (obj instanceof InfoMessage) {
						final InfoMessage infoMessage = (InfoMessage)obj;
						Dialogs.showInfoMessage(
							controller.activity2, infoMessage.title, infoMessage.message, infoMessage.flag
						);
						return;
					}

					break;
				}
				case 1: {
					Dialogs.showFatalError(controller.activity2);
					return;
				}
				case 0: {
					obj = message.obj;

					if (obj instanceof ErrorMessage) {
						final ErrorMessage errorMessage = (ErrorMessage)obj;
						ex = errorMessage.error;
						// The last argument is whether AudioDeviceState.isAudioException
						// classifies this exception.
						Dialogs.showErrorReport(
							controller.activity2, 
							errorMessage.text, 
							ex, 
							AudioDeviceState.isAudioException(ex)
						);
						return;
					}
				}
			}
		}
	}
}
