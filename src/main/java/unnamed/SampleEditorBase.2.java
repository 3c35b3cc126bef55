package unnamed;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import com.jalvilix.android.common.view.CustomTabHost;
import java.util.HashSet;
import java.util.Set;

/**
 * Base for editors built on BaseEditor that shows their selection, export, tab and value dialogs.
 * Subclasses supply the channel selection and reset handling.
 */
public abstract class SampleEditorBase extends BaseEditor {

	public static boolean pendingFlag;

	public static boolean previewDisabled = false;

	/** Tag of the tab last chosen in the tab dialog. */
	public static String lastTabTag = null;

	/**
	 * Copy count chosen in the export options dialog, kept within 1..32 by its buttons.
	 */
	public int copyCount;

	public String primaryText;

	public String secondaryText;

	/**
	 * Holds the open export selection dialog. Being non-null blocks a second one.
	 */
	public Dialog deleteDialog = null;

	/**
	 * Holds the open tab dialog. Being non-null blocks a second one.
	 */
	public Dialog patternDialog = null;

	public Dialog auxiliaryDialog = null;

	public EditorState editorState;

	/**
	 * A value shown in a dialog and edited through a seek bar or the step buttons.
	 */
	public interface IndexedValueSource {
		/**
		 * In the implementations here, getCount() is the largest allowed value rather than a
		 * count, and the second argument of onSliderMoved and findIndex is the slider maximum. The
		 * middle of the slider always maps to 1000.
		 */
		void onSliderMoved(int sliderPos, int sliderMax);
		String format(int value);
		int findIndex(int value, int stepDelta);
		void select(int value);
		int getMin();
		int getCount();
		int getValue();
	}

	public void showExportDialog(final int defaultSelect) {
		if (!isReady()) return;
		// Only one selection dialog may be open at a time. The field is set just before show() and
		// cleared on dismiss.
		if (deleteDialog != null) return;

		// Only modes 0, 1, 4 and 8 are handled. Any other value gets no title, no info text and no
		// action from OK.
		final boolean isPartSelect = defaultSelect == 1;
		final boolean isSongExport = defaultSelect == 0;
		final boolean isApply = defaultSelect == 4;
		final boolean usesTrackState = isSongExport || isApply;
		final boolean isSelectionExport = defaultSelect == 8;

		final Resources res = getResources();
		final View v = LayoutInflater.from(activity).inflate(ResourceIds13.exportSelectDialog, null);

		final RadioButton rbCurPart = (RadioButton) v.findViewById(ResourceIds11.radioCurrentPart);
		if (isSongExport || isPartSelect)
			v.findViewById(ResourceIds11.partOptionsRow).setVisibility(View.VISIBLE);

		final TextView tvSelectInfo = (TextView) v.findViewById(ResourceIds11.selectInfoText);
		if (defaultSelect == 1)
			tvSelectInfo.setText(res.getString(ResourceIds.selectChannelsInfo));
		else if (defaultSelect == 0 || defaultSelect == 4 || defaultSelect == 8)
			tvSelectInfo.setText(res.getString(ResourceIds.selectTracksInfo));

		final boolean bAudioRecording = AudioDeviceState.isTier2();
		final boolean bAudioLow = AudioDeviceState.isTier1();

		// Tier-2 devices hide the second-group rows and tier-1 devices hide the first-group rows.
		// The loops below disable the matching boxes as well.
		if (bAudioRecording) {
			v.findViewById(ResourceIds11.secondGroupRow1).setVisibility(View.GONE);
			v.findViewById(ResourceIds11.secondGroupRow2).setVisibility(View.GONE);
		} else if (bAudioLow) {
			v.findViewById(ResourceIds11.firstGroupRow1).setVisibility(View.GONE);
			v.findViewById(ResourceIds11.firstGroupRow2).setVisibility(View.GONE);
			v.findViewById(ResourceIds11.firstGroupRow3).setVisibility(View.GONE);
			v.findViewById(ResourceIds11.firstGroupRow4).setVisibility(View.GONE);
		}

		final CheckBox[] cb = new CheckBox[]
				{
						(CheckBox) v.findViewById(ResourceIds11.firstGroupCheck1), (CheckBox) v.findViewById(ResourceIds11.firstGroupCheck2), (CheckBox) v.findViewById(ResourceIds11.firstGroupCheck3),
						(CheckBox) v.findViewById(ResourceIds11.firstGroupCheck4), (CheckBox) v.findViewById(ResourceIds11.firstGroupCheck5), (CheckBox) v.findViewById(ResourceIds11.firstGroupCheck6),
						(CheckBox) v.findViewById(ResourceIds11.firstGroupCheck7), (CheckBox) v.findViewById(ResourceIds11.firstGroupCheck8), (CheckBox) v.findViewById(ResourceIds11.firstGroupCheck9),
						(CheckBox) v.findViewById(ResourceIds11.firstGroupCheck10), (CheckBox) v.findViewById(ResourceIds11.firstGroupCheck11), (CheckBox) v.findViewById(ResourceIds11.firstGroupCheck12),
						(CheckBox) v.findViewById(ResourceIds11.firstGroupCheck13), (CheckBox) v.findViewById(ResourceIds11.firstGroupCheck14), (CheckBox) v.findViewById(ResourceIds11.firstGroupCheck15),
						(CheckBox) v.findViewById(ResourceIds11.firstGroupCheck16), (CheckBox) v.findViewById(ResourceIds11.firstGroupCheck17), (CheckBox) v.findViewById(ResourceIds11.firstGroupCheck18),
						(CheckBox) v.findViewById(ResourceIds11.firstGroupCheck19), (CheckBox) v.findViewById(ResourceIds11.firstGroupCheck20), (CheckBox) v.findViewById(ResourceIds11.firstGroupCheck21),
						(CheckBox) v.findViewById(ResourceIds11.firstGroupCheck22), (CheckBox) v.findViewById(ResourceIds11.firstGroupCheck23), (CheckBox) v.findViewById(ResourceIds11.firstGroupCheck24)
				};
		final CheckBox[] cb2 = new CheckBox[]
				{
						(CheckBox) v.findViewById(ResourceIds11.secondGroupCheck1), (CheckBox) v.findViewById(ResourceIds11.secondGroupCheck2), (CheckBox) v.findViewById(ResourceIds11.secondGroupCheck3),
						(CheckBox) v.findViewById(ResourceIds11.secondGroupCheck4), (CheckBox) v.findViewById(ResourceIds11.secondGroupCheck5), (CheckBox) v.findViewById(ResourceIds11.secondGroupCheck6),
						(CheckBox) v.findViewById(ResourceIds11.secondGroupCheck7), (CheckBox) v.findViewById(ResourceIds11.secondGroupCheck8), (CheckBox) v.findViewById(ResourceIds11.secondGroupCheck9),
						(CheckBox) v.findViewById(ResourceIds11.secondGroupCheck10), (CheckBox) v.findViewById(ResourceIds11.secondGroupCheck11), (CheckBox) v.findViewById(ResourceIds11.secondGroupCheck12)
				};
		final Mixer mixer = sequencer.getMixer();
		final NoteTrack3[] nt3 = mixer.tracks;
		final PlayerPart[] nt5 = mixer.midiTracks;
		final int bgColor = ThemeColors.getBackgroundColor();
		for (int i = 0; i < 24; i++) {
			cb[i].setText(DialogScreenController.labelOf(i));
			// Slots at or beyond the track limit, or the whole group on a tier-1 device, are
			// disabled. Their text is painted in the background colour so the label disappears.
			if (i >= AppLimits.trackCount || bAudioLow) {
				cb[i].setEnabled(false);
				cb[i].setTextColor(bgColor);
			} else {
				// In modes 0, 4 and 8, the boxes reflect the current track state. Mode 4
				// pre-checks only recording tracks, the other modes also pre-check playable ones,
				// and non-playable tracks cannot be toggled. In mode 1, every usable box starts
				// checked.
				if (usesTrackState || isSelectionExport) {
					final boolean bPlayable = mixer.isPlayable(nt3[i]);
					final boolean bRecording = mixer.isRecording(nt3[i]);
					if (isApply) {
						cb[i].setChecked(bRecording);
					} else {
						cb[i].setChecked(bRecording || bPlayable);
					}
					if (!bPlayable) {
						cb[i].setEnabled(false);
						cb[i].setTextColor(bgColor);
					}
				} else {
					cb[i].setChecked(true);
				}
			}
		}
		for (int i = 0; i < 12; i++) {
			cb2[i].setText(DialogScreenController.suffixLabelOf(i));
			if (i >= AppLimits.midiTrackCount || bAudioRecording) {
				cb2[i].setEnabled(false);
				cb2[i].setTextColor(bgColor);
			} else {
				if (usesTrackState || isSelectionExport) {
					final boolean bPlayable = mixer.isPlayable(nt5[i]);
					final boolean bRecording = mixer.isRecording(nt5[i]);
					if (isApply) {
						cb2[i].setChecked(bRecording);
					} else {
						cb2[i].setChecked(bRecording || bPlayable);
					}
					if (!bPlayable) {
						cb2[i].setEnabled(false);
						cb2[i].setTextColor(bgColor);
					}
				} else {
					cb2[i].setChecked(true);
				}
			}
		}

		v.findViewById(ResourceIds11.selectAllButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Select all and select none only touch enabled boxes, so disabled ones keep the
				// state set above.
				for (int i = 0; i < cb.length; i++)
					if (cb[i].isEnabled()) cb[i].setChecked(true);
				for (int i = 0; i < cb2.length; i++)
					if (cb2[i].isEnabled()) cb2[i].setChecked(true);
			}
		});

		v.findViewById(ResourceIds11.selectNoneButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				for (int i = 0; i < cb.length; i++)
					if (cb[i].isEnabled()) cb[i].setChecked(false);
				for (int i = 0; i < cb2.length; i++)
					if (cb2[i].isEnabled()) cb2[i].setChecked(false);
			}
		});

		if (isApply) {
			v.findViewById(ResourceIds11.moreOptionsPanel).setVisibility(View.VISIBLE);
			v.findViewById(ResourceIds11.moreOptionsButton).setVisibility(View.GONE);
		} else {
			final Button btnScroll = (Button) v.findViewById(ResourceIds11.moreOptionsButton);
			btnScroll.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View clicked) {
					v.findViewById(ResourceIds11.moreOptionsPanel).setVisibility(View.VISIBLE);
					btnScroll.setVisibility(View.GONE);
				}
			});
		}

		final Spinner sp = (Spinner) v.findViewById(ResourceIds11.targetSpinner);
		if (isSelectionExport && AudioDeviceState.isNotTier1()) {
			final TextView tvSelectFull = (TextView) v.findViewById(ResourceIds11.selectionTitleText);
			tvSelectFull.setText(res.getString(ResourceIds.selectionTitleFormat, res.getString(ResourceIds.selectionTitleArg)));

			v.findViewById(ResourceIds11.selectionHint).setVisibility(View.INVISIBLE);
			final Button btnExtra = (Button) v.findViewById(ResourceIds11.extraOptionsButton);
			btnExtra.setVisibility(View.VISIBLE);
			btnExtra.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View clicked) {
					v.findViewById(ResourceIds11.extraOptionsPanel).setVisibility(View.VISIBLE);
					btnExtra.setVisibility(View.GONE);
				}
			});

			final ArrayAdapter<CharSequence> spinnerAdapter = new ArrayAdapter<CharSequence>(activity, android.R.layout.simple_spinner_item, getTabTitles());
			spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			sp.setAdapter(spinnerAdapter);
			sp.setSelection(0);
			v.findViewById(ResourceIds11.targetChoiceButton).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					final int tabIdx = sp.getSelectedItemPosition();
					showChoiceDialog(tabIdx);
				}
			});
		}

		String choiceTitle = null;
		if (defaultSelect == 0)
			choiceTitle = res.getString(ResourceIds.songExportTitle);
		else if (defaultSelect == 1)
			choiceTitle = res.getString(ResourceIds.partSelectTitle);
		else if (defaultSelect == 4)
			choiceTitle = res.getString(ResourceIds.applySelectTitle);
		else if (defaultSelect == 8)
			choiceTitle = res.getString(ResourceIds.selectionExportTitle);

		final Dialog diag = new DialogBuilder(activity)
				.setTitle(choiceTitle)
				.setView(v)
				.setPositiveButton(res.getString(ResourceIds.ok), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						final boolean bIncludeTempo = rbCurPart.isChecked();
						final IntList iList = new IntList(24);
						for (int i = 0; i < cb.length; i++)
							if (cb[i].isChecked() && cb[i].isEnabled()) iList.add(i);
						final IntList iList2 = new IntList(12);
						for (int i = 0; i < cb2.length; i++)
							if (cb2[i].isChecked() && cb2[i].isEnabled()) iList2.add(i);
						// At least one track from either group is required. Otherwise a message
						// explains which selection was empty, and no action runs.
						if (iList.size + iList2.size > 0) {
							final int[] trks = iList.toArray();
							final int[] trks2 = iList2.toArray();
							switch (defaultSelect) {
								case 0:
									// The arguments shift one place: the first-group tracks land
									// in trks2 and the second-group tracks in trks3, while trks
									// stays null. Type 0 passes all three on unchanged.
									showExportOptionsDialog(0, bIncludeTempo, -1, null, trks, trks2);
									// show() does not block, so this dispatch runs as soon as the
									// options dialog appears, before the user confirms it.
									dispatchAction(DialogScreenController.sectionCount);
									break;
								case 1:
									applyChannelSelection(bIncludeTempo, trks, trks2);
									dispatchAction(5);
									break;
								case 8: {
									final int iTab;
									// The spinner is only filled on non-tier-1 devices. Elsewhere
									// the tab index is -1.
									if (AudioDeviceState.isNotTier1()) iTab = sp.getSelectedItemPosition();
									else iTab = -1;
									showExportOptionsDialog(8, false, iTab, null, trks, trks2);
									dispatchAction(DialogScreenController.sectionCount);
									break;
								}
								case 4:
									// Mode 4 continues in its own dialog and does not call
									// dispatchAction.
									showApplyDialog(trks, trks2);
									break;
							}
						} else {
							String msgTitle = null, msgText = null;
							switch (defaultSelect) {
								case 1:
									msgTitle = res.getString(ResourceIds.nothingSelectedTitle);
									msgText = res.getString(ResourceIds.noTracksForPartMessage);
									break;
								case 0:
									msgTitle = res.getString(ResourceIds.nothingSelectedTitle);
									msgText = res.getString(ResourceIds.noTracksForExportMessage);
									break;
								case 8:
									msgTitle = res.getString(ResourceIds.noTracksForSelectionTitle);
									msgText = res.getString(ResourceIds.noTracksForSelectionMessage);
									break;
								case 4:
									msgTitle = res.getString(ResourceIds.nothingSelectedTitle);
									msgText = res.getString(ResourceIds.noTracksForApplyMessage);
									break;
							}
							new DialogBuilder(activity)
									.setTitle(msgTitle)
									.setMessage(msgText)
									.setPositiveButton(res.getString(ResourceIds.ok), BaseScreen.cancelListener)
									.show();
						}
					}
				})
				.setNegativeButton(res.getString(ResourceIds.cancel), BaseScreen.cancelListener)
				.create();
		deleteDialog = diag;
		diag.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				deleteDialog = null;
			}
		});
		diag.show();
	}


	/** Asks for confirmation first when the permission helper requires it. */
	public void requestExportWithPermission(final boolean bTempo, final boolean bAll) {
		// The confirmation is only asked for when bAll is false. Both paths end in the same
		// showLoadOptions call.
		if (!bAll && PermissionHelper.shouldShowSharedConfirm(activity, 1)) {
			PermissionHelper.showLoadSharedDialog(activity, 5, 1, new Callback() {
				@Override
				public void run() {
					showLoadOptions(5, bTempo, bAll);
				}
			});
		} else {
			showLoadOptions(5, bTempo, bAll);
		}
	}

	/**
	 * Displays the export configuration dialog for the given export type.
	 */
	public void showExportOptionsDialog(final int type, final boolean bAll, final int iTab, final int[] trks, final int[] trks2, final int[] trks3) {
		final Resources res = getResources();
		final View v = LayoutInflater.from(activity).inflate(ResourceIds13.exportOptionsDialog, null);

		final CheckBox cb = (CheckBox) v.findViewById(ResourceIds11.optionCheck);
		cb.setChecked(true);
		// The count restarts at 1 each time this dialog opens and is kept within 1..32. The OK
		// handler reads the field when it is pressed, not when the dialog opens.
		copyCount = 1;
		final TextView tv = (TextView) v.findViewById(ResourceIds11.countText);
		tv.setText(String.valueOf(copyCount));
		v.findViewById(ResourceIds11.countUpButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (copyCount < 32) {
					tv.setText(String.valueOf(++copyCount));
				}
			}
		});
		v.findViewById(ResourceIds11.countDownButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (copyCount > 1) {
					tv.setText(String.valueOf(--copyCount));
				}
			}
		});

		final TextView tvSelectType = (TextView) v.findViewById(ResourceIds11.typeInfoText);
		String title = null, msg = "";
		switch (type) {
			case 0:
				v.findViewById(ResourceIds11.typeOptionsRow).setVisibility(View.VISIBLE);
				tvSelectType.setText(res.getString(ResourceIds.typeInfoFormat, (bAll ? res.getString(ResourceIds.typeInfoExtra) : msg)));
				title = res.getString(ResourceIds.songExportTitle);
				break;
			case 7:
				v.findViewById(ResourceIds11.typeOptionsRow).setVisibility(View.VISIBLE);
				tvSelectType.setText(res.getString(ResourceIds.typeInfoFormat, res.getString(bAll ? ResourceIds.typeInfoEnabled : ResourceIds.typeInfoDisabled)));
				title = res.getString(ResourceIds.songSaveTitle);
				break;
			case 8:
				tvSelectType.setText(res.getString(ResourceIds.typeInfoFormat, (bAll ? res.getString(ResourceIds.typeInfoExtra) : msg)));
				title = res.getString(ResourceIds.selectionExportTitle);
				break;
			case 9:
				tvSelectType.setText(res.getString(ResourceIds.typeInfoFormat, res.getString(bAll ? ResourceIds.typeInfoEnabled : ResourceIds.typeInfoDisabled)));
				title = res.getString(ResourceIds.bounceTitle);
				break;
			default:
				// An unknown type reports an error and shows no dialog at all.
				sendErrorMessage("Unknown Export Type!", null);
				return;
		}

		new DialogBuilder(activity)
				.setTitle(title)
				.setView(v)
				.setPositiveButton(res.getString(ResourceIds.ok), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (type) {
							case 0:
							case 7:
								// The check box is only read for types 0 and 7, the only types
								// whose option row is made visible.
								final boolean bOpen = cb.isChecked();
								applySongState(null, type, bAll, trks, trks2, trks3, -1, bOpen, copyCount, false);
								break;
							case 8:
								applyPendingSelection(copyCount, iTab, trks2, trks3);
								break;
							case 9:
								applyBounceResult(trks, copyCount, iTab);
								break;
							default:
								sendErrorMessage("Unknown Export Type!", null);
								return;
						}
					}
				})
				.setNegativeButton(res.getString(ResourceIds.cancel), BaseScreen.cancelListener)
				.show();
	}

	/**
	 * Opens the tab dialog on the last used tab.
	 */
	public void showDefaultTabsDialog() {
		showTabsDialog(null);
	}

	/**
	 * Returns true on a tier-1 device that allows a single second-group track.
	 */
	public boolean isSingleChannelMode() { return AudioDeviceState.isTier1() && AppLimits.midiTrackCount == 1; }

	/**
	 * Called with the tracks chosen in the part selection dialog.
	 */
	public abstract void applyChannelSelection(boolean bIncTempo, int[] trks, int[] trks2);

	/**
	 * Builds and shows the tab-selection dialog.
	 */
	public void showTabsDialog(final String selectedTab) {
		// Only one tab dialog may be open at a time. The field is cleared on dismiss.
		if (patternDialog != null)
			return;

		final Resources res = getResources();
		final String strSamples = res.getString(ResourceIds.samplesTabTitle);
		final String strPresets = res.getString(ResourceIds.presetsTabTitle);
		final View v = LayoutInflater.from(activity).inflate(ResourceIds13.tabsDialog, null);
		final View vSampleEditor = v.findViewById(ResourceIds11.sampleTabContent);
		final View vPresetEditor = v.findViewById(ResourceIds11.presetTabContent);

		final CustomTabHost tabHost = (CustomTabHost) v.findViewById(android.R.id.tabhost);
		tabHost.setOnTabChangedAdapter(new CustomTabHost.TabChangedAdapter() {
			public boolean oncetabs = false;
			// This set records which tabs have already had their buttons bound. Each tab is bound
			// once per dialog, on its first selection.
			public Set tabs = new HashSet<String>();

			@Override
			public void onTabChanged(String arg0) {
				// the first change comes from the dialog's own setup and is not remembered
				if (oncetabs) {
					// The last tab is only remembered when the dialog was opened without an
					// explicit tab.
					if (selectedTab == null)
						lastTabTag = arg0;
				} else {
					oncetabs = true;
				}
				if (!tabs.contains(arg0)) {
					tabs.add(arg0);
					if (strSamples.equals(arg0)) {
						bindSampleButtons(vSampleEditor);
					} else if (strPresets.equals(arg0)) {
						bindPresetButtons(vPresetEditor);
					}
				}
			}
		});

		final Dialog diag = new DialogBuilder(activity)
				.setOnShowListener(new DialogInterface.OnShowListener() {
					@Override
					public void onShow(DialogInterface dialog) {
						// Tabs are rebuilt every time the dialog is shown. Clearing first keeps a
						// repeated show from adding them twice.
						tabHost.clearTabs();
						tabHost.addTab(ResourceIds11.sampleTabContent, strSamples, strSamples);
						tabHost.addTab(ResourceIds11.presetTabContent, strPresets, strPresets);
						if (selectedTab != null) {
							tabHost.setCurrentTabHostTabByTag(selectedTab);
						} else {
							// With no tab remembered yet, the first tab is opened. lastTabTag is
							// static, so the choice carries over between editor instances.
							if (lastTabTag == null) tabHost.setCurrentTabHostTab(0);
							else tabHost.setCurrentTabHostTabByTag(lastTabTag);
						}
					}
				})
				.setView(v)
				.create();
		patternDialog = diag;
		diag.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				patternDialog = null;
			}
		});
		diag.show();
	}

	/**
	 * Returns true unless {@link #previewDisabled} is set.
	 */
	public boolean isPreviewEnabled() { return !previewDisabled; }

	public abstract void resetDefaults();

	/**
	 * Dialog for a value edited with a seek bar or the step buttons.
	 */
	public void showValueSliderDialog(final int mode) {
		// Mode 27 edits SampleEditor.FRAME_MS and mode 26 edits SampleEditor.DURATION_MS. Any
		// other mode returns before a dialog is built.
		final Resources res = getResources();
		final View v = LayoutInflater.from(activity).inflate(ResourceIds13.valueSliderDialog, null);
		DialogScreenController.applyFrameBackground(v.findViewById(ResourceIds11.sliderFrame));
		PrefsFactory.forContext(activity);
		final TextView tvTabs = (TextView) v.findViewById(ResourceIds11.valueText);
		final IndexedValueSource source;
		switch (mode) {
			case 27:
				source = new IndexedValueSource() {
					public final TextView tv = tvTabs;

					@Override
					public int getValue() { return SampleEditor.FRAME_MS; }

					@Override
					public int getMin() { return 125; }

					@Override
					public int getCount() { return 8000; }

					@Override
					public void select(int n) {
						// The static field is written on every select, that is, while sliding or
						// stepping. The OK handler reads the result back through
						// SampleEditor.getFrameSeconds().
						SampleEditor.FRAME_MS = (int) n;
						tv.setText(format((int) n));
					}

					@Override
					public String format(int n) {
						// The value is shown divided by 10, together with 10000 / that result,
						// rounded to one decimal. For example, 1000 shows 100.0 and 100.0, and 800
						// shows 80.0 and 125.0.
						final float seconds = (float) n / 10.0f;
						final float bpm = 1.0f / (seconds / 100.0f) * 100.0f;
						final float bpmRounded = (int) ((bpm * 10.0f) + 0.5f) / 10.0f;
						return res.getString(
								ResourceIds.frameValueFormat,
								String.valueOf(seconds),
								String.valueOf(bpmRounded)
						);
					}

					@Override
					public int findIndex(int n, int end) {
						final int sliderCenter = end / 2;
						if (n > 1000) {
							// Above the centre, values 1000..getCount() spread linearly over the
							// upper half of the slider. With a maximum of 2000, a value of 4500
							// gives 1000 + (1000 * 3500 / 7000 + 0.5) = 1500, and 8000 gives 2000.
							return sliderCenter + (int) ((float) sliderCenter * (n - 1000) / (getCount() - 1000) + 0.5f);
						}
						if (n < 1000) {
							// Below the centre, getMin()..1000 fill the lower half, so 125 maps to
							// 0. The two halves have different scales: one slider step is 7 units
							// above the centre but only 0.875 units below it.
							return sliderCenter - (int) ((float) sliderCenter * (1000 - n) / (1000 - getMin()) + 0.5f);
						}
						return sliderCenter;
					}

					@Override
					public void onSliderMoved(int sliderValue, int step) {
						final int sliderCenter = step / 2;
						if (sliderValue > sliderCenter) {
							// This inverts findIndex with integer division. Position 1500 gives
							// 1000 + 7000 * 500 / 1000 = 4500, and position 500 gives 1000 - 875 *
							// 500 / 1000 = 563. A round trip can therefore be off by one unit.
							select(1000 + (getCount() - 1000) * (sliderValue - sliderCenter) / sliderCenter);
						} else if (sliderValue < sliderCenter) {
							select(1000 - (1000 - getMin()) * (sliderCenter - sliderValue) / sliderCenter);
						} else {
							select(1000);
						}
					}
				};
				break;
			case 26:
				source = new IndexedValueSource() {
					public final TextView tv = tvTabs;

					@Override
					public int getValue() { return SampleEditor.DURATION_MS; }

					@Override
					public int getMin() { return 125; }

					@Override
					public int getCount() { return 8000; }

					@Override
					public void select(int n) {
						SampleEditor.DURATION_MS = n;
						tv.setText(format((int) n));
					}

					@Override
					public String format(int n) {
						final float linearSeconds = (float) n / 10.0f;
						float curvedDuration = Defaults.curve((float) n / 1000.0f);
						// This rounds to one decimal, with halves rounding away from zero.
						// Non-negative results get an explicit "+" prefix.
						curvedDuration = (int) ((curvedDuration * 10.0f) + (curvedDuration < 0 ? -0.5f : 0.5f)) / 10.0f;
						return res.getString(
								ResourceIds.durationValueFormat,
								String.valueOf(linearSeconds),
								(curvedDuration < 0 ? "" : "+") + String.valueOf(curvedDuration)
						);
					}

					@Override
					public int findIndex(int n, int end) {
						final int sliderCenter = end / 2;
						if (n > 1000) {
							return sliderCenter + (int) ((float) sliderCenter * (n - 1000) / (getCount() - 1000) + 0.5f);
						}
						if (n < 1000) {
							return sliderCenter - (int) ((float) sliderCenter * (1000 - n) / (1000 - getMin()) + 0.5f);
						}
						return sliderCenter;
					}

					@Override
					public void onSliderMoved(int sliderValue, int step) {
						final int sliderCenter = step / 2;
						if (sliderValue > sliderCenter) {
							select(1000 + (getCount() - 1000) * (sliderValue - sliderCenter) / sliderCenter);
						} else if (sliderValue < sliderCenter) {
							select(1000 - (1000 - getMin()) * (sliderCenter - sliderValue) / sliderCenter);
						} else {
							select(1000);
						}
					}
				};
				break;
			default:
				return;
		}

		final int value = source.getValue();
		tvTabs.setText(source.format(value));

		final int sliderStep = 2000;
		final SeekBar sb = (SeekBar) v.findViewById(ResourceIds11.valueSeekBar);
		sb.setMax(sliderStep);
		sb.setProgress(source.findIndex(value, sliderStep));
		sb.setOnSeekBarChangeListener(new SeekBarAdapter() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Only user drags change the value. Calls to setProgress from the step buttons
				// report fromUser as false, so they do not feed the rounded slider position back
				// into select().
				if (fromUser) source.onSliderMoved(progress, sliderStep);
			}
		});

		v.findViewById(ResourceIds11.stepDownLargeButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Step buttons move by 10 or 1 units, clamped to getMin()..getCount(). Afterwards
				// the slider is repositioned from the clamped value.
				int newval = source.getValue() - 10;
				if (newval < source.getMin()) newval = source.getMin();
				source.select(newval);
				sb.setProgress(source.findIndex(newval, sliderStep));
			}
		});
		v.findViewById(ResourceIds11.stepDownSmallButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int newval = source.getValue() - 1;
				if (newval < source.getMin()) newval = source.getMin();
				source.select(newval);
				sb.setProgress(source.findIndex(newval, sliderStep));
			}
		});
		v.findViewById(ResourceIds11.stepUpLargeButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int newval = source.getValue() + 10;
				if (newval > source.getCount()) newval = source.getCount();
				source.select(newval);
				sb.setProgress(source.findIndex(newval, sliderStep));
			}
		});
		v.findViewById(ResourceIds11.stepUpSmallButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int newval = source.getValue() + 1;
				if (newval > source.getCount()) newval = source.getCount();
				source.select(newval);
				sb.setProgress(source.findIndex(newval, sliderStep));
			}
		});

		new DialogBuilder(activity)
				.setView(v)
				.setPositiveButton(res.getString(ResourceIds.ok), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						final float value;
						switch (mode) {
							case 27:
								value = SampleEditor.getFrameSeconds();
								break;
							case 26:
								value = SampleEditor.getDurationSeconds();
								break;
							default:
								return;
						}
						applyEditOperationValue(mode, value);
					}
				})
				.setNegativeButton(res.getString(ResourceIds.cancel), BaseScreen.cancelListener)
				.show()
				.show();
	}

}
