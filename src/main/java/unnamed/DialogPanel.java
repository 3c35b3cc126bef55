/*
 * Builds and shows a popup dialog for per-track panels, styling the buttons, sliders and meters of
 * a layout the caller supplies. The int type passed between methods (0, 1 or anything else)
 * selects the label id range, the title prefix, which band and delete buttons show, and whether a
 * view is removed on dismiss. setupDialogButtons, createBands and createStripControls prepare a
 * content view, and showDialog then wraps it in a dialog built by PanelDialogBuilder. The dialog
 * field holds the shown dialog: onClose dismisses it, and the dismiss listener clears it.
 * isAvailable counts a held dialog as available.
 */
package unnamed;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import com.jalvilix.android.common.seekbar.VerticalProgressBar;
import com.jalvilix.android.common.seekbar.VerticalSeekBar;
import com.jalvilix.android.common.view.CustomButton;
import com.jalvilix.android.common.view.CustomToggleButton;
import com.jalvilix.android.common.view.DynamicSolidTextView;
import com.jalvilix.android.common.view.ReleaseAwareButton;

/**
 * Dialog panel. 
 */
public class DialogPanel extends DialogScreenController {
	/**
	 * The dialog most recently created by showDialog, or null. The dismiss listener clears it only
	 * while it still refers to that same dialog.
	 */
	public Dialog dialog = null;
	/**
	 * The panel this one was built from; its activity2, layoutId and rootView are reused, and
	 * release sets this field to null.
	 */
	public DialogScreenController parentPanel;

	/**
	 * Shares the parent's layout id and root view instead of getting its own, passes null as the
	 * second super argument, and gives this panel its own Events touch helper.
	 */
	public DialogPanel(DialogScreenController parentPanel) {
		super(parentPanel.activity2, null);
		layoutId = parentPanel.layoutId;
		rootView = parentPanel.rootView;
		this.parentPanel = parentPanel;
		touchHelper = new Events();
	}

	/**
	 * Called from showDialog's dismiss listener for types 0 and 1; it hands the view to
	 * removeView2 on the given panel.
	 */
	public static void invokeRefreshView(DialogPanel panel, View v) {
		panel.removeView2(v);
	}

	/**
	 * Adds ten entries with the same texts in the same order for every type; only the ids differ:
	 * 17 to 26 for type 0, 42 to 51 for type 1, and 2 to 11 for any other value. For example, Mid
	 * Gain gets id 22, 47 or 7.
	 */
	public static SelectionModel buildBandLabels(int type) {
		SelectionModel labelModel = new SelectionModel(10);
		if (type == 0) {
			labelModel.addItem(17, "Low Freq");
			labelModel.addItem(18, "Low Q");
			labelModel.addItem(19, "Low Gain");
			labelModel.addItem(20, "Mid Freq");
			labelModel.addItem(21, "Mid Q");
			labelModel.addItem(22, "Mid Gain");
			labelModel.addItem(23, "High Freq");
			labelModel.addItem(24, "High Q");
			labelModel.addItem(25, "High Gain");
			labelModel.addItem(26, "Out");
		} else if (type == 1) {
			labelModel.addItem(42, "Low Freq");
			labelModel.addItem(43, "Low Q");
			labelModel.addItem(44, "Low Gain");
			labelModel.addItem(45, "Mid Freq");
			labelModel.addItem(46, "Mid Q");
			labelModel.addItem(47, "Mid Gain");
			labelModel.addItem(48, "High Freq");
			labelModel.addItem(49, "High Q");
			labelModel.addItem(50, "High Gain");
			labelModel.addItem(51, "Out");
		} else {
			labelModel.addItem(2, "Low Freq");
			labelModel.addItem(3, "Low Q");
			labelModel.addItem(4, "Low Gain");
			labelModel.addItem(5, "Mid Freq");
			labelModel.addItem(6, "Mid Q");
			labelModel.addItem(7, "Mid Gain");
			labelModel.addItem(8, "High Freq");
			labelModel.addItem(9, "High Q");
			labelModel.addItem(10, "High Gain");
			labelModel.addItem(11, "Out");
		}
		return labelModel;
	}

	/**
	 * Returns 0.9405 for compact layouts and 0.855 otherwise; showDialog passes this value to
	 * PanelDialogBuilder together with 0.525, and getSeekBarScale divides by it.
	 */
	public static float getDialogWidth() {
		if (ScreenLayout.isCompactLayout()) {
			return 0.9405f;
		}
		return 0.855f;
	}

	/**
	 * Divides a fixed 0.61325 by the dialog width times the same 0.525 that showDialog uses, so a
	 * narrower dialog gives a larger scale: compact gives 0.61325 / (0.9405 times 0.525 =
	 * 0.49376), about 1.242; otherwise 0.61325 / 0.44888, about 1.366.
	 */
	public static float getSeekBarScale() {
		return 0.61325f / (getDialogWidth() * 0.525f);
	}

	/**
	 * Drops the parent reference after the base release, so this panel no longer refers to the
	 * parent.
	 */
	@Override
	public void release() {
		super.release();
		parentPanel = null;
	}

	/**
	 * Runs the base close, then dismisses any held dialog; that dismissal goes through the
	 * listener installed in showDialog, which fires the caller's callback and clears the field.
	 */
	@Override
	public void onClose() {
		super.onClose();
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	/**
	 * Builds "prefix: title". The prefix comes from labelOf(index) for type 0,
	 * suffixLabelOf(index) for type 1, and the master track string for any other type, in which
	 * case index is ignored.
	 */
	public String formatTitle(int index, int type, String title) {
		String title2;
		Resources res = getResources();
		if (type == 0) {
			title2 = DialogScreenController.labelOf(index);
		} else if (type == 1) {
			title2 = DialogScreenController.suffixLabelOf(index);
		} else {
			title2 = res.getString(StringIds.masterTrackLabel);
		}
		title2 += ": ";
		title2 += title;
		return title2;
	}

	/**
	 * Fills a ToggleSeekPanel from the views inside one band frame: the band name, the title,
	 * value and hint labels, three sliders styled by initSlider against the whole container, and
	 * an on/off toggle. The action button gets a style and on/off texts for types 0 and 2. It is
	 * made invisible for type 1 and left as laid out for other values, and in both of those cases
	 * offText and onText are not assigned.
	 */
	public final ToggleSeekPanel createBandControls(View rootView, int type, int titleResId, boolean drawScale,
			ViewGroup container) {
		Resources res = getResources();
		ToggleSeekPanel result = new ToggleSeekPanel();
		DynamicSolidTextView toggleLabel = (DynamicSolidTextView) rootView
				.findViewById(ViewIds.bandNameText);
		toggleLabel.setText(getResources().getString(titleResId));
		applyTextColor(toggleLabel);
		//
		result.titleLabel = (DynamicSolidTextView) rootView
				.findViewById(ViewIds.bandTitleText);
		result.valueLabel = (DynamicSolidTextView) rootView
				.findViewById(ViewIds.bandValueText);
		result.hintLabel = (DynamicSolidTextView) rootView
				.findViewById(ViewIds.bandHintText);
		result.primarySlider = (VerticalSeekBar) rootView
				.findViewById(ViewIds.bandPrimarySlider);
		initSlider(result.primarySlider, container);
		result.secondarySlider = (VerticalSeekBar) rootView
				.findViewById(ViewIds.bandSecondarySlider);
		initSlider(result.secondarySlider, container);
		result.tertiarySlider = (VerticalSeekBar) rootView
				.findViewById(ViewIds.bandTertiarySlider);
		initSlider(result.tertiarySlider, container);
		//
		result.toggle = (CustomToggleButton) rootView
				.findViewById(ViewIds.bandToggle);
		// The toggle's button drawable is built with true as its last argument, unlike the action
		// buttons, which pass false.
		result.toggle.setBackground(LayeredDrawables.createWithOverlay(
				ButtonDrawables.createButton("rbutton_on.9.png", "rbutton_off.9.png",
						true), null));
		result.toggle.setCheckedAndUncheckedText(
				res.getString(StringIds.onLabel),
				res.getString(StringIds.offLabel));
		//
		result.actionButton = (CustomButton) rootView
				.findViewById(ViewIds.bandActionButton);
		switch (type) {
			case 0:
				result.actionButton.setBackground(LayeredDrawables.createWithOverlay(
						ButtonDrawables.createButton("rbutton_on.9.png", "rbutton_off.9.png", false), null));
				result.offText = res.getString(StringIds.bandActionOffLabel);
				result.onText = res.getString(StringIds.bandActionOnLabel);
				break;
			case 1:
				// INVISIBLE, unlike GONE, keeps the space the button takes in the band frame.
				result.actionButton.setVisibility(View.INVISIBLE);
				break;
			case 2:
				result.actionButton.setBackground(LayeredDrawables.createWithOverlay(
						ButtonDrawables.createButton("rbutton_on.9.png", "rbutton_off.9.png", false), null));
				result.offText = res.getString(StringIds.bandActionOffLabel);
				result.onText = res.getString(StringIds.bandActionOnLabel);
				break;
		}
		return result;
	}

	/**
	 * Collects a track strip's controls from container into a ToggleSeekControl and records
	 * trackIndex as its position. A trackIndex of -1 hides the solo and bypass views and blanks
	 * Ln. In that case button and toggleButton are not assigned, so callers cannot rely on them
	 * for that strip.
	 */
	public ToggleSeekControl createStripControls(ViewGroup container,
			int trackIndex) {
		final Resources res = getResources();
		ToggleSeekControl controlState = new ToggleSeekControl();
		//
		controlState.valueLabel = (DynamicSolidTextView) container
				.findViewById(ViewIds.stripValueText);
		//
		controlState.secondToggleButton = (CustomToggleButton) container
				.findViewById(ViewIds.stripLinkToggle);
		controlState.secondToggleButton.setBackground(
			LayeredDrawables.createWithOverlay(
				ButtonDrawables.createButton("rbutton_on.9.png", "rbutton_off.9.png", true), null));
		controlState.secondToggleButton.setMaxLines(2);
		controlState.secondToggleButton.setText(res.getString(StringIds.stripLinkLabel));
		//
		controlState.seekBar = (VerticalSeekBar) container
				.findViewById(ViewIds.stripSeekBar);
		initSlider(controlState.seekBar, container);
		//
		controlState.progressBar = (VerticalProgressBar) container.findViewById(ViewIds.stripLevelMeter);
		styleVerticalMeter(controlState.progressBar);
		//
		int margin = ButtonDrawables.getMargin();
		View frame1 = container.findViewById(ViewIds.Rt);
		ViewGroup.MarginLayoutParams frameLayout1 = (ViewGroup.MarginLayoutParams) frame1
				.getLayoutParams();
		frameLayout1.setMargins(margin, margin, margin, margin);
		frame1.setLayoutParams(frameLayout1);
		View frame2 = container.findViewById(ViewIds.St);
		ViewGroup.MarginLayoutParams frameLayout2 = (ViewGroup.MarginLayoutParams) frame2
				.getLayoutParams();
		frameLayout2.setMargins(margin, margin, margin, margin);
		frame2.setLayoutParams(frameLayout2);
		if (trackIndex == -1) {
			container.findViewById(ViewIds.f8).setVisibility(View.GONE);
			container.findViewById(ViewIds.stripBypassToggle).setVisibility(View.GONE);
			container.findViewById(ViewIds.Ln).setVisibility(View.INVISIBLE);
		} else {
			controlState.button = (ReleaseAwareButton) container
					.findViewById(ViewIds.f8);
			controlState.button.setBackground(
				LayeredDrawables.createWithOverlay(
						ButtonDrawables.createButton("rbutton_playsound.9.png",
								"rbutton_off.9.png", false), null));
			controlState.button.setText(res.getString(StringIds.stripSoloLabel));
			controlState.button.setColors(
					AppTheme.fillColors[2],
					AppTheme.borderColors[2],
					AppTheme.shadowColors[2]);
			// Only the solo button is registered for touch handling here, through registerTouchOn.
			registerTouchOn(controlState.button);
			//
			controlState.toggleButton = (CustomToggleButton) container
					.findViewById(ViewIds.stripBypassToggle);
			controlState.toggleButton.setBackground(LayeredDrawables.createWithOverlay(
					ButtonDrawables.createButton("rbutton_solo.9.png", "rbutton_off.9.png", true), null));
			controlState.toggleButton.setText(res.getString(StringIds.stripBypassLabel));
			controlState.toggleButton.setTextColors(
					AppTheme.fillColors[2],
					AppTheme.borderColors[2],
					AppTheme.shadowColors[2]);
		}
		//
		controlState.position = trackIndex;
		//
		return controlState;
	}

	@Override
	public void setContainer(ViewGroup paramViewGroup) {
		super.setContainer(paramViewGroup);
	}

	/**
	 * Creates the low, mid and high bands in that order with types 0, 1 and 2, so index 1 is the
	 * mid band, whose action button is hidden. Only the mid band passes true for drawScale.
	 */
	public ToggleSeekPanel[] createBands(ViewGroup container) {
		ToggleSeekPanel[] result = new ToggleSeekPanel[3];
		//
		result[0] = createBandControls(container.findViewById(ViewIds.lowBandFrame),
				0, StringIds.lowBandTitle, false, container);
		result[1] = createBandControls(container.findViewById(ViewIds.midBandFrame),
				1, StringIds.midBandTitle, true, container);
		result[2] = createBandControls(container.findViewById(ViewIds.highBandFrame),
				2, StringIds.highBandTitle, false, container);
		return result;
	}

	/**
	 * True when the base reports availability or while a dialog is held; showDialog uses this to
	 * close the previous dialog first.
	 */
	@Override
	public boolean isAvailable() {
		if (super.isAvailable()) {
			return true;
		}
		if (dialog != null) {
			return true;
		}
		return false;
	}

	/**
	 * Styles the shared chrome of the dialog content: background, frame, spacing of three views,
	 * the title, and the OK, close, delete, save and cancel buttons. No click handlers are set
	 * here; showDialog wires the close button.
	 */
	public void setupDialogButtons(ViewGroup container, int trackIndex,
			int type) {
		Resources res = getResources();
		container.setBackground(BackgroundProvider.getPanelBackground());
		Drawable frameDrawable = ButtonDrawables.createFrame(
				"ctrl_frame.9.png", !ButtonDrawables.lightVariant);
		container.findViewById(ViewIds.effectsDialogFrame).setBackground(frameDrawable);
		// The inset is the large spacing plus 1 converted by DisplayUnits.toPixels. It is passed
		// as the second and fourth values to all three views, with 0 for the first and third.
		float left = DialogScreenController.largeSpacing + DisplayUnits.toPixels(1f);
		View v1 = container.findViewById(ViewIds.Yh);
		applyColoredWidth(v1, 0, left, 0, left);
		View v2 = container.findViewById(ViewIds.Zh);
		applyColoredWidth(v2, 0, left, 0, left);
		View v3 = container.findViewById(ViewIds.ai);
		applyColoredWidth(v3, 0, left, 0, left);
		DynamicSolidTextView titleLabel = (DynamicSolidTextView) container.findViewById(ViewIds.effectsDialogTitle);
		titleLabel.setText(formatTitle(trackIndex, type, res.getString(StringIds.effectsDialogTitle)));
		titleLabel.setTypeface(AppTheme.fontBold, AppTheme.fontSize);
		//
		CustomButton okButton = (CustomButton) container.findViewById(ViewIds.effectsOkButton);
		okButton.setBackground(LayeredDrawables.createWithOverlay(
				ButtonDrawables.createButton("rbutton_on.9.png", "rbutton_off.9.png", false), null));
		okButton.setText(res.getString(StringIds.effectsOkLabel));
		okButton.setColors(
			AppTheme.fillColors[2],
			AppTheme.borderColors[2],
			AppTheme.shadowColors[2]);
		//
		View closeButton = container.findViewById(ViewIds.dialogCloseButton);
		closeButton.setBackground(LayeredDrawables.createWithOverlay(
				ButtonDrawables.createButton("rbutton_on.9.png", "rbutton_off.9.png", false),
				LayeredDrawables.createOverlay(2, "rbutton_synthland_tclose.png", false)));
		//
		CustomButton deleteButton = (CustomButton) container
				.findViewById(ViewIds.effectsDeleteButton);
		deleteButton.setBackground(LayeredDrawables.createWithOverlay(
				ButtonDrawables.createButton("rbutton_on.9.png", "rbutton_off.9.png", false), null));
		deleteButton.setText(res.getString(StringIds.effectsDeleteLabel));
		deleteButton.setColors(
			AppTheme.fillColors[2],
			AppTheme.borderColors[2],
			AppTheme.shadowColors[2]);
		// Delete is shown for types 0 and 1, and for type 2 only when
		// AudioDeviceState.isTier3Alt() holds; in every other case its visibility stays as the
		// layout defines it.
		if (type == 0) {
			deleteButton.setVisibility(View.VISIBLE);
		} else if (type == 1) {
			deleteButton.setVisibility(View.VISIBLE);
		} else if (type == 2) {
			if (AudioDeviceState.isTier3Alt()) {
				deleteButton.setVisibility(View.VISIBLE);
			}
		}
		//
		CustomButton saveButton = (CustomButton) container.findViewById(ViewIds.effectsSaveButton);
		// Save uses a single drawable and takes the fill color as its third color. It starts
		// disabled, and nothing in this method enables it.
		saveButton.setBackground(LayeredDrawables.createWithOverlay(
				ButtonDrawables.createSingle("rbutton_on.9.png"), null));
		saveButton.setText(res.getString(StringIds.effectsSaveLabel));
		saveButton.setColors(
			AppTheme.fillColors[2],
			AppTheme.borderColors[2],
			AppTheme.fillColors[2]);
		saveButton.setEnabled(false);
		//
		CustomButton cancelButton = (CustomButton) container
				.findViewById(ViewIds.effectsCancelButton);
		cancelButton.setBackground(LayeredDrawables.createWithOverlay(
				ButtonDrawables.createButton("rbutton_on.9.png", "rbutton_off.9.png", false), null));
		cancelButton.setText(res.getString(StringIds.effectsCancelLabel));
		cancelButton.setColors(
			AppTheme.fillColors[2],
			AppTheme.borderColors[2],
			AppTheme.shadowColors[2]);
	}

	/**
	 * Applies the shared vertical seek-bar style, then scales the typeface against the container
	 * by getSeekBarScale, so slider text follows the compact or normal dialog width.
	 */
	public void initSlider(VerticalSeekBar seekBar, ViewGroup container) {
		styleVerticalSeekBar(seekBar, 0, 0, false);
		seekBar.applyTypefaceScaled(container, getSeekBarScale(), getTypeface(),
				0);
	}

	public void showDialog(final ViewGroup contentView, final int type,
			final DismissCallback onDismiss) {
		// The theme is read from container before any previous dialog is closed.
		int dialogTheme = PanelDialogBuilder.themeFor(container);
		if (isAvailable()) {
			onClose();
		}
		PanelDialogBuilder dialogBuilder = new PanelDialogBuilder(activity2,
				getDialogWidth(), 0.525f, dialogTheme, false);
		final Dialog newDialog = dialogBuilder.setView(contentView).create();
		dialog = newDialog;
		DialogScreenController.activeDialog = newDialog;
		// On dismiss, the caller's callback runs first with the type. For types 0 and 1 the f8
		// view then goes to invokeRefreshView, and last the field is cleared. The identity check
		// stops a late dismissal of an older dialog from clearing a newer one stored by a later
		// call.
		newDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				onDismiss.onDismissed(type);
				if ((type == 0) || (type == 1)) {
					invokeRefreshView(DialogPanel.this,
							contentView.findViewById(ViewIds.f8));
				}
				if (DialogPanel.this.dialog == newDialog) {
					clearDialogReference(DialogPanel.this.dialog);
					DialogPanel.this.dialog = null;
				}
			}
		});
		// The close button dismisses through the same listener, so closing by button and closing
		// through onClose take the same path.
		contentView.findViewById(ViewIds.dialogCloseButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				newDialog.dismiss();
			}
		});
		newDialog.show();
	}

	/**
	 * Receives the type that was given to showDialog; it runs before the panel drops its dialog
	 * reference.
	 */
	public interface DismissCallback {
		void onDismissed(int type);
	}
}
