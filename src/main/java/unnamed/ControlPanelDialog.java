/*
 * Builds and shows a floating control-panel dialog on top of an owner screen controller, and
 * borrows that owner's activity, layout id and root view. createSynthPanel and createSoloButtons
 * look up widgets inside a supplied view tree, style them and return holder objects. Those holders
 * keep the widgets plus spare backgrounds for later swaps, while populateDialogViews styles the
 * title and action buttons of the dialog itself. showDialog then wraps the prepared view group in
 * a PanelDialogBuilder dialog sized by the same width and height factors that the static scale
 * helpers divide by, so a position of 3 selects the compact size throughout. The current dialog is
 * held in the dialog field, which isAvailable and onClose read and which the dismiss listener
 * clears.
 */
package unnamed;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;

import com.jalvilix.android.common.seekbar.HorizontalProgressBar;
import com.jalvilix.android.common.seekbar.VerticalProgressBar;
import com.jalvilix.android.common.seekbar.VerticalSeekBar;
import com.jalvilix.android.common.view.CustomButton;
import com.jalvilix.android.common.view.CustomToggleButton;
import com.jalvilix.android.common.view.DynamicSolidTextView;
import com.jalvilix.android.common.view.DynamicTextView;
import com.jalvilix.android.common.view.ReleaseAwareButton;
import com.jalvilix.android.common.xypad.XyPad;

public class ControlPanelDialog extends DialogScreenController {
	/**
	 * Dialog currently shown by this controller, or null. showDialog sets it, and its dismiss
	 * listener clears it only while it still points at the dialog being dismissed.
	 */
	public Dialog dialog = null;
	/**
	 * Controller whose activity, layout and root view this panel shares; release sets it to null.
	 */
	public DialogScreenController owner;

	/**
	 * Passes null as the second super argument, then copies layoutId and rootView from the owner
	 * so both controllers work on the same view tree. Touch handling gets its own Events instance.
	 */
	public ControlPanelDialog(DialogScreenController owner) {
		super(owner.activity2, null);
		this.layoutId = owner.layoutId;
		this.rootView = owner.rootView;
		this.owner = owner;
		this.touchHelper = new Events();
	}

	/**
	 * Fraction of width handed to PanelDialogBuilder for every position except 3: 0.688 in compact
	 * layout, 0.623 otherwise.
	 */
	public static float getWidthFactor() {
		if (ScreenLayout.isCompactLayout())
			return 0.688f;
		return 0.623f;
	}

	/**
	 * Divides a fixed reference by the product of this width factor and the 0.744 height factor
	 * that showDialog uses for the same positions, so a smaller dialog gives a larger scale. For
	 * example 0.6241109 / (0.744 × 0.623) ≈ 1.346 normally, and 0.6241109 / (0.744 × 0.688) ≈
	 * 1.219 in compact layout.
	 */
	public static float getWidthScale() {
		return 0.6241109f / (0.744f * getWidthFactor());
	}

	/**
	 * Width fraction for position 3: 1.0 in compact layout, 0.9 otherwise.
	 */
	public static float getCompactWidthFactor() {
		if (ScreenLayout.isCompactLayout())
			return 1.0f;
		return 0.9f;
	}

	/**
	 * Same form as getWidthScale, but against the 0.497 height used for position 3: 0.6241109 /
	 * (0.497 × 0.9) ≈ 1.395 normally, or 0.6241109 / 0.497 ≈ 1.256 in compact layout.
	 */
	public static float getCompactWidthScale() {
		return 0.6241109f / (0.497f * getCompactWidthFactor());
	}

	/**
	 * Drops the owner reference only after the base class has released its own state.
	 */
	@Override
	public void release() {
		super.release();

		this.owner = null;
	}

	/**
	 * Dismissing here also fires the dismiss listener installed by showDialog, which reports the
	 * position to its callback.
	 */
	@Override
	public void onClose() {
		super.onClose();

		if (dialog != null) {
			dialog.dismiss();
		}
	}

	/**
	 * Called from the dismiss listener in showDialog with the position the dialog was shown for.
	 */
	public interface Callback {
		void onAction(int id);
	}

	/**
	 * Picks the base label by type: 0 gives labelOf(id), 1 gives suffixLabelOf(id), 2 gives the
	 * alternate title, and any other value gives the default title, so id matters only for types 0
	 * and 1. A null text returns the label alone; otherwise the two are joined with a colon and
	 * space, e.g. label "Bass" and text "Edit" give "Bass: Edit".
	 */
	public String buildLabel(int id, int type, String text) {
		String label;
		Resources res = this.getResources();

		switch (type) {
		case 0:
			label = labelOf(id);
			break;
		case 1:
			label = suffixLabelOf(id);
			break;
		case 2:
			label = res.getString(ResourceIds.panelTitleAlt);
			break;
		default:
			label = res.getString(ResourceIds.panelTitleDefault);
			break;
		}

		if (text == null) {
			return label;
		}

		return label + ": " + text;
	}

	/**
	 * An id of -1 means no solo controls: play and solo are removed from the layout and the
	 * holder's button fields are not set here. Otherwise both buttons are styled and labelled, but
	 * only the play button is registered for touch handling. The id is stored as the holder's
	 * position in both cases.
	 */
	public ToggleStateHandler createSoloButtons(ViewGroup root, int id) {
		Resources res = this.getResources();
		ToggleStateHandler buttons = new ToggleStateHandler();

		if (id == -1) {
			root.findViewById(ResourceIds11.playButton).setVisibility(View.GONE);
			root.findViewById(ResourceIds11.soloButton).setVisibility(View.GONE);
			// INVISIBLE rather than GONE keeps the spacer's size in the layout while the two
			// buttons collapse.
			root.findViewById(ResourceIds11.soloSpacer).setVisibility(View.INVISIBLE);
		} else {
			buttons.releaseButton = (ReleaseAwareButton) root
					.findViewById(ResourceIds11.playButton);
			buttons.releaseButton
					.setBackground(BackgroundFactory.combine(
							ButtonDrawables.stateList("rbutton_playsound.9.png",
									"rbutton_off.9.png", false), null));
			buttons.releaseButton.setText(res.getString(ResourceIds.playButton));
			buttons.releaseButton.setStateTextColors(AppTheme.fillColors[2],
					AppTheme.borderColors[2], AppTheme.shadowColors[2]);
			this.registerTouchOn(buttons.releaseButton);

			buttons.toggleButton = (CustomToggleButton) root
					.findViewById(ResourceIds11.soloButton);
			buttons.toggleButton
					.setBackground(BackgroundFactory.combine(
							ButtonDrawables.stateList("rbutton_solo.9.png",
									"rbutton_off.9.png", true), null));
			buttons.toggleButton.setText(res.getString(ResourceIds.soloButton));
			buttons.toggleButton.setTextColors(AppTheme.fillColors[2],
					AppTheme.borderColors[2], AppTheme.shadowColors[2]);
		}
		buttons.position = id;
		return buttons;
	}

	/**
	 * Fills a ControlPanelView2 from the child view resourceId inside root. The id picks the frame
	 * spacing, while position 3 picks the compact width scale and the short-click variant of the
	 * extra button. label becomes the extra button's text and line is stored as panelIndex.
	 * Toggles B to D, the pattern button and the two mode buttons also get spare backgrounds kept
	 * on the holder for callers to swap in.
	 */
	public ControlPanelView2 createSynthPanel(ViewGroup root, int resourceId,
			String label, int id, int line, int position) {
		Resources res = this.getResources();
		View box;
		ControlPanelView2 synthView = new ControlPanelView2();
		float widthScale;

		box = root.findViewById(resourceId);

		DynamicTextView titleLabel = (DynamicTextView) box
				.findViewById(ResourceIds11.panelTitle);

		float gapCell = gapSpacing;
		// id 1 passes the gap as both the first and third spacing arguments, id 0 only as the
		// third, and any other id only as the first.
		switch (id) {
		case 1:
			applyFrame(box, titleLabel, gapCell, 0, gapCell, 0);
			break;
		case 0:
			applyFrame(box, titleLabel, 0, 0, gapCell, 0);
			break;
		default:
			applyFrame(box, titleLabel, gapCell, 0, 0, 0);
		}

		// The same scale is passed to the XY pad, both sliders and the pattern button, so their
		// labels are sized alike.
		switch (position) {
		case 3:
			widthScale = getCompactWidthScale();
			break;
		default:
			widthScale = getWidthScale();
			break;
		}

		synthView.mainView = box.findViewById(ResourceIds11.primaryPanel);
		synthView.alternateView = box
				.findViewById(ResourceIds11.secondaryPanel);

		synthView.mainToggle = (CustomToggleButton) box
				.findViewById(ResourceIds11.mainToggle);
		synthView.mainToggle.setBackground(BackgroundFactory.combine(
				ButtonDrawables.stateList("rbutton_small_on.9.png",
						"rbutton_small_off.9.png", true), null));
		synthView.mainToggle.setCustomTextBoxFactor(0.83f);
		synthView.mainToggle.setText(res.getString(ResourceIds.mainToggleLabel));

		synthView.xyPad = (XyPad) box.findViewById(ResourceIds11.xyPad);
		setupXyPad(synthView.xyPad, root, widthScale);

		synthView.primarySeekBar = (VerticalSeekBar) box
				.findViewById(ResourceIds11.primarySlider);
		setupVolumeSlider(synthView.primarySeekBar, root, widthScale);

		synthView.secondarySeekBar = (VerticalSeekBar) box
				.findViewById(ResourceIds11.secondarySlider);
		setupVolumeSlider(synthView.secondarySeekBar, root, widthScale);

		synthView.primaryLabelView = (DynamicTextView) box
				.findViewById(ResourceIds11.primaryLabel);

		synthView.secondaryLabelView = (DynamicTextView) box
				.findViewById(ResourceIds11.secondaryLabel);

		synthView.titleView = titleLabel;

		synthView.primaryProgressBar = (VerticalProgressBar) box
				.findViewById(ResourceIds11.primaryMeter);
		styleVerticalMeter(synthView.primaryProgressBar);

		synthView.secondaryProgressBar = (VerticalProgressBar) box
				.findViewById(ResourceIds11.secondaryMeter);
		styleVerticalMeter(synthView.secondaryProgressBar);

		synthView.horizontalProgressBar = (HorizontalProgressBar) box
				.findViewById(ResourceIds11.progressBar);
		styleSmallHorizontalMeter(synthView.horizontalProgressBar);
		// Top and bottom margins are forced to zero after styling, overriding whatever the layout
		// set.
		ViewGroup.MarginLayoutParams pb = (ViewGroup.MarginLayoutParams) synthView.horizontalProgressBar
				.getLayoutParams();
		pb.topMargin = 0;
		pb.bottomMargin = 0;

		synthView.extraButton = (CustomButton) box
				.findViewById(ResourceIds11.spareButton);
		// Outside position 3 the extra button accepts long clicks and uses the long-click
		// background set; at position 3 long clicks are off and the plain background is used.
		if (position != 3) {
			synthView.extraButton.setLongClickable(true);
			synthView.extraButton
					.setBackground(BackgroundFactory.combine(
							ButtonDrawables.stateList("rbutton_on_lc.9.png",
									"rbutton_off_lc.9.png", false), null));
		} else {
			synthView.extraButton.setLongClickable(false);
			synthView.extraButton.setBackground(BackgroundFactory
					.combine(ButtonDrawables.stateList("rbutton_on.9.png",
							"rbutton_off.9.png", false), null));
		}
		synthView.extraButton.setText(label);

		synthView.toggleB = (CustomToggleButton) box
				.findViewById(ResourceIds11.toggleB);
		// Enabled and disabled backgrounds are both kept on the holder so the toggle can be
		// switched between them later; it starts with the enabled one. Toggles C and D below
		// follow the same pattern.
		synthView.toggleBEnabledBackground = BackgroundFactory.combine(ButtonDrawables
				.stateList("rbutton_on.9.png", "rbutton_off.9.png", true), null);
		synthView.toggleBDisabledBackground = BackgroundFactory.combine(
				ButtonDrawables.fromAsset("rbutton_disabled.9.png"), null);
		synthView.toggleB.setBackground(synthView.toggleBEnabledBackground);
		synthView.toggleB.setText(res.getString(ResourceIds.toggleBLabel));

		synthView.toggleC = (CustomToggleButton) box
				.findViewById(ResourceIds11.toggleC);
		synthView.toggleCEnabledBackground = BackgroundFactory.combine(ButtonDrawables
				.stateList("rbutton_on.9.png", "rbutton_off.9.png", true), null);
		synthView.toggleCDisabledBackground = BackgroundFactory.combine(
				ButtonDrawables.fromAsset("rbutton_disabled.9.png"), null);
		synthView.toggleC.setBackground(synthView.toggleCEnabledBackground);
		synthView.toggleC.setText(res.getString(ResourceIds.toggleCLabel));

		synthView.toggleD = (CustomToggleButton) box
				.findViewById(ResourceIds11.toggleD);
		synthView.toggleDEnabledBackground = BackgroundFactory.combine(ButtonDrawables
				.stateList("rbutton_on.9.png", "rbutton_off.9.png", true), null);
		synthView.toggleDDisabledBackground = BackgroundFactory.combine(ButtonDrawables
				.fromAsset("rbutton_disabled.9.png"), null);
		synthView.toggleD.setBackground(synthView.toggleDEnabledBackground);
		synthView.toggleD.setText(res.getString(ResourceIds.toggleDLabel));

		synthView.patternButton = (CustomButton) box
				.findViewById(ResourceIds11.patternButton);
		synthView.patternButton.applyScaledTypeface(root, widthScale,
				getTypeface(), 0);
		// Seven icons each get three backgrounds. Off uses the long-click frame, On uses the
		// selected long-click frame, and Alt uses the disabled frame with a disabledIcon variant.
		// The button starts on icon 0 in its Off form.
		synthView.patternBackground0Off = BackgroundFactory.combine(ButtonDrawables
				.stateList("rbutton_on_lc.9.png", "rbutton_off_lc.9.png", false),
				BackgroundFactory.icon(
						"rbutton_efxland_ttriangle.png", false));
		synthView.patternBackground1Off = BackgroundFactory
				.combine(ButtonDrawables
						.stateList("rbutton_on_lc.9.png", "rbutton_off_lc.9.png",
								false), BackgroundFactory
						.icon("rbutton_efxland_tsaw.png", false));
		synthView.patternBackground2Off = BackgroundFactory.combine(ButtonDrawables
				.stateList("rbutton_on_lc.9.png", "rbutton_off_lc.9.png", false),
				BackgroundFactory.icon("rbutton_efxland_tpulse.png",
						false));
		synthView.patternBackground3Off = BackgroundFactory.combine(ButtonDrawables
				.stateList("rbutton_on_lc.9.png", "rbutton_off_lc.9.png", false),
				BackgroundFactory.icon("rbutton_efxland_trandom.png",
						false));
		synthView.patternBackground4Off = BackgroundFactory.combine(ButtonDrawables
				.stateList("rbutton_on_lc.9.png", "rbutton_off_lc.9.png", false),
				BackgroundFactory.icon(
						"rbutton_efxland_trandomsmooth.png", false));
		synthView.patternBackground5Off = BackgroundFactory.combine(ButtonDrawables
				.stateList("rbutton_on_lc.9.png", "rbutton_off_lc.9.png", false),
				BackgroundFactory.icon(
						"rbutton_efxland_ttriplepeak.png", false));
		synthView.patternBackground6Off = BackgroundFactory
				.combine(ButtonDrawables
						.stateList("rbutton_on_lc.9.png", "rbutton_off_lc.9.png",
								false), BackgroundFactory.icon(
						"rbutton_efxland_tsine.png", false));
		synthView.patternBackground0On = BackgroundFactory
				.combine(ButtonDrawables.stateList(
						"rbutton_on_lc_lcsel.9.png",
						"rbutton_off_lc_lcsel.9.png", false),
						BackgroundFactory.icon(
								"rbutton_efxland_ttriangle.png", false));
		synthView.patternBackground1On = BackgroundFactory
				.combine(ButtonDrawables.stateList("rbutton_on_lc_lcsel.9.png",
						"rbutton_off_lc_lcsel.9.png", false),
						BackgroundFactory.icon("rbutton_efxland_tsaw.png",
								false));
		synthView.patternBackground2On = BackgroundFactory.combine(ButtonDrawables
				.stateList("rbutton_on_lc_lcsel.9.png",
						"rbutton_off_lc_lcsel.9.png", false),
				BackgroundFactory.icon("rbutton_efxland_tpulse.png", false));
		synthView.patternBackground3On = BackgroundFactory.combine(ButtonDrawables
				.stateList("rbutton_on_lc_lcsel.9.png",
						"rbutton_off_lc_lcsel.9.png", false),
				BackgroundFactory.icon("rbutton_efxland_trandom.png", false));
		synthView.patternBackground4On = BackgroundFactory
				.combine(ButtonDrawables.stateList("rbutton_on_lc_lcsel.9.png",
						"rbutton_off_lc_lcsel.9.png", false),
						BackgroundFactory.icon(
								"rbutton_efxland_trandomsmooth.png", false));
		synthView.patternBackground5On = BackgroundFactory
				.combine(ButtonDrawables.stateList("rbutton_on_lc_lcsel.9.png",
						"rbutton_off_lc_lcsel.9.png", false),
						BackgroundFactory.icon(
								"rbutton_efxland_ttriplepeak.png", false));
		synthView.patternBackground6On = BackgroundFactory
				.combine(ButtonDrawables.stateList("rbutton_on_lc_lcsel.9.png",
						"rbutton_off_lc_lcsel.9.png", false),
						BackgroundFactory.icon("rbutton_efxland_tsine.png",
								false));
		synthView.patternBackground0Alt = BackgroundFactory.combine(ButtonDrawables
				.fromAsset("rbutton_disabled_lc.9.png"), BackgroundFactory
				.disabledIcon("rbutton_efxland_ttriangle.png", 4));
		synthView.patternBackground1Alt = BackgroundFactory
				.combine(ButtonDrawables.fromAsset("rbutton_disabled_lc.9.png"),
						BackgroundFactory
								.disabledIcon("rbutton_efxland_tsaw.png", 4));
		synthView.patternBackground2Alt = BackgroundFactory.combine(ButtonDrawables
				.fromAsset("rbutton_disabled_lc.9.png"), BackgroundFactory
				.disabledIcon("rbutton_efxland_tpulse.png", 4));
		synthView.patternBackground3Alt = BackgroundFactory.combine(ButtonDrawables
				.fromAsset("rbutton_disabled_lc.9.png"), BackgroundFactory
				.disabledIcon("rbutton_efxland_trandom.png", 4));
		synthView.patternBackground4Alt = BackgroundFactory.combine(ButtonDrawables
				.fromAsset("rbutton_disabled_lc.9.png"), BackgroundFactory
				.disabledIcon("rbutton_efxland_trandomsmooth.png", 4));
		synthView.patternBackground5Alt = BackgroundFactory.combine(ButtonDrawables
				.fromAsset("rbutton_disabled_lc.9.png"), BackgroundFactory
				.disabledIcon("rbutton_efxland_ttriplepeak.png", 4));
		synthView.patternBackground6Alt = BackgroundFactory.combine(ButtonDrawables
				.fromAsset("rbutton_disabled_lc.9.png"), BackgroundFactory
				.disabledIcon("rbutton_efxland_tsine.png", 4));
		synthView.patternButton.setBackground(synthView.patternBackground0Off);

		synthView.primaryModeButton = (CustomButton) box
				.findViewById(ResourceIds11.primaryModeButton);
		// Pressed-state handling is off, and the on and off backgrounds are only stored, not
		// applied, so the background shown depends on a caller setting one.
		synthView.primaryModeButton.setPressedStateAware(false);
		synthView.primaryModeOff = BackgroundFactory.combine(
				ButtonDrawables.fromAsset("rbutton_off.9.png"), null);
		synthView.primaryModeOn = BackgroundFactory.combine(
				ButtonDrawables.fromAsset("rbutton_on.9.png"), null);
		synthView.primaryModeButton.setText(res.getString(ResourceIds.primaryModeLabel));

		synthView.secondaryModeButton = (CustomButton) box
				.findViewById(ResourceIds11.secondaryModeButton);
		synthView.secondaryModeButton.setPressedStateAware(false);
		synthView.secondaryModeOff = BackgroundFactory.combine(
				ButtonDrawables.fromAsset("rbutton_off.9.png"), null);
		synthView.secondaryModeOn = BackgroundFactory.combine(
				ButtonDrawables.fromAsset("rbutton_on2.9.png"), null);
		synthView.secondaryModeButton
				.setText(res.getString(ResourceIds.secondaryModeLabel));
		// Unlike the primary mode button, this one gets explicit state text colours, taken from
		// index 0 of the theme arrays.
		synthView.secondaryModeButton.setStateTextColors(
				AppTheme.strokeColors[0], AppTheme.borderColors[0],
				AppTheme.shadowColors[0]);

		synthView.toggleA = (CustomToggleButton) box
				.findViewById(ResourceIds11.toggleA);
		synthView.toggleA.setBackground(BackgroundFactory.combine(ButtonDrawables
				.stateList("rbutton_on.9.png", "rbutton_off.9.png", true), null));
		synthView.toggleA.setText(res.getString(ResourceIds.toggleALabel));

		synthView.panelIndex = line;
		return synthView;
	}

	/**
	 * Maps index 0 to 2 to fixed title strings; any other index gives an empty string.
	 */
	public String getTitleForIndex(int index) {
		Resources res = this.getResources();

		switch (index) {
		case 0:
			return res.getString(ResourceIds.firstIndexTitle);
		case 1:
			return res.getString(ResourceIds.secondIndexTitle);
		case 2:
			return res.getString(ResourceIds.thirdIndexTitle);
		default:
			return "";
		}
	}

	@Override
	public void setContainer(ViewGroup viewGroup2) {
		super.setContainer(viewGroup2);
	}

	/**
	 * Counts as available while a dialog from showDialog is held, even when the base class reports
	 * otherwise.
	 */
	@Override
	public boolean isAvailable() {
		if (super.isAvailable()) {
			return true;
		}

		return dialog != null;
	}

	/**
	 * Styles the dialog's own title and buttons inside root. Type 3 gets the bare label from
	 * buildLabel, which falls through to the default title, and leaves the remove, rename and
	 * learn buttons untouched. Every other type appends the suffix string and shows those three
	 * buttons, with remove starting disabled.
	 */
	public void populateDialogViews(ViewGroup root, int id, int type) {
		Resources res = this.getResources();

		root.setBackground(BackgroundProvider.panelBackground());
		DynamicSolidTextView titleLabel = (DynamicSolidTextView) root
				.findViewById(ResourceIds11.dialogTitle);
		if (type != 3) {
			titleLabel.setText(buildLabel(id, type,
					res.getString(ResourceIds.dialogTitleSuffix)));
		} else {
			titleLabel.setText(buildLabel(id, type, null));
		}
		titleLabel.setTypeface(
				AppTheme.fontBold,
				AppTheme.fontSize);

		CustomButton addButton = (CustomButton) root
				.findViewById(ResourceIds11.addButton);
		addButton.setBackground(BackgroundFactory
				.combine(ButtonDrawables.stateList("rbutton_on.9.png",
						"rbutton_off.9.png", false), null));
		addButton.setText(res.getString(ResourceIds.addLabel));
		addButton.setStateTextColors(AppTheme.fillColors[2],
				AppTheme.borderColors[2], AppTheme.shadowColors[2]);

		// The close button only gets its look here; its click handler is attached in showDialog.
		View closeButton = root.findViewById(ResourceIds11.closeButton);
		closeButton.setBackground(BackgroundFactory.combine(ButtonDrawables.stateList(
				"rbutton_on.9.png", "rbutton_off.9.png", false),
						BackgroundFactory.scaledIcon(2,
								"rbutton_synthland_tclose.png", false)));

		if (type != 3) {
			CustomButton removeButton = (CustomButton) root
					.findViewById(ResourceIds11.removeButton);
			removeButton.setBackground(BackgroundFactory
					.combine(ButtonDrawables.fromAsset("rbutton_on.9.png"), null));
			removeButton.setText(res.getString(ResourceIds.removeLabel));
			removeButton.setStateTextColors(AppTheme.fillColors[2],
					AppTheme.borderColors[2], AppTheme.fillColors[2]);
			removeButton.setVisibility(View.VISIBLE);
			removeButton.setEnabled(false);
			CustomButton renameButton = (CustomButton) root
					.findViewById(ResourceIds11.renameButton);
			renameButton.setBackground(BackgroundFactory.combine(
					ButtonDrawables.stateList("rbutton_on.9.png",
							"rbutton_off.9.png", false), null));
			renameButton.setText(res.getString(ResourceIds.renameLabel));
			renameButton.setStateTextColors(AppTheme.fillColors[2],
					AppTheme.borderColors[2], AppTheme.shadowColors[2]);
			renameButton.setVisibility(View.VISIBLE);
			CustomButton learnButton = (CustomButton) root
					.findViewById(ResourceIds11.learnButton);
			learnButton.setBackground(BackgroundFactory.combine(
					ButtonDrawables.stateList("rbutton_on.9.png",
							"rbutton_off.9.png", false), null));
			learnButton.setText(res.getString(ResourceIds.learnLabel));
			learnButton.setStateTextColors(AppTheme.fillColors[2],
					AppTheme.borderColors[2], AppTheme.shadowColors[2]);
			learnButton.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Styles the slider with fixed arguments, then scales its typeface by widthScale relative to
	 * the given group.
	 */
	public void setupVolumeSlider(VerticalSeekBar slider,
			ViewGroup throbberGroup, float widthScale) {
		styleVerticalSeekBar(slider, 1, 0, false);
		slider.applyTypefaceScaled(throbberGroup,
				widthScale, getTypeface(), 0);
	}

	/**
	 * XY pad labels are created with the same scale and typeface as the sliders.
	 */
	public void setupXyPad(XyPad xyPad, ViewGroup throbberGroup,
			float widthScale) {
		styleXyPad(xyPad, 1, false);
		xyPad.initLabels(throbberGroup, widthScale, getTypeface());
	}

	/**
	 * Shows throbberGroup, already filled by the builders above, in a new dialog, closing any
	 * dialog this controller still holds first. Position 3 uses the compact width with height
	 * 0.497; every other position uses getWidthFactor with height 0.744, the same pairs the scale
	 * helpers divide by.
	 */
	public void showDialog(final ViewGroup throbberGroup, final int position,
			final Callback action) {
		int theme = PanelDialogBuilder.themeFor(this.container);
		if (this.isAvailable()) {
			onClose();
		}

		final Dialog builder;
		float heightFactor;
		float widthFactor;
		switch (position) {
		case 3:
			widthFactor = getCompactWidthFactor();
			heightFactor = 0.497f;
			break;
		default:
			widthFactor = getWidthFactor();
			heightFactor = 0.744f;
			break;
		}
		builder = new PanelDialogBuilder(this.activity2, widthFactor,
				heightFactor, theme, false).setView(throbberGroup).create();
		// The dialog is recorded both on this controller and in the shared static slot on
		// DialogScreenController.
		this.dialog = builder;
		DialogScreenController.activeDialog = builder;

		// Runs for every way the dialog ends, including the close button below. The callback first
		// gets the position, then positions 0 and 1 remove the play button from the tree. The
		// references are cleared only if this controller still holds this same dialog, so a
		// listener from an earlier dialog cannot null out a newer one.
		builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				action.onAction(position);
				if (position == 0 || position == 1) {
					removeView2(throbberGroup
							.findViewById(ResourceIds11.playButton));
				}
				if (ControlPanelDialog.this.dialog == builder) {
					clearDialogReference(ControlPanelDialog.this.dialog);
					ControlPanelDialog.this.dialog = null;
				}
			}
		});

		// The close button dismisses rather than cancels, so it goes through the dismiss listener
		// above.
		View closeButton = throbberGroup.findViewById(ResourceIds11.closeButton);
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				builder.dismiss();
			}
		});
		builder.show();
	}
}
