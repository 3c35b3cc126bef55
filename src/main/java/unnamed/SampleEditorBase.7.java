package unnamed;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import com.jalvilix.android.common.view.CustomTabHost;
import java.util.HashSet;
import java.util.Set;

public abstract class SampleEditorBase extends MenuScreen
{
	// last tab picked in the main tab dialog
	public static String lastPatternName = null;
	public static int clickCounter2 = 0;
	// last tab picked in the mode tab dialog
	public static String lastTabTagAlt = null;
	public int mode;
	public String currentSetName;
	public ControlPanel3 actionHandler;
	public SampleEditor patternPanel;
	public Dialog mainDialog = null;
	public AlertDialog alertDialog = null;
	public Dialog exportDialog = null;
	public Dialog currentDialog = null;
	public Dialog uiDialog = null;
	public Dialog NP_D = null;
	public Dialog auxDialog = null;
	public Dialog mainDialog2 = null;
	public final ViewHelper.Listener refreshListener = new ViewHelper.Listener()
	{ public void onComplete()
		{ showPatternPicker(); } };
	public PanelState panelState;

	public static class LoadedSample
	{
		public SampleBuffer smp;
		public SampleEntry rsmp;
	}

	// main tab dialog, pages are built on first selection
	public void showMainTabs(final String tag0)
	{
		// Only one main tab dialog per editor. The field is set before show and cleared on
		// dismiss, so a repeated tap while it is open does nothing.
		if(mainDialog != null) return;

		final Resources res = resources();
		final String LABEL1 = res.getString(R.string.a_se_eff);
		final String LABEL2 = res.getString(R.string.a_se_lo);
		final String LABEL3 = res.getString(R.string.a_se_bk);
		final String LABEL4 = res.getString(R.string.a_se_pr);
		final String LABEL5 = res.getString(R.string.a_se_time);
		final String LABEL6 = res.getString(R.string.a_se_mod);
		final String LABEL7 = res.getString(R.string.a_se_ac);
		final String LABEL8 = res.getString(R.string.a_se_end);

		final View view = LayoutInflater.from(activity).inflate(R.layout.battery_lo_dialog, null);
		final View page1 = view.findViewById(R.id.layout_1_0);
		final View page2 = view.findViewById(R.id.layout_1_1);
		final View page3 = view.findViewById(R.id.layout_1_2);
		final View page4 = view.findViewById(R.id.layout_1_3);
		final View page5 = view.findViewById(R.id.layout_1_4);
		final View page6 = view.findViewById(R.id.layout_1_5);
		final View page7 = view.findViewById(R.id.layout_1_6);
		final View page8 = view.findViewById(R.id.layout_1_7);

		final CustomTabHost tabs = (CustomTabHost)view.findViewById(android.R.id.tabhost);
		tabs.setOnTabChangedAdapter(new CustomTabHost.OnTabChangedAdapter()
		{
			public boolean primed = false;
			public Set createdAtTabs = new HashSet();

			// The first call comes from the initial selection made in onShow. It only arms primed,
			// so the remembered tab changes only on later user picks, and only when no fixed tag0
			// was asked for.
			@Override public void onTabChanged(final String tag)
			{
				if(primed)
				{
					if(tag0 == null) lastPatternName = tag;
				}
				else
				{
					primed = true;
				}
				// Each page is bound at most once per dialog, on its first selection. A tag
				// matching no label is still recorded and binds nothing.
				if(!createdAtTabs.contains(tag))
				{
					createdAtTabs.add(tag);
					if(LABEL1.equals(tag))
					{
						bindEffectButtons(page1);
					}
					else if(LABEL2.equals(tag))
					{
						bindSecondaryButtons(page2);
					}
					else if(LABEL3.equals(tag))
					{
						setupBankButtons(page3);
					}
					else if(LABEL4.equals(tag))
					{
						setupPatternButtons(page4);
					}
					else if(LABEL5.equals(tag))
					{
						bindTransportControls(page5);
					}
					else if(LABEL6.equals(tag))
					{
						setupModeButtons(page6);
					}
					else if(LABEL7.equals(tag))
					{
						bindActionButtons(page7);
					}
					else if(LABEL8.equals(tag))
					{
						setupFooterButtons(page8);
					}
				}
			}
		});

		final Dialog dialog = new DialogBuilder(activity)
			.setOnShowListener(new DialogInterface.OnShowListener()
			{
				@Override public void onShow(final DialogInterface di)
				{
					// onShow rebuilds the tabs each time it runs; clearing first keeps them from
					// being added twice.
					tabs.clearTabs();
					tabs.addTab(R.id.layout_1_0, LABEL1, LABEL1);
					tabs.addTab(R.id.layout_1_1, LABEL2, LABEL2);
					tabs.addTab(R.id.layout_1_2, LABEL3, LABEL3);
					tabs.addTab(R.id.layout_1_3, LABEL4, LABEL4);
					tabs.addTab(R.id.layout_1_4, LABEL5, LABEL5);
					tabs.addTab(R.id.layout_1_5, LABEL6, LABEL6);
					tabs.addTab(R.id.layout_1_6, LABEL7, LABEL7);
					tabs.addTab(R.id.layout_1_7, LABEL8, LABEL8);

					// Index 2 is the third tab added (LABEL3), shown only on tier-0-only devices.
					if(!AudioDeviceState.isTier0Only())
						tabs.hideTab(2);

					// Starting tab order of precedence: explicit tag0, then tab 0 when nothing is
					// remembered, else the remembered tag.
					if(tag0 != null)
					{
						tabs.setCurrentTabHostTabByTag(tag0);
					}
					else if(lastPatternName == null)
					{
						tabs.setCurrentTabHostTab(0);
					}
					else
					{
						tabs.setCurrentTabHostTabByTag(lastPatternName);
					}
				}
			})
			.setView(view)
			.create();
		// Assigned before show so the guard at the top already sees the dialog during showing.
		mainDialog = dialog;
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
		{ @Override public void onDismiss(final DialogInterface di)
			{ mainDialog = null; } });

		dialog.show();
	}

	/**
	 * The callback runs on a new thread at priority 7, not the UI thread, and only after
	 * AudioEngine sync returns. A null onDone just syncs.
	 */
	public void postCallback(final Callback onDone)
	{
		ThreadUtils.startThreadWithPriority(7, new Runnable()
		{
			@Override public void run()
			{
				AudioEngine.instance.sync();
				if(onDone != null) onDone.call();
			}
		});
	}

	public String[] getTabTitles()
	{
		final Resources res = resources();
		final String TITLE1 = res.getString(R.string.a_sel_play);
		final String TITLE2 = res.getString(R.string.a_sel_edit);
		final String TITLE3 = res.getString(R.string.a_sel_set);
		return new String[]{TITLE1, TITLE2, TITLE3};
	}

	public void updateOkButton(final PatternInfo info)
	{
		// No-op when the clip list is closed.
		if(alertDialog == null) return;

		final Button button = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
		// getButton gives null until the dialog is shown, which is why showClipList calls this
		// after show.
		if(button == null) return;

		button.setEnabled(info.hasSelection());
	}

	public void showClipList(final PatternInfo info)
	{
		// Only one clip list at a time; alertDialog is cleared on dismiss.
		if(alertDialog != null) return;

		final Resources res = resources();

		final ListView listView = new ListView(activity);
		listView.setItemsCanFocus(false);
		listView.setFastScrollEnabled(true);
		listView.setCacheColorHint(0);
		listView.setScrollbarFadingEnabled(false);

		fillPatternAdapter(listView, info);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override public void onItemClick(final AdapterView parent, final View v, final int position, final long id)
			{
				showTrackPicker(listView, info, position);
			}
		});

		final View title = LayoutInflater.from(activity).inflate(R.layout.title_bars_dialogs, null);
		((TextView)title.findViewById(R.id.text_1_0)).setText(res.getString(R.string.a_sample_picker_title, res.getString(R.string.a_record)));
		final Button butt = (Button)title.findViewById(R.id.button_1_7);
		butt.setText(res.getString(R.string.a_reload));
		butt.setOnClickListener(new View.OnClickListener()
		{ @Override public void onClick(final View v)
			{ SampleEditorBase.this.refreshListItems(listView, info); } });

		final AlertDialog dialog = new DialogBuilder(activity)
			.setCustomTitle(title)
			.setView(listView)
			.setPositiveButton(res.getString(R.string.send), new DialogInterface.OnClickListener()
			{ @Override public void onClick(final DialogInterface di, final int whichButton)
				{ SampleEditorBase.this.showOffsetDialog(info); } })
			.setNegativeButton(res.getString(R.string.cancel), DialogDefaults.cancelListener)
			.create();
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
		{ @Override public void onDismiss(final DialogInterface di)
			{
				alertDialog = null;
			} });

		alertDialog = dialog;
		dialog.show();

		// Must follow show(), since the positive button exists only once the dialog is shown.
		updateOkButton(info); // enable/disable the ok button
	}

	/**
	 * Returns true only when a dialog was present, so callers can stop at the first page that had
	 * one.
	 */
	public final boolean dismissSafely(final Dialog dialog)
	{
		if(dialog != null)
		{
			dialog.dismiss();
			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * Tier 1 is checked first, so a device reporting both tiers yields 1.
	 */
	public int getScreenType()
	{
		if(AudioDeviceState.isTier1())
			return 1;
		else if(AudioDeviceState.isTier2())
			return 2;
		else
			return 0;
	}

	public void setupNameAdapter(final ListView listView, final int mode)
	{
		final Resources res = resources();

		final SlotTable names = SettingsScreen.mappingForMode(mode);
		final int[] display2lot = names.getOrder();
		final String[] displayNames2 = names.getNames();

		final String[] displayNames;
		// Mode 1 needs at least 24 names, or arraycopy throws IndexOutOfBoundsException.
		if(mode == 1)
		{
			// only the first 24 names are listed in this mode
			displayNames = new String[24];
			System.arraycopy(displayNames2, 0, displayNames, 0, 24);
		}
		else
			displayNames = displayNames2;

		final ArrayAdapter adapter = new ArrayAdapter(activity, R.layout.editor_show_3, displayNames)
		{
			public LayoutInflater isf = LayoutInflater.from(activity);

			@Override public View getView(final int position, View convertView, final ViewGroup parent)
			{
				final TextPairHolder holder;
				if(convertView == null)
				{
					convertView = isf.inflate(R.layout.editor_show_3, null);
					holder = new TextPairHolder();
					holder.text1 = (TextView)convertView.findViewById(R.id.edit_7_0);
					holder.text2 = (TextView)convertView.findViewById(R.id.edit_7_1);

					convertView.setTag(holder);
				}
				else
				{
					holder = (TextPairHolder)convertView.getTag();
				}

				holder.text1.setText(displayNames[position]);
				// display2lot maps a list position to the slot index used for the key lookup.
				holder.text2.setText(SettingsScreen.formatSlotLabel(names.keyAt(display2lot[position]), mode, res));

				return convertView;
			}
		};

		// keep the scroll position
		final int firstVisPos = listView.getFirstVisiblePosition();
		final View topView = listView.getChildAt(0);
		final int topPos = topView != null ? topView.getTop() - listView.getPaddingTop() : 0;

		// Setting a new adapter resets scrolling, so the position is captured before and restored
		// after.
		listView.setAdapter(adapter);

		// topPos is relative to the top padding, e.g. a row 12px above a 4px padding gives -16.
		listView.setSelectionFromTop(firstVisPos, topPos);
	}

	public void showOffsetDialog(final PatternInfo info)
	{
		final Resources res = resources();

		final View dview = LayoutInflater.from(activity).inflate(R.layout.dialog_spinner_1, null);
		final RadioButton button1 = (RadioButton)dview.findViewById(R.id.radio_4_0);
		final RadioButton button2 = (RadioButton)dview.findViewById(R.id.radio_4_1);

		if(AudioDeviceState.isTier0Only())
		{
			dview.findViewById(R.id.layout_3_3).setVisibility(View.VISIBLE);
		}

		// mode doubles as the offset value and restarts at 0 every time this dialog opens.
		mode = 0;

		final TextView text = (TextView)dview.findViewById(R.id.text_8_2);
		text.setText(String.valueOf(mode));

		// offset runs from -8 to 64
		dview.findViewById(R.id.button_3_0).setOnClickListener(new View.OnClickListener()
		{
			@Override public void onClick(final View v)
			{
				// Bounds are inclusive: 64 up and -8 down, 73 values in all.
				if(mode < 64)
				{
					++mode;
					text.setText(FormatUtils.formatOffset(mode));
				}
			}
		});

		dview.findViewById(R.id.button_3_1).setOnClickListener(new View.OnClickListener()
		{
			@Override public void onClick(final View v)
			{
				if(mode > -8)
				{
					--mode;
					text.setText(FormatUtils.formatOffset(mode));
				}
			}
		});

		new DialogBuilder(activity)
			.setHeader(res.getString(R.string.a_sample_picker_title, res.getString(R.string.a_offset_target)), null)
			.setView(dview)
			.setPositiveButton(res.getString(R.string.send), new DialogInterface.OnClickListener()
			{ @Override public void onClick(final DialogInterface di, final int whichButton)
				{
					dismissAllDialogs();
					final boolean high = button1.isChecked();
					// The choice row is visible only on tier-0-only devices. Elsewhere labeled is
					// always true and button2 is ignored.
					final boolean labeled = !AudioDeviceState.isTier0Only() || button2.isChecked();
					// mode is read when send is pressed, so it carries the last stepped offset.
					importFileAsync(info, high, labeled, mode);
				} })
			.setNegativeButton(res.getString(R.string.cancel), DialogDefaults.cancelListener)
			.show();
	}

	public void dismissAllDialogs()
	{
		// When AppTheme.ready, the main dialog may belong to any of the three pages' editors. The
		// first one found is dismissed. A RuntimeException from a missing page or editor is
		// swallowed so the steps below still run.
		if(AppTheme.ready)
		{
			try
			{
				boolean a;
				a = dismissSafely(activity.pageManager.primaryPage().sampleEditor.mainDialog);
				if(!a) a = dismissSafely(activity.pageManager.secondaryPage().sampleEditor.mainDialog);
				if(!a) a = dismissSafely(activity.pageManager.tertiaryPage().sampleEditor.mainDialog);
			}
			catch(final RuntimeException ignore) {}
		}
		else
		{
			dismissSafely(mainDialog);
		}
		// Option dialogs close before any pending callback runs.
		dismissOptionsDialogs();
		if(AppTheme.ready)
		{
			try
			{
				boolean a;
				// Only the first editor reporting a pending callback runs it.
				a = activity.pageManager.primaryPage().sampleEditor.runPendingCallback();
				if(!a) a = activity.pageManager.secondaryPage().sampleEditor.runPendingCallback();
				if(!a) a = activity.pageManager.tertiaryPage().sampleEditor.runPendingCallback();
			}
			catch(final RuntimeException ignore) {}
		}
		else
		{
			runPendingCallback();
		}
	}

	public void fillPatternAdapter(final ListView listView, final PatternInfo info)
	{
		final Resources res = resources();
		final ArrayAdapter adapter = new ArrayAdapter(activity, R.layout.editor_show_3, info.titles)
		{
			public LayoutInflater isf = LayoutInflater.from(activity);

			@Override public View getView(final int position, View convertView, final ViewGroup parent)
			{
				final TextPairHolder holder;
				if(convertView == null)
				{
					convertView = isf.inflate(R.layout.editor_show_3, null);
					holder = new TextPairHolder();
					holder.text1 = (TextView)convertView.findViewById(R.id.edit_7_0);
					holder.text2 = (TextView)convertView.findViewById(R.id.edit_7_1);

					convertView.setTag(holder);
				}
				else
				{
					holder = (TextPairHolder)convertView.getTag();
				}

				final String title = info.titles[position];
				final int leng = info.lengths[position];
				final int buff = info.slots[position];
				// A negative slot means the row has no slot and shows the empty label.
				final String slot = buff < 0 ? res.getString(R.string.a_empty) : DialogScreenController.shortLabelOf(buff);

				holder.text1.setText(title);
				final PendingState2 state = info.states[position];
				final String info2;
				// Label precedence: range, then bank index, then note index (percussion or voice
				// name), else the no-sample text.
				if(state.isRange)
				{
					info2 = MidiNameFormatter.gmPercussionRangeName(AppLimits.PERCUSSION_RANGE);
				}
				else if(state.bankIndex >= 0)
				{
					info2 = MidiNameFormatter.bankTrackName(state.bankIndex);
				}
				else if(state.noteIndex >= 0)
				{
					info2 = (state.isPercussion) ?
						MidiNameFormatter.gmPercussionName(state.noteIndex) :
						MidiNameFormatter.voiceTrackName(state.noteIndex);
				}
				else
				{
					info2 = res.getString(R.string.a_nosample);
				}
				holder.text2.setText(res.getString(R.string.a_long_sample, slot, String.valueOf(leng), info2));

				return convertView;
			}
		};

		// keep the scroll position
		final int firstVisPos = listView.getFirstVisiblePosition();
		final View topView = listView.getChildAt(0);
		final int topPos = topView != null ? topView.getTop() - listView.getPaddingTop() : 0;

		listView.setAdapter(adapter);

		listView.setSelectionFromTop(firstVisPos, topPos);
	}

	public void showSlotMenu(final int slotIndex, final int bankIndex)
	{
		// Only one slot menu at a time; exportDialog is cleared on dismiss.
		if(exportDialog != null) return;

		final Resources res = resources();
		final View view = LayoutInflater.from(activity).inflate(R.layout.slot_menu_dialog, null);
		DialogScreenController.applyFrameBackground(view.findViewById(R.id.slot_menu_root));
		DialogScreenController.findButton(view, R.id.slot_action).setOnClickListener(new View.OnClickListener()
		{ @Override public void onClick(final View v)
			{ onSlotAction(slotIndex, bankIndex); } });

		final View toggle = DialogScreenController.findButtonWithFlag(view, R.id.slot_toggle, true);
		toggle.setOnClickListener(new View.OnClickListener()
		{ @Override public void onClick(final View v)
			{ onSlotToggle(slotIndex, bankIndex, false); } });
		// Long press calls the same toggle with true instead of false, and consumes the event.
		toggle.setOnLongClickListener(new View.OnLongClickListener()
		{ @Override public boolean onLongClick(final View v)
			{
				onSlotToggle(slotIndex, bankIndex, true);
				return true;
			} });

		DialogScreenController.findButton(view, R.id.slot_reset).setOnClickListener(new View.OnClickListener()
		{ @Override public void onClick(final View v)
			{ onSlotReset(slotIndex, bankIndex); } });

		(usesStyledButtons() ? DialogScreenController.findButton(view, R.id.slot_browse) : DialogScreenController.findPlainButton(view, R.id.slot_browse))
			.setOnClickListener(new View.OnClickListener()
			{ @Override public void onClick(final View v)
				{
					// The sub dialog is closed only while currentDialog is set.
					if(isAvailable()) closeSubDialog();
					openSampleBrowser(2, slotIndex, null);
					// This dismisses exportDialog, that is this slot menu.
					dismissPasteDialog();
				} });

		if(controller.hidesSampleRows())
		{
			view.findViewById(R.id.slot_sample_row).setVisibility(View.GONE);
			view.findViewById(R.id.slot_info_row).setVisibility(View.GONE);
		}
		else
		{
			view.findViewById(R.id.slot_sample_row).setVisibility(View.VISIBLE);
			(usesStyledButtons() ? DialogScreenController.findButton(view, R.id.slot_current_sample) : DialogScreenController.findPlainButton(view, R.id.slot_current_sample))
				.setOnClickListener(new View.OnClickListener()
				{ @Override public void onClick(final View v)
					{
						// start the browser at the sample of the selected track, if any
						SampleEntry sample;
						// Any RuntimeException from the pattern or track lookup, such as a bad
						// index or null, falls back to no start sample.
						if(controller.hasActiveSample())
						{
							final SongData song = controller.getSong();
							try
							{
								final PatternSlot[] patterns = song.patterns;
								final MainController current = controller;
								sample = ((TrackSlot[])patterns[current.selectedPattern].tracks)[current.selectedTrack].sample;
							}
							catch(final RuntimeException e)
							{
								sample = null;
							}
						}
						else
						{
							sample = null;
						}
						if(isAvailable()) closeSubDialog();
						openSampleBrowser(2, slotIndex, sample);
						dismissPasteDialog();
					} });
			view.findViewById(R.id.slot_info_row).setVisibility(View.VISIBLE);
			DialogScreenController.findButton(view, R.id.slot_info).setOnClickListener(new SampleInfoClickListener(this, slotIndex, bankIndex, res));
		}

		final Dialog dialog = new DialogBuilder(activity).setView(view).create();
		// Assigned before show so the guard at the top sees it during showing.
		exportDialog = dialog;
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
		{ @Override public void onDismiss(final DialogInterface di)
			{ exportDialog = null; } });

		dialog.show();
	}

	public void selectItem(final int pos)
	{
		dismissAllDialogs();
		controller.selectPosition(pos, true);
	}

	public void refreshRow()
	{
		if(patternPanel != null) patternPanel.updatePositionText();
	}

	public void showModeTabs(final int index)
	{
		showModeTabs(index, null);
	}

	public void dismissPasteDialog()
	{
		if(AppTheme.ready)
		{
			try
			{
				boolean a;
				a = dismissSafely(activity.pageManager.primaryPage().sampleEditor.exportDialog);
				if(!a) a = dismissSafely(activity.pageManager.secondaryPage().sampleEditor.exportDialog);
				if(!a) a = dismissSafely(activity.pageManager.tertiaryPage().sampleEditor.exportDialog);
			}
			catch(final RuntimeException ignore) {}
		}
		else
		{
			dismissSafely(exportDialog);
		}
	}

	@Override
	public void setContainer(final ViewGroup parent)
	{
		super.setContainer(parent);
	}

	public void bindRowButtons(final ControlPanel3 panel, final SampleEditor editor, final AudioExporter.ExportSettings settings)
	{
		panel.recordButton.setOnClickListener(new RecordButtonListener(this, panel, editor, settings));

		panel.recordButton.setOnLongClickListener(new View.OnLongClickListener()
		{ @Override public boolean onLongClick(final View v)
			{
				applySongState(settings, 6, false, null, null, null, -1, false, 1, false);
				return true;
			} });

		panel.stopButton.setOnClickListener(new View.OnClickListener()
		{
			@Override public void onClick(final View v)
			{
				// Captured before the branch, so the hint check below sees the state from before
				// this press.
				final boolean WAS_PLAYING = panel.playing;
				final boolean WAS_ARMING = panel.armed;
				final boolean recording = panel.recording;
				if(recording)
				{
					saveSample(0);
				}
				else if(!recording && WAS_ARMING)
				{
					panel.resetModes();
				}
				else
				{
					editor.stopPlayback();
					panel.resetModes();
				}

				// The hint shows only when the preference (default true) allows it and nothing was
				// playing or armed. The key lets the message dialog turn itself off.
				if(PrefsFactory.forContext(activity).getBoolean("showSePlayStopRecConfirm", true) && !WAS_PLAYING && !WAS_ARMING && isStopHintDue())
				{
					final Resources res = resourcesOf(SampleEditorBase.this);
					Dialogs.showMessage(activity, res.getString(R.string.pdc_se_rec_stop_title), res.getString(R.string.pdc_se_rec_stop_msg), "showSePlayStopRecConfirm");
				}
			}
		});

		panel.playButton.setOnClickListener(new PlayButtonListener(this, panel, editor, settings));

		// long press toggles looping
		panel.playButton.setOnLongClickListener(new View.OnLongClickListener()
		{ @Override public boolean onLongClick(final View v)
			{
				final boolean wasLooping = editor.getLoopEnabled();
				final boolean isLooping = !wasLooping;
				editor.setLooping(isLooping);
				panel.setAlternateIcons(isLooping);
				panel.playButton.showHint("Loop: ".concat(isLooping ? "ON" : "OFF"));
				return true;
			} });

		panel.renderButton.setOnClickListener(new View.OnClickListener()
		{ @Override public void onClick(final View v)
			{
				final String path = editor.getRenderPath();
				// A null path means there is nothing to load; the state is left as is.
				if(path != null)
				{
					resumeState();
					loadSampleFromFile(path, false, false);
				}
			} });

		panel.mixButton.setOnClickListener(new View.OnClickListener()
		{ @Override public void onClick(final View v)
			{
				final String path = editor.getMixPath();
				if(path != null)
				{
					resumeState();
					loadSampleFromFile(path, false, false);
				}
			} });

		panel.optionsButton.setOnClickListener(new View.OnClickListener()
		{ @Override public void onClick(final View v)
			{ showOptionsDialog(); } });

		panel.paramsButton.setOnClickListener(new View.OnClickListener()
		{ @Override public void onClick(final View v)
			{ setSoundParams(editor.anchorPos, editor.lastPlayPos, false); } });

		panel.patternButton.setOnClickListener(new View.OnClickListener()
		{ @Override public void onClick(final View v)
			{ showPatternMenu(); } });

		panel.tabsButton.setOnClickListener(new View.OnClickListener()
		{ @Override public void onClick(final View v)
			{ showDefaultTabsDialog(); } });

		panel.noiseButton.setOnClickListener(new View.OnClickListener()
		{ @Override public void onClick(final View v)
			{ showNoiseSettingsDialog(); } });

		panel.refreshState();
		// Kept for later use; refreshRow skips its update while patternPanel is null.
		actionHandler = panel;
		patternPanel = editor;

		controller.bindVolumeSlider(panel);
	}

	// mode tab dialog, pages are built on first selection
	public void showModeTabs(final int index, final String tag0)
	{
		// Only one mode tab dialog per editor; mainDialog2 is cleared on dismiss.
		if(mainDialog2 != null) return;

		final Resources res = resources();

		final String LABEL1 = res.getString(R.string.ADP_MODE);
		final String LABEL2 = res.getString(R.string.a_se_eff);
		final String LABEL3 = res.getString(R.string.a_se_lo);
		final String LABEL4 = res.getString(R.string.a_se_bk);
		final String LABEL5 = res.getString(R.string.a_se_pr);

		final View view = LayoutInflater.from(activity).inflate(R.layout.more_settings, null);
		final View page1 = view.findViewById(R.id.layout_3_0);
		final View page2 = view.findViewById(R.id.layout_1_0);
		final View page3 = view.findViewById(R.id.layout_1_1);
		final View page4 = view.findViewById(R.id.layout_1_2);
		final View page5 = view.findViewById(R.id.layout_1_3);

		final CustomTabHost tabs = (CustomTabHost)view.findViewById(android.R.id.tabhost);
		tabs.setOnTabChangedAdapter(new CustomTabHost.OnTabChangedAdapter()
		{
			public boolean primed = false;
			public Set createdAtTabs = new HashSet();

			// Same first-call priming as the main tab dialog, remembered in lastTabTagAlt instead.
			@Override public void onTabChanged(final String tag)
			{
				if(primed)
				{
					if(tag0 == null) lastTabTagAlt = tag;
				}
				else
				{
					primed = true;
				}
				if(!createdAtTabs.contains(tag))
				{
					createdAtTabs.add(tag);
					if(LABEL1.equals(tag))
						bindModePage(page1, index);
					else if(LABEL2.equals(tag))
						bindEffectPage(page2, index);
					else if(LABEL3.equals(tag))
						bindLowPage(page3, index);
					else if(LABEL4.equals(tag))
						bindBankPage(page4, index);
					else if(LABEL5.equals(tag))
						bindPresetPage(page5, index);
				}
			}
		});

		final Dialog dialog = new DialogBuilder(activity)
			.setOnShowListener(new DialogInterface.OnShowListener()
			{
				@Override public void onShow(final DialogInterface di)
				{
					tabs.clearTabs();
					tabs.addTab(R.id.layout_3_0, LABEL1, DialogScreenController.hexOf(index));
					tabs.addTab(R.id.layout_1_0, LABEL2, LABEL2);
					tabs.addTab(R.id.layout_1_1, LABEL3, LABEL3);
					tabs.addTab(R.id.layout_1_2, LABEL4, LABEL4);
					tabs.addTab(R.id.layout_1_3, LABEL5, LABEL5);

					// Same starting-tab precedence as the main tab dialog.
					if(tag0 != null)
					{
						tabs.setCurrentTabHostTabByTag(tag0);
					}
					else if(lastTabTagAlt == null)
					{
						tabs.setCurrentTabHostTab(0);
					}
					else
					{
						tabs.setCurrentTabHostTabByTag(lastTabTagAlt);
					}
				}
			})
			.setView(view)
			.create();
		// Assigned before show so the guard at the top sees it during showing.
		mainDialog2 = dialog;
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
		{ @Override public void onDismiss(final DialogInterface di)
			{ mainDialog2 = null; } });

		dialog.show();
	}

	public void dismissOptionsDialogs()
	{
		if(AppTheme.ready)
		{
			try
			{
				boolean a;
				a = dismissSafely(activity.pageManager.primaryPage().sampleEditor.mainDialog2);
				if(!a) a = dismissSafely(activity.pageManager.secondaryPage().sampleEditor.mainDialog2);
				if(!a) a = dismissSafely(activity.pageManager.tertiaryPage().sampleEditor.mainDialog2);
				// Paste dialogs are dismissed only when an options dialog was actually closed.
				if(a) dismissPasteDialogs();
			}
			catch(final RuntimeException ignore) {}
		}
		else
		{
			if(dismissSafely(mainDialog2)) dismissPasteDialogs();
		}
	}

	@Override
	public boolean isAvailable()
	{
		// Available exactly while a current dialog is set.
		return currentDialog != null;
	}
}
