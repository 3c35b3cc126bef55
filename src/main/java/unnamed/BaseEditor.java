/*
 * Connects an editor screen to the shared ParameterPanel held in settings: transport buttons, the
 * top navigation bar and several pop-up dialogs all read and write playback, gain, latency,
 * metronome and background-playback state through it. The TransportListener and LevelListener
 * fields feed bindTransportButtons and onDataChanged, and long presses on the transport buttons
 * open the volume, record and metronome dialogs. Each dialog has its own field, which blocks a
 * second copy from opening and is cleared by that dialog's dismiss listener. When a
 * SampleEditorBase delegate is set, close, release, refresh, activity-result and flag events are
 * forwarded to it as well as handled by the superclass.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvilix.android.common.view.CustomButton;
import com.jalvilix.android.common.view.CustomPaddingButton;
import com.jalvilix.android.common.view.CustomToggleButton;
import com.jalvilix.gstompercommon.AudioPlaybackService;
import com.jalvilix.gstompercommon.BaseApplication;
import com.jalvilix.gstompercommon.GstBaseActivity;

public abstract class BaseEditor extends DialogScreenController {
	/**
	 * Shared parameter panel taken from MidiHost.instance in the constructor and never reassigned
	 * in this class; every transport, gain, tempo, metronome and background-playback control below
	 * goes through it.
	 */
	public ParameterPanel settings;
	public GstBaseActivity activity;
	/**
	 * Optional editor that receives forwarded events and owns the track, control and main-tab
	 * dialogs; when it is null, hasActiveEngine falls back to this object if it is itself a
	 * SampleEditorBase, and release clears it.
	 */
	public SampleEditorBase delegate;
	/**
	 * Each dialog field is non-null only while its dialog exists: the matching show method returns
	 * early when it is set and the dismiss listener resets it to null, so repeated long presses
	 * cannot stack copies of the same dialog.
	 */
	public Dialog metronomeDialog = null;
	public Dialog recordDialog = null;
	public Dialog volumeDialog = null;
	/**
	 * Hands the three transport toggle buttons to bindTransportButtons once the controller reports
	 * them ready.
	 */
	public TransportListener transportListener = new TransportListener() {
		@Override
		public void onTransportReady(ToggleButtonController buttons) {
			bindTransportButtons(buttons);
		}
	};
	/**
	 * Forwards new channel and grid data to onDataChanged, which passes it straight to
	 * settings.setVoices.
	 */
	public LevelListener controlsListener = new LevelListener() {
		@Override
		public void onLevelsReady(Channel[] sources, GridHandler monitor) {
			onDataChanged(sources, monitor);
		}
	};
	public Dialog settingsDialog = null;
	public Dialog mainMenuDialog = null;

	/**
	 * The activity kept here is used for inflation, navigation and the playback service; release
	 * sets it to null, so methods that use it must not run afterwards.
	 */
	public BaseEditor(GstBaseActivity activity, Integer resourceId) {
		super(activity, resourceId);
		this.activity = activity;
		// MidiHost.instance must be a ParameterPanel when an editor is built, or this cast throws.
		settings = (ParameterPanel) MidiHost.instance;
	}

	/**
	 * Static accessor so code holding only an editor reference can reach the Resources this editor
	 * uses.
	 */
	public static Resources getResourcesOf(BaseEditor editor) {
	    return editor.getResources();
	}

	/**
	 * Styles one screen button of a menu dialog. Mode 0 opens the screen and
	 * closes the dialog, mode 1 replaces the current screen, modes 2 and 3
	 * open the screen without closing anything.
	 */
	public static void bindDialogButton(final int buttonId,
	                              final int screenId,
	                              View container,
	                              final Dialog dialog,
	                              int requestCode,
	                              final BaseScreen currentScreen,
	                              final GstBaseActivity host) {
	    // Mode 0 (main menu): every button gets the highlighted drawable and theme color index 0;
	    // the button for the current screen is disabled, and any other calls updateStepIndicator
	    // with its screen and then dismisses the dialog.
	    if (requestCode == 0) {
	        CustomButton button = (CustomButton) container.findViewById(buttonId);
	        Drawable highlight = BackgroundFactory.create(
	                ButtonDrawables.stateDrawable("rbutton_on.9.png",
	                        "rbutton_off.9.png",
	                        "rbutton_on.9.png",
	                        false), null);
	        button.setBackground(highlight);
	        button.setColors(AppTheme.fillColors[0], AppTheme.borderColors[0], AppTheme.fillColors[0]);
	        button.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
	        button.setUseDefaultPaddingX(true);
	        if (currentScreen.layoutId == screenId) {
	            button.setEnabled(false);
	        } else {
	            button.setOnClickListener(new OnClickListener() {
	                @Override
	                public void onClick(View v) {
	                    host.updateStepIndicator(screenId);
	                    dialog.dismiss();
	                }
	            });
	        }
	        return;
	    }

	    // Mode 1 (settings menu) has three outcomes, tested in order: the current screen keeps the
	    // highlighted look and is disabled, a screen already visible gets the disabled-state
	    // drawable and is disabled, and any other screen becomes a button that swaps the current
	    // screen out.
	    if (requestCode == 1) {
	        CustomButton button = (CustomButton) container.findViewById(buttonId);
	        button.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
	        button.setUseDefaultPaddingX(true);
	        if (currentScreen.layoutId == screenId) {
	            Drawable highlight = BackgroundFactory.create(
	                    ButtonDrawables.stateDrawable("rbutton_on.9.png",
	                            "rbutton_off.9.png",
	                            "rbutton_on.9.png",
	                            false), null);
	            button.setBackground(highlight);
	            button.setColors(AppTheme.fillColors[0], AppTheme.borderColors[0], AppTheme.fillColors[0]);
	            button.setEnabled(false);
	            return;
	        }

	        // Tested after the current-screen case, so the current screen's button always takes
	        // the highlighted drawable rather than the disabled-state one.
	        if (host.isScreenVisible(screenId)) {
	            button.setBackground(BackgroundFactory.create(
	                    ButtonDrawables.stateDrawable("rbutton_on.9.png",
	                            "rbutton_off.9.png",
	                            "rbutton_disabled.9.png",
	                            false), null));
	            button.setEnabled(false);
	            return;
	        }

	        button.setBackground(BackgroundFactory.create(
	                ButtonDrawables.stateDrawable("rbutton_on.9.png",
	                        "rbutton_off.9.png",
	                        "rbutton_disabled.9.png",
	                        false), null));
	        button.setOnClickListener(new OnClickListener() {
	            @Override
	            public void onClick(View v) {
	                // Passing currentScreen tells the host which screen to replace; the menu is
	                // closed afterwards so it does not stay over the new screen.
	                host.replaceScreen(screenId, currentScreen);
	                dialog.dismiss();
	            }
	        });
	        return;
	    }

	    // Modes 2 and 3 use theme color index 2, allow two text lines and never dismiss the
	    // dialog: a click only moves the step indicator, so the menu stays open for further
	    // choices.
	    if (requestCode == 2) {
	        CustomButton button = (CustomButton) container.findViewById(buttonId);
	        Drawable highlight = BackgroundFactory.create(
	                ButtonDrawables.stateDrawable("rbutton_on.9.png",
	                        "rbutton_off.9.png",
	                        "rbutton_on.9.png",
	                        false), null);
	        button.setBackground(highlight);
	        button.setColors(AppTheme.fillColors[2], AppTheme.borderColors[2], AppTheme.fillColors[2]);
	        button.setMaxLines(2);

	        if (currentScreen.layoutId == screenId) {
	            button.setEnabled(false);
	        } else {
	            // Enabled explicitly here, unlike mode 0, so a button reused from an earlier state
	            // is switched back on.
	            button.setEnabled(true);
	            button.setOnClickListener(new OnClickListener() {
	                @Override
	                public void onClick(View v) {
	                    host.updateStepIndicator(screenId);
	                }
	            });
	        }
	        return;
	    }

	    // Any request code other than 0 to 3 leaves the button untouched.
	    if (requestCode != 3) {
	        return;
	    }

	    CustomButton button = (CustomButton) container.findViewById(buttonId);
	    Drawable highlight = BackgroundFactory.create(
	            ButtonDrawables.stateDrawable("rbutton_on.9.png",
	                    "rbutton_off.9.png",
	                    "rbutton_on.9.png",
	                    false), null);
	    button.setBackground(highlight);
	    button.setColors(AppTheme.fillColors[2], AppTheme.borderColors[2], AppTheme.fillColors[2]);
	    button.setMaxLines(2);
	    button.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
	    button.setUseDefaultPaddingX(true);
	    // Only mode 3 also sets left gravity, default horizontal padding and, on tier 1 and tier 2
	    // devices, setPortrait(true).
	    if (AudioDeviceState.isTier2() || AudioDeviceState.isTier1()) {
	        button.setPortrait(true);
	    }

	    if (currentScreen.layoutId == screenId) {
	        button.setEnabled(false);
	    } else {
	        button.setEnabled(true);
	        button.setOnClickListener(new OnClickListener() {
	            @Override
	            public void onClick(View v) {
	                host.updateStepIndicator(screenId);
	            }
	        });
	    }
	}

	/**
	 * Does nothing when no record dialog is open; the dialog's own dismiss listener clears
	 * recordDialog.
	 */
	public void dismissRecordDialog() {
		Dialog open = recordDialog;
		if (open != null) {
			open.dismiss();
		}
	}

	/**
	 * Stores the value through the superclass first, then has settings update its latency, so the
	 * panel sees the new compensation; the latency seek bar and step buttons in the volume dialog
	 * all come through here.
	 */
	@Override
	public void setDisplayLatencyComp(int latencyMillis) {
		super.setDisplayLatencyComp(latencyMillis);
		settings.updateLatency();
	}

	@Override
	public void release() {
		super.release();
		SampleEditorBase activeDelegate = delegate;
		if (activeDelegate != null) {
			activeDelegate.release();
			delegate = null;
		}

		activity = null;
	}

	@Override
	public void onClose() {
		super.onClose();
		SampleEditorBase activeDelegate = delegate;
		if (activeDelegate != null) {
			activeDelegate.onClose();
		}
	}

	/**
	 * Runs every check in checkProceed: with both flags false, an active link session, a locked
	 * feature, an open delegate dialog or locked input each block.
	 */
	public boolean canProceed() {
		return checkProceed(false, false);
	}

	/**
	 * Checks run in a fixed order and the first one that fails shows its prompt (or navigates
	 * back) and returns false, so only one prompt appears. checkSync true skips the link and
	 * input-lock checks, ignoreSync true skips the active-engine check; for example
	 * checkProceed(true, true) fails only when AppLimits.isFeatureLocked is true.
	 */
	public boolean checkProceed(boolean checkSync, boolean ignoreSync) {
		// An active link session sends the user back rather than showing a dialog.
		if (!checkSync && AblLinkManager.isLinkActive()) {
			activity.navigateBack();
			return false;
		}

		if (AppLimits.isFeatureLocked()) {
			showNoFeatureDialog();
			return false;
		}

		if (!ignoreSync && hasActiveEngine()) {
			showUnavailableDialog();
			return false;
		}

		if (!checkSync && settings.inputLocked) {
			showLimitDialog();
			return false;
		}

		return true;
	}

	public boolean canShowMetronomeDialog() {
		boolean shouldSyncProject = false;

		// The panel screen takes precedence, and the page switcher is asked only when there is no
		// panel screen. A NullPointerException here, for example after release has cleared
		// activity, counts as not syncing.
		try {
			if (activity.primaryPanel != null)
				shouldSyncProject = activity.primaryPanel.isActive();
			else if (activity.secondaryPanel != null)
				shouldSyncProject = activity.secondaryPanel.isCurrentPageReady();
		} catch (NullPointerException e) {
		}

		// True only when the app limit is not reached and the chosen panel does not report itself
		// active or ready; showMetronomeDialog uses the result to pick findCustomButton or
		// prepareCustomButton for the tempo sync button.
		return !AppLimits.isLimitReached() && !shouldSyncProject;
	}

	/**
	 * Applies the same panel and limit test as canShowMetronomeDialog; showMetronomeDialog uses
	 * this one to choose how the recorder button is set up.
	 */
	public boolean canShowVolumeDialog() {
		boolean shouldSyncProject = false;

		try {
			if (activity.primaryPanel != null)
				shouldSyncProject = activity.primaryPanel.isActive();
			else if (activity.secondaryPanel != null)
				shouldSyncProject = activity.secondaryPanel.isCurrentPageReady();
		} catch (NullPointerException e) {
		}

		return !AppLimits.isLimitReached() && !shouldSyncProject;
	}

	/**
	 * Turns background playback on only after a PermissionRequest succeeds: on success the global
	 * flag is set and, if playback is already running, the playback service starts. The rationale
	 * explains why notifications are needed, the last callback asks again with a yes/no dialog
	 * whose yes button repeats the request, and revertAction, given to both the rationale and the
	 * yes/no dialog, unchecks the toggle that started the flow.
	 */
	public void showToggleConfirm(CustomToggleButton view) {
		Resources res = getResources();
		final CustomToggleButton sourceButton = view;
		Callback revertAction = new Callback() {
			@Override
			public void invoke() {
				sourceButton.setChecked(false);
			}
		};
		// changeListener is kept as a field so the yes/no dialog's callback can call request() on
		// the same object again; the success and first rationale callbacks set it back to null.
		changeListener = new PermissionRequest(activity, 6, new Callback() {
			@Override
			public void invoke() {
				settings.setGlobalFlagAndRefresh(true);
				if (settings.isRunning()) {
					AudioPlaybackService.start(activity.getApplicationContext());
				}

				changeListener = null;
			}
		}, new PermissionRequest.PermissionRationale(
				res.getString(ResourceIds.notificationsTitle),
				res.getString(ResourceIds.notificationsNeededMessage, AppTheme.userName),
				new Callback() {
					@Override
					public void invoke() {
						changeListener = null;
					}
				},
				revertAction),
		new Callback() {
			@Override
			public void invoke() {
				Resources res = activity.getResources();
				Dialogs.showYesNo(activity,
						res.getString(ResourceIds.backgroundPlaybackTitle),
						res.getString(ResourceIds.allowNotificationsMessage, AppTheme.userName),
						true, res.getString(ResourceIds.continueButtonLabel),
						new Callback() {
					@Override
					public void invoke() {
						changeListener.request();
					}
				}, revertAction);
			}
		});

		// Starts the flow; all further work happens inside the callbacks above.
		changeListener.request();
	}

	@Override
	public boolean isAvailable() {
		return super.isAvailable() || (delegate != null && delegate.isAvailable());
	}

	/**
	 * Short taps drive playback through settings and start or stop the background playback
	 * service; long taps open the volume (primary), record (secondary) and metronome (tertiary)
	 * dialogs.
	 */
	public void bindTransportButtons(ToggleButtonController buttons) {
		buttons.primaryButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both states are read before startPlayback changes them: the service starts only
				// when the global flag is on and playback was stopped, and stops whenever playback
				// had been running.
				boolean wasRunning = settings.isRunning();
				boolean wasRecording = settings.wasRecording();
				settings.startPlayback(true, false, true);
				if (settings.globalFlag && !wasRunning)
					AudioPlaybackService.start(activity.getApplicationContext()); // Automatically activate background service
				else if (wasRunning)
					AudioPlaybackService.stop(activity.getApplicationContext()); // Automatically deactivate background service

				Context context = v.getContext();
				PrefsFactory.SharedPrefs prefs = PrefsFactory.forContext(context);

				// The tip appears only while the "showPlayStopRecConfirm" preference is true,
				// recording was active before the tap and advanceCycle returns true; showMessage
				// gets the same key.
				if (prefs.getBoolean("showPlayStopRecConfirm", true)
						&& wasRecording
						&& DialogScreenController.advanceCycle()) {
					Resources res = context.getResources();
					Dialogs.showMessage(context, res.getString(ResourceIds.tipTitle),
						res.getString(ResourceIds.transportHoldTip, res.getString(ResourceIds.linkName), res.getString(ResourceIds.stoppedByPeerText)),
						"showPlayStopRecConfirm");
				}
			}
		});

		buttons.secondaryButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reads the running state before refreshing; the service is stopped on every tap,
				// but the tip is shown only if playback had been running.
				boolean wasRunning = settings.isRunning();
				settings.asyncRefresh(true, true);
				AudioPlaybackService.stop(activity.getApplicationContext()); // Automatically deactivate background service

				Context context = v.getContext();
				PrefsFactory.SharedPrefs prefs = PrefsFactory.forContext(context);

				if (prefs.getBoolean("showPlayStopRecConfirm", true)
						&& wasRunning
						&& DialogScreenController.advanceCycle()) {
					Resources res = context.getResources();
					Dialogs.showMessage(context, res.getString(ResourceIds.tipTitle),
						res.getString(ResourceIds.transportHoldTip, res.getString(ResourceIds.linkName), res.getString(ResourceIds.stoppedByPeerText)),
						"showPlayStopRecConfirm");
				}
			}
		});

		buttons.tertiaryButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both values are read before toggleLoop: the service starts only when the global
				// flag is on and isPunchedNow was true, and the tip is considered only when
				// recordEnabled was false beforehand.
				boolean wasRecording = settings.recordEnabled;
				boolean wasRunning = settings.isPunchedNow();
				settings.toggleLoop(true);
				if (settings.globalFlag && wasRunning)
					AudioPlaybackService.start(activity.getApplicationContext()); // Automatically activate background service

				if (!wasRecording) {
					Context context = v.getContext();
					PrefsFactory.SharedPrefs prefs = PrefsFactory.forContext(context);
					if (prefs.getBoolean("showPlayStopRecConfirm", true)
							&& DialogScreenController.advanceCycle()) {
						Resources res = context.getResources();
						Dialogs.showMessage(context, res.getString(ResourceIds.tipTitle),
								res.getString(ResourceIds.transportHoldTip, res.getString(ResourceIds.linkName), res.getString(ResourceIds.stoppedByPeerText)),
								"showPlayStopRecConfirm");
					}
				}
			}
		});

		// Returning true consumes each long press, so the matching short-tap action does not also
		// run.
		buttons.tertiaryButton.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				showMetronomeDialog();
				return true;
			}
		});

		buttons.secondaryButton.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				showRecordDialog();
				return true;
			}
		});

		buttons.primaryButton.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				showVolumeDialog();
				return true;
			}
		});

		// Called only after every listener above is in place, so settings receives fully wired
		// buttons.
		settings.attachSequencer(buttons);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (delegate != null)
			delegate.onActivityResult(requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}

	public void onDataChanged(Channel[] sources, GridHandler monitor) {
		// Replaces the voices in settings with the latest sources and monitor.
		settings.setVoices(sources, monitor);
	}

	@Override
	public void onFlagChanged(int flag, boolean value) {
		if (delegate != null)
			delegate.onFlagChanged(flag, value);
		super.onFlagChanged(flag, value);
	}

	/**
	 * Sets up the top bar: the menu button opens the delegate's main tabs, and the other buttons
	 * are wired according to AppTheme.ready as described below; does nothing on a tap when no
	 * delegate is set.
	 */
	public void bindMenuButtons() {
		Resources res = getResources();

		final PrefsFactory.SharedPrefs prefs = PrefsFactory.forContext(activity);

		CustomPaddingButton menuButton = (CustomPaddingButton) findView(ViewIds.mainMenuButton);
		// Large layouts use the on/off drawables whose names end in _lc; both variants overlay the
		// same menu icon.
		Drawable menuBack = BackgroundFactory.create(
				isLargeLayout()
				? ButtonDrawables.stateDrawableSimple("rbutton_on_lc.9.png",
				"rbutton_off_lc.9.png",
				false)
				: ButtonDrawables.stateDrawableSimple("rbutton_on.9.png",
				"rbutton_off.9.png",
				false),
						BackgroundFactory.imageBackground(2,
								"rbutton_cmnland_tmenu.png",
								false));

		menuButton.setBackground(menuBack);
		DialogScreenController.setupSmallButton(menuButton, res.getString(ResourceIds.menuButtonLabel));
		menuButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (delegate != null)
					delegate.showMainTabs(null);
			}
		});
		// Long press is enabled only in the large layout, where it opens the delegate's options
		// menu.
		if (isLargeLayout()) {
			menuButton.setLongClickable(true);
			menuButton.setOnLongClickListener(new OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					if (delegate != null)
						delegate.showOptionsMenu();
					return true;
				}
			});
		}
		// With AppTheme.ready, the left and right arrows add and remove this editor as a notifier,
		// and the tab opens the settings dialog. y8 and Bh become invisible but keep their space,
		// while menuViewsButton and wh are removed from the layout.
		if (AppTheme.ready) {
			CustomPaddingButton navLeft = (CustomPaddingButton) findView(ViewIds.navLeftButton);
			navLeft.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					activity.addNotifier(BaseEditor.this);
				}
			});
			Drawable leftArrow = BackgroundFactory.create(
					ButtonDrawables.stateDrawableSimple("rbutton_on.9.png", "rbutton_off.9.png", false),
					BackgroundFactory.imageBackground(2,
							"rbutton_cmnland_tarrowleft.png", false));
			navLeft.setBackground(leftArrow);
			DialogScreenController.setupSmallButton(navLeft, res.getString(ResourceIds.backButtonLabel));
			CustomPaddingButton navRight = (CustomPaddingButton) findView(ViewIds.f8); navRight.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					activity.removeNotifier(BaseEditor.this);
				}
				});
			Drawable rightArrow = BackgroundFactory.create(ButtonDrawables.stateDrawableSimple("rbutton_on.9.png", "rbutton_off.9.png", false), BackgroundFactory.imageBackground(2, "rbutton_cmnland_tarrowright.png", false));
			navRight.setBackground(rightArrow);
			DialogScreenController.setupSmallButton(navRight, res.getString(ResourceIds.nextButtonLabel));
			navRight.setLongClickable(false);
			CustomPaddingButton tab = (CustomPaddingButton) findView(ViewIds.settingsViewsButton);
			tab.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					showSettingsDialog();
				}
				});
			Drawable selectView = BackgroundFactory.create(ButtonDrawables.stateDrawableSimple("rbutton_on.9.png", "rbutton_off.9.png", false), BackgroundFactory.imageBackground(2, "rbutton_cmnland_tselectview.png", false));
			tab.setBackground(selectView);
			DialogScreenController.setupSmallButton(tab, res.getString(ResourceIds.viewsButtonLabel));
			tab.setLongClickable(false);
			findView(ViewIds.y8).setVisibility(View.INVISIBLE);
			findView(ViewIds.menuViewsButton).setVisibility(View.GONE);
			findView(ViewIds.Bh).setVisibility(View.INVISIBLE);
			findView(ViewIds.wh).setVisibility(View.GONE);
		} else {
			
			// Without AppTheme.ready the left button navigates back, and menuViewsButton becomes the tab that
			// opens the main menu.
			CustomPaddingButton navLeft = (CustomPaddingButton) findView(ViewIds.navLeftButton);
			DialogScreenController.setupSmallButton(navLeft, res.getString(ResourceIds.previousButtonLabel));
			navLeft.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// With a non-empty stack on the secondary panel, a tap first shows a checkbox
					// dialog while "backLongPressExitInfoConfirm" is true and navigates back only
					// from its callback, where any RuntimeException is swallowed; with an empty
					// stack, or once the preference is false, navigateBack runs at once.
					if (!activity.secondaryPanel.isStackEmpty()) {
						Resources res = getResources();

						if (prefs.getBoolean("backLongPressExitInfoConfirm", true)) {
							Dialogs.showCheckboxDialogSimple(activity, res.getString(ResourceIds.leaveScreenTitle),
									res.getString(ResourceIds.holdBackTip),
									"backLongPressExitInfoConfirm",
									new Callback() {
								@Override
								public void invoke() {
									try {
										activity.navigateBack();
									} catch (RuntimeException t) {
									}
								}
							}, false);
						}
						else activity.navigateBack();
					}
					else activity.navigateBack();
				}
			});
			// The stack is tested once, when the bar is bound: a non-empty stack gives the _lc
			// background and a long press that calls showDemoPrompt, an empty one the plain
			// background with no long-press listener; the tap handler above re-tests at click
			// time.
			if (!activity.secondaryPanel.isStackEmpty()) {
				navLeft.setBackground(
						BackgroundFactory.create(
						ButtonDrawables.stateDrawableSimple(
								"rbutton_on_lc.9.png", "rbutton_off_lc.9.png", false),
						BackgroundFactory.imageBackground(
								2, "rbutton_cmnland_tback.png", false)
						));
				navLeft.setLongClickable(true);
				navLeft.setOnLongClickListener(new OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						activity.showDemoPrompt();
						return true;
					}
				});
			}
			else navLeft.setBackground(
					BackgroundFactory.create(
							ButtonDrawables.stateDrawableSimple(
									"rbutton_on.9.png", "rbutton_off.9.png", false),
									BackgroundFactory.imageBackground(
											2, "rbutton_cmnland_tback.png", false)
					));
			// In this branch menuViewsButton opens the main menu dialog, whereas the ready branch
			// uses settingsViewsButton to open the settings dialog.
			CustomPaddingButton tab = (CustomPaddingButton) findView(ViewIds.menuViewsButton);
			tab.setBackground(
					BackgroundFactory.create(
							ButtonDrawables.stateDrawableSimple(
									"rbutton_on.9.png", "rbutton_off.9.png", false),
							BackgroundFactory.imageBackground(
									2, "rbutton_cmnland_tselectview.png", false)
					));
			DialogScreenController.setupSmallButton(tab, res.getString(ResourceIds.viewsButtonLabel));
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					showMainMenuDialog();
				}
			});
		}
	}

	/**
	 * Passes this editor as currentScreen and its activity as host, so this editor's layoutId
	 * decides which menu button is disabled.
	 */
	public void addMenuButton(int buttonId, int screenId, View container, final Dialog dialog, int requestCode) {
		bindDialogButton(buttonId, screenId, container, dialog, requestCode, this, activity);
	}

	@Override
	public void onRefresh() {
		if (delegate == null || !delegate.isAvailable())
			super.onRefresh();
		else
			delegate.onRefresh();
	}

	/**
	 * True only when AudioDeviceState.isTier0Only holds; it selects the _lc drawables and the
	 * long-press options menu in bindMenuButtons.
	 */
	public boolean isLargeLayout() {
		return AudioDeviceState.isTier0Only();
	}

	/**
	 * Looks at the delegate, or at this object when no delegate is set and it is a
	 * SampleEditorBase, and returns true when that editor has a currentDialog; with neither it
	 * returns false. checkProceed uses this to block with showUnavailableDialog.
	 */
	public boolean hasActiveEngine() {
		SampleEditorBase container = delegate != null ? delegate :
			(this instanceof SampleEditorBase ? (SampleEditorBase) this : null);

		return container != null && container.currentDialog != null;
	}

	/**
	 * Registers a callback on the delegate that dismisses the metronome dialog when the delegate
	 * invokes it; with no delegate nothing is registered and the dialog stays open.
	 */
	public void stopTransportThen() {
		if (delegate != null) {
			delegate.setPendingCallback(new Callback() {
				@Override
				public void invoke() {
					dismissMetronomeDialog();
				}
			});
		}
	}

	/**
	 * Builds the options dialog with gain, tempo link, link session, start/stop sync and latency
	 * controls. The Controller holding the gain text and seek bar is passed to settings with
	 * setController just before show, and the dismiss listener calls clearPopup, detaches the
	 * peer-count listener and clears volumeDialog.
	 */
	public void showVolumeDialog() {
		if (volumeDialog != null) {
			return;
		}

		final Resources res = getResources();
		View container = LayoutInflater.from(activity).inflate(LayoutIds.editorOptionsDialog, null);
		applyFrameBackground(container.findViewById(ViewIds.dialogFrame));

		final Controller transportOverlay = new Controller();
		float initialGain = settings.currentGainValue();

		transportOverlay.valueText = (TextView) container.findViewById(ViewIds.gainValueText);
		transportOverlay.setValue(initialGain);

		final SeekBar gainSeek = (SeekBar) container.findViewById(ViewIds.gainSeekBar);
		transportOverlay.seekBar = gainSeek;
		// The gain seek bar spans 0 to 9790, and DeviceSetup.floatToSetting maps the current gain
		// onto it.
		gainSeek.setMax(9790);
		gainSeek.setProgress(DeviceSetup.floatToSetting(initialGain));
		gainSeek.setOnSeekBarChangeListener(new SeekBarAdapter() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Only user drags write the gain, but every progress change, including ones set
				// from code, refreshes the text from settings, so it shows the stored value rather
				// than the raw progress.
				if (fromUser) {
					settings.setGainValue(progress, true, false);
				}

				transportOverlay.setValue(settings.currentGainValue());
			}
		});

		// Each step button nudges the gain through settings by its own amount (-1, -0.1, +1,
		// +0.1); none of them touches the seek bar or text here directly.
		CustomButton minusOne = findCustomButton(container, ViewIds.gainMinusOneButton);
		minusOne.setGravity(Gravity.CENTER);
		minusOne.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				settings.nudgeGain(-1.0f);
			}
		});

		CustomButton minusTenth = findCustomButton(container, ViewIds.gainMinusTenthButton);
		minusTenth.setGravity(Gravity.CENTER);
		minusTenth.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				settings.nudgeGain(-0.1f);
			}
		});

		CustomButton plusOne = findCustomButton(container, ViewIds.gainPlusOneButton);
		plusOne.setGravity(Gravity.CENTER);
		plusOne.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				settings.nudgeGain(1.0f);
			}
		});

		CustomButton plusTenth = findCustomButton(container, ViewIds.gainPlusTenthButton);
		plusTenth.setGravity(Gravity.CENTER);
		plusTenth.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				settings.nudgeGain(0.1f);
			}
		});

		container.findViewById(ViewIds.ih).setVisibility(View.VISIBLE);

		View header = container.findViewById(ViewIds.Bm);
		float margin = largeSpacing;
		applyColoredHeight(header, margin, tinyPadding, margin, mediumPadding);

		final CustomToggleButton bindTempoButton = findToggleButton(container, ViewIds.keepTempoToggle);
		bindTempoButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean checked = ((CompoundButton) v).isChecked();

				settings.setTempoLinked(checked);
			}
		});
		// Set after the listener is attached; setChecked does not fire an OnClickListener, so
		// loading the stored state does not call setTempoLinked.
		bindTempoButton.setChecked(settings.tempoLinked);

		container.findViewById(ViewIds.Ue).setVisibility(View.VISIBLE);
		header = container.findViewById(ViewIds.Am);
		applyColoredHeight(header, margin, tinyPadding, margin, mediumPadding);

		final CustomToggleButton linkButton = AblLinkManager.isReady()
				? findToggleButton(container, ViewIds.linkEnableToggle)
				: prepareToggleButton(container, ViewIds.linkEnableToggle);
		linkButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Compares the link state before and after setLinkEnabled. For example, requesting
				// on while inactive and getting false shows the failure toast and unchecks the
				// button; requesting off while active only resets the label.
				CompoundButton button = (CompoundButton) v;
				boolean requested = button.isChecked();
				boolean active = AblLinkManager.isLinkEnabled();
				boolean enabled = AblLinkManager.setLinkEnabled(requested);

				if (!enabled) {
					linkButton.setText(res.getString(ResourceIds.linkButtonLabel));
				}

				if (!active && !enabled) {
					Toast.makeText(activity, res.getString(ResourceIds.linkEnableFailed), Toast.LENGTH_SHORT).show();
					button.setChecked(false);
				}
			}
		});
		linkButton.setChecked(AblLinkManager.isLinkActive());

		// An active link shows the peer count in the label; for example, 3 peers fill
		// linkPeersFormat with 3.
		if (AblLinkManager.isLinkActive()) {
			linkButton.setText(res.getString(ResourceIds.linkPeersFormat, AblLinkManager.getPeerCount()));
		}
		else {
			linkButton.setText(res.getString(ResourceIds.linkButtonLabel));
		}
		// The listener keeps updating the label on peer-count changes until the dismiss listener
		// sets it to null.
		AblLinkManager.setPeerCountListener(new ToggleStateCallback(this, linkButton, res));

		final CustomToggleButton syncButton = AblLinkManager.isReady()
				? findToggleButton(container, ViewIds.linkStartStopSyncToggle)
				: prepareToggleButton(container, ViewIds.linkStartStopSyncToggle);
		syncButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				CompoundButton button = (CompoundButton) v;
				boolean requested = button.isChecked();

				AblLinkManager.setStartStopSync(requested);
			}
		});
		syncButton.setChecked(AblLinkManager.isStartStopSync());

		// The latency seek bar stores the value minus AppLimits.minValue, so it spans minValue to
		// 300; if minValue were 20 and the current limit 120, the max would be 280 and the
		// progress 100.
		int limitMs = AppLimits.currentLimit();
		final TextView bindLimitValue = (TextView) container.findViewById(ViewIds.latencyOffsetText);
		bindLimitValue.setText(res.getString(ResourceIds.latencyOffsetFormat, FormatUtils.formatValue(limitMs)));

		final SeekBar limitSeek = (SeekBar) container.findViewById(ViewIds.latencyOffsetSeekBar);
		limitSeek.setMax(300 - AppLimits.minValue);
		limitSeek.setProgress(limitMs - AppLimits.minValue);
		limitSeek.setOnSeekBarChangeListener(new SeekBarAdapter() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Only user drags apply a value, and only when it differs from the current limit,
				// so repeated events at the same position do nothing.
				if (fromUser) {
					int next = progress + AppLimits.minValue;

					if (next != AppLimits.currentLimit()) {
						setDisplayLatencyComp(next);
						bindLimitValue.setText(res.getString(ResourceIds.latencyOffsetFormat, FormatUtils.formatValue(next)));
					}
				}
			}
		});

		CustomButton minusSix = findCustomButton(container, ViewIds.latencyMinusButton);
		minusSix.setGravity(Gravity.CENTER);
		minusSix.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Steps down by 1, held at minValue, then moves the seek bar and text to match the
				// value just set.
				int next = AppLimits.currentLimit() - 1;
				if (next < AppLimits.minValue) {
					next = AppLimits.minValue;
				}

				setDisplayLatencyComp(next);
				limitSeek.setProgress(next - AppLimits.minValue);
				bindLimitValue.setText(res.getString(ResourceIds.latencyOffsetFormat, FormatUtils.formatValue(next)));
			}
		});

		CustomButton plusSix = findCustomButton(container, ViewIds.latencyPlusButton);
		plusSix.setGravity(Gravity.CENTER);
		plusSix.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Steps up by 1, held at 300, the same upper end as the seek bar.
				int next = AppLimits.currentLimit() + 1;
				if (next > 300) {
					next = 300;
				}

				setDisplayLatencyComp(next);
				limitSeek.setProgress(next - AppLimits.minValue);
				bindLimitValue.setText(res.getString(ResourceIds.latencyOffsetFormat, FormatUtils.formatValue(next)));
			}
		});

		CustomButton resetButton = findCustomButton(container, ViewIds.latencyResetButton);
		resetButton.setGravity(Gravity.CENTER);
		resetButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sets the compensation to 0 and places the seek bar at 0 minus minValue to match.
				setDisplayLatencyComp(0);
				limitSeek.setProgress(0 - AppLimits.minValue);
				bindLimitValue.setText(res.getString(ResourceIds.latencyOffsetFormat, FormatUtils.formatValue(0)));
			}
		});

		// The dialog is created after every control is wired, and the dismiss listener is attached
		// before show so closing always releases the listeners above.
		volumeDialog = new DialogBuilder(activity)
				.setView(container)
				.create();
		volumeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				AblLinkManager.setPeerCountListener(null);
				settings.clearPopup();
				volumeDialog = null;
			}
		});

		settings.setController(transportOverlay);
		volumeDialog.show();
	}

	/**
	 * Builds the metronome dialog with a tempo sync button, a recorder button, the metronome
	 * on/off toggle and a volume seek bar saved to preferences. Both buttons act only while
	 * AppLimits.isLimitReached is false and first call stopTransportThen.
	 */
	public void showMetronomeDialog() {
		if (metronomeDialog != null) {
			return;
		}

		final Resources res = getResources();
		View container = LayoutInflater.from(activity).inflate(LayoutIds.editorValueDialog, null);
		applyFrameBackground(container.findViewById(ViewIds.dialogFrame));
		View header = container.findViewById(ViewIds.dialogHeader);
		float margin = largeSpacing;
		applyColoredHeight(header, margin, tinyPadding, margin, mediumPadding);

		final PrefsFactory.SharedPrefs prefs = PrefsFactory.forContext(activity);

		CustomButton tempoSyncButton = canShowMetronomeDialog()
				? findCustomButton(container, ViewIds.linkTempoSyncButton)
				: prepareCustomButton(container, ViewIds.linkTempoSyncButton);
		tempoSyncButton.setText(res.getString(ResourceIds.tempoSyncFullVersionFormat, res.getString(ResourceIds.linkName)));
		tempoSyncButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!AppLimits.isLimitReached()) {
					stopTransportThen();
					if (delegate != null)
						delegate.stopPlayback();
				}
			}
		});

		CustomButton recorderButton = canShowVolumeDialog()
				? findCustomButton(container, ViewIds.recorderButton)
				: prepareCustomButton(container, ViewIds.recorderButton);
		recorderButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closes this editor when it is available before asking the delegate for its
				// control dialog.
				if (!AppLimits.isLimitReached()) {
					stopTransportThen();
					if (isAvailable())
						onClose();
					if (delegate != null)
						delegate.showControlDialog();
				}
			}
		});

		final CustomToggleButton metronomeToggle = findToggleButton(container, ViewIds.metronomeToggle);
		metronomeToggle.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				boolean checked = ((CompoundButton)v).isChecked();
				settings.setMetronomeOn(checked);
			}
			});
		metronomeToggle.setChecked(settings.isMetronomeOn());

		// The seek bar holds the volume percent - 50, so it runs from 50 to 100. For example, 75
		// sits at progress 25.
		int metronomeVolume = SampleAudioSource.getVolumePercent();
		final TextView metronomeVolumeText = (TextView) container.findViewById(ViewIds.metronomeVolumeText);
		metronomeVolumeText.setText(res.getString(ResourceIds.metronomeVolumeFormat, metronomeVolume));

		final SeekBar metronomeVolumeSeek = (SeekBar) container.findViewById(ViewIds.metronomeVolumeSeekBar);
		metronomeVolumeSeek.setMax(50);
		metronomeVolumeSeek.setProgress(metronomeVolume - 50);
		metronomeVolumeSeek.setOnSeekBarChangeListener(new SeekBarAdapter() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				if (fromUser) {
					// For example, progress 30 gives volume 80, which is written to
					// SampleAudioSource and saved under "metronomeVolumePercent"; a value equal to
					// the current volume is skipped.
					int newVolume = progress + 50;

					if (newVolume != SampleAudioSource.getVolumePercent()) {
						SampleAudioSource.setVolumePercent(newVolume);

						PrefsFactory.SharedPrefs.PrefsEditor editor = prefs.edit();
						editor.putInt("metronomeVolumePercent", newVolume);
						editor.apply();

						metronomeVolumeText.setText(res.getString(ResourceIds.metronomeVolumeFormat, newVolume));
					}
				}
			}
		});

		metronomeDialog = new DialogBuilder(activity)
				.setView(container)
				.create();
		metronomeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				metronomeDialog = null;
			}
		});
		metronomeDialog.show();
	}

	/**
	 * Picks the layout by device tier, puts the application's banner at index 0 of the frame on
	 * tier 1 and tier 2 when one is returned, and binds mode 0 buttons for that tier's screens.
	 */
	public void showMainMenuDialog() {
		if (mainMenuDialog != null) {
			return;
		}

		int layout = AudioDeviceState.isTier2()
				? LayoutIds.mainMenuDialog
				: AudioDeviceState.isTier1() ? LayoutIds.mainMenuDialogWide : LayoutIds.mainMenuDialogCompact;
		View container = LayoutInflater.from(activity).inflate(layout, null);
		applyFrameBackground(container.findViewById(ViewIds.dialogFrame));

		final BaseApplication application = activity.getBaseApplication();

		if (AudioDeviceState.isTier2() || AudioDeviceState.isTier1()) {
			RelativeLayout banner = application.createBannerLayout(14, activity);
			if (banner != null) {
				ViewGroup parent = (ViewGroup) container.findViewById(ViewIds.dialogFrame);
				parent.addView(banner, 0);
			}
		}

		// The dialog is created before the buttons are bound because their click handlers dismiss
		// it.
		mainMenuDialog = new DialogBuilder(activity)
				.setView(container)
				.create();
		// Dismissal clears the field and removes the banner view from the application.
		mainMenuDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface face) {
				mainMenuDialog = null;

				application.removeBannerView();
			}
		});

		// Tier 2 binds 7 screens, tier 1 binds 7 and every other device binds 12.
		if (AudioDeviceState.isTier2()) {
			addMenuButton(ViewIds.menuFirstPageButton, ScreenFactory.f, container, mainMenuDialog, 0);
			addMenuButton(ViewIds.menuSecondPageButton, ScreenFactory.g, container, mainMenuDialog, 0);
			addMenuButton(ViewIds.menuThirdPageButton, ScreenFactory.h, container, mainMenuDialog, 0);
			addMenuButton(ViewIds.A4, ScreenFactory.i, container, mainMenuDialog, 0);
			addMenuButton(ViewIds.menuSixthPageButton, ScreenFactory.k, container, mainMenuDialog, 0);
			addMenuButton(ViewIds.menuEighthPageButton, ScreenFactory.l, container, mainMenuDialog, 0);
			addMenuButton(ViewIds.menuHomePageButton, ScreenFactory.d, container, mainMenuDialog, 0);
		}
		else if (AudioDeviceState.isTier1()) {
			addMenuButton(ViewIds.menuFirstPageButton, ScreenFactory.f, container, mainMenuDialog, 0);
			addMenuButton(ViewIds.menuSecondPageButton, ScreenFactory.g, container, mainMenuDialog, 0);
			addMenuButton(ViewIds.menuThirdPageButton, ScreenFactory.h, container, mainMenuDialog, 0);
			addMenuButton(ViewIds.A4, ScreenFactory.i, container, mainMenuDialog, 0);
			addMenuButton(ViewIds.menuNinthPageButton, ScreenFactory.m, container, mainMenuDialog, 0);
			addMenuButton(ViewIds.menuEleventhPageButton, ScreenFactory.n, container, mainMenuDialog, 0);
			addMenuButton(ViewIds.menuTenthPageButton, ScreenFactory.o, container, mainMenuDialog, 0);
		}
		else {
			addMenuButton(ViewIds.menuFirstPageButton, ScreenFactory.f, container, mainMenuDialog, 0);
			addMenuButton(ViewIds.menuSecondPageButton, ScreenFactory.g, container, mainMenuDialog, 0);
			addMenuButton(ViewIds.menuThirdPageButton, ScreenFactory.h, container, mainMenuDialog, 0);
			addMenuButton(ViewIds.A4, ScreenFactory.i, container, mainMenuDialog, 0);
			addMenuButton(ViewIds.menuFifthPageButton, ScreenFactory.j, container, mainMenuDialog, 0);
			addMenuButton(ViewIds.menuSixthPageButton, ScreenFactory.k, container, mainMenuDialog, 0);
			addMenuButton(ViewIds.menuSeventhPageButton, ScreenFactory.e, container, mainMenuDialog, 0);
			addMenuButton(ViewIds.menuEighthPageButton, ScreenFactory.l, container, mainMenuDialog, 0);
			addMenuButton(ViewIds.menuNinthPageButton, ScreenFactory.m, container, mainMenuDialog, 0);
			addMenuButton(ViewIds.menuEleventhPageButton, ScreenFactory.n, container, mainMenuDialog, 0);
			addMenuButton(ViewIds.menuTenthPageButton, ScreenFactory.o, container, mainMenuDialog, 0);
			addMenuButton(ViewIds.menuHomePageButton, ScreenFactory.d, container, mainMenuDialog, 0);
		}

		mainMenuDialog.show();
	}

	/**
	 * Uses the same layouts and banner as showMainMenuDialog but binds buttons in mode 1, so
	 * choosing a screen replaces this editor's screen, and screens already visible are disabled.
	 */
	public void showSettingsDialog() {
		if (settingsDialog != null) {
			return;
		}

		int layout = AudioDeviceState.isTier2()
				? LayoutIds.mainMenuDialog
				: AudioDeviceState.isTier1() ? LayoutIds.mainMenuDialogWide : LayoutIds.mainMenuDialogCompact;
		View container = LayoutInflater.from(activity).inflate(layout, null);
		applyFrameBackground(container.findViewById(ViewIds.dialogFrame));

		final BaseApplication application = activity.getBaseApplication();

		if (AudioDeviceState.isTier2() || AudioDeviceState.isTier1()) {
			RelativeLayout banner = application.createBannerLayout(14, activity);
			if (banner != null) {
				ViewGroup parent = (ViewGroup) container.findViewById(ViewIds.dialogFrame);
				parent.addView(banner, 0);
			}
		}

		settingsDialog = new DialogBuilder(activity)
				.setView(container)
				.create();
		settingsDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface face) {
				settingsDialog = null;

				application.removeBannerView();
			}
		});

		if (AudioDeviceState.isTier2()) {
			addMenuButton(ViewIds.menuFirstPageButton, ScreenFactory.f, container, settingsDialog, 1);
			addMenuButton(ViewIds.menuSecondPageButton, ScreenFactory.g, container, settingsDialog, 1);
			addMenuButton(ViewIds.menuThirdPageButton, ScreenFactory.h, container, settingsDialog, 1);
			addMenuButton(ViewIds.A4, ScreenFactory.i, container, settingsDialog, 1);
			addMenuButton(ViewIds.menuSixthPageButton, ScreenFactory.k, container, settingsDialog, 1);
			addMenuButton(ViewIds.menuEighthPageButton, ScreenFactory.l, container, settingsDialog, 1);
			addMenuButton(ViewIds.menuHomePageButton, ScreenFactory.d, container, settingsDialog, 1);
		}
		else if (AudioDeviceState.isTier1()) {
			addMenuButton(ViewIds.menuFirstPageButton, ScreenFactory.f, container, settingsDialog, 1);
			addMenuButton(ViewIds.menuSecondPageButton, ScreenFactory.g, container, settingsDialog, 1);
			addMenuButton(ViewIds.menuThirdPageButton, ScreenFactory.h, container, settingsDialog, 1);
			addMenuButton(ViewIds.A4, ScreenFactory.i, container, settingsDialog, 1);
			addMenuButton(ViewIds.menuTenthPageButton, ScreenFactory.o, container, settingsDialog, 1);
			addMenuButton(ViewIds.menuNinthPageButton, ScreenFactory.m, container, settingsDialog, 1);
			addMenuButton(ViewIds.menuEleventhPageButton, ScreenFactory.n, container, settingsDialog, 1);
		}
		else {
			addMenuButton(ViewIds.menuFirstPageButton, ScreenFactory.f, container, settingsDialog, 1);
			addMenuButton(ViewIds.menuSecondPageButton, ScreenFactory.g, container, settingsDialog, 1);
			addMenuButton(ViewIds.menuThirdPageButton, ScreenFactory.h, container, settingsDialog, 1);
			addMenuButton(ViewIds.A4, ScreenFactory.i, container, settingsDialog, 1);
			addMenuButton(ViewIds.menuFifthPageButton, ScreenFactory.j, container, settingsDialog, 1);
			addMenuButton(ViewIds.menuSixthPageButton, ScreenFactory.k, container, settingsDialog, 1);
			addMenuButton(ViewIds.menuSeventhPageButton, ScreenFactory.e, container, settingsDialog, 1);
			addMenuButton(ViewIds.menuEighthPageButton, ScreenFactory.l, container, settingsDialog, 1);
			addMenuButton(ViewIds.menuNinthPageButton, ScreenFactory.m, container, settingsDialog, 1);
			addMenuButton(ViewIds.menuEleventhPageButton, ScreenFactory.n, container, settingsDialog, 1);
			addMenuButton(ViewIds.menuTenthPageButton, ScreenFactory.o, container, settingsDialog, 1);
			addMenuButton(ViewIds.menuHomePageButton, ScreenFactory.d, container, settingsDialog, 1);
		}

		settingsDialog.show();
	}

	/**
	 * Builds the dialog holding the link start/stop button and the play-in-background toggle,
	 * which is loaded from settings.globalFlag.
	 */
	public void showRecordDialog() {
		if (recordDialog != null) {
			return;
		}

		final Resources res = getResources();
		View container = LayoutInflater.from(activity).inflate(LayoutIds.editorMenuBar, null);
		applyFrameBackground(container.findViewById(ViewIds.dialogFrame));
		View header = container.findViewById(ViewIds.dialogHeader);
		float margin = largeSpacing;
		applyColoredHeight(header, margin, tinyPadding, margin, mediumPadding);

		PrefsFactory.forContext(activity);

		CustomButton startStopButton = AppLimits.isFeatureLocked()
				? findCustomButton(container, ViewIds.linkStartStopButton)
				: prepareCustomButton(container, ViewIds.linkStartStopButton);
		startStopButton.setText(res.getString(ResourceIds.startStopFullVersionFormat, res.getString(ResourceIds.linkName)));
		startStopButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The click acts only while the feature is locked: it sets the delegate's track
				// state to 0 and closes this dialog.
				if (AppLimits.isFeatureLocked()) {
					if (delegate != null)
						delegate.setTrackState(0);
					dismissRecordDialog();
				}
			}
		});

		final CustomToggleButton playInBackgroundToggle = findToggleButton(container, ViewIds.playInBackgroundToggle);
		playInBackgroundToggle.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean checked = ((CompoundButton)v).isChecked();
				// Checking the toggle on API 33 (TIRAMISU) and later goes through
				// showToggleConfirm's permission flow, which may uncheck it again; on older
				// versions the flag is set at once and the service starts if playback is running.
				// Unchecking stops the service before clearing the flag.
				if (checked) {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
						showToggleConfirm(playInBackgroundToggle);
					}
					else {
						settings.setGlobalFlagAndRefresh(true);
						if (settings.isRunning()) {
							AudioPlaybackService.start(activity.getApplicationContext());
						}
					}
				}
				else {
					AudioPlaybackService.stop(activity.getApplicationContext());
					settings.setGlobalFlagAndRefresh(false);
				}
			}
		});
		playInBackgroundToggle.setChecked(settings.globalFlag);

		recordDialog = new DialogBuilder(activity)
				.setView(container)
				.create();
		recordDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				recordDialog = null;
			}
		});
		recordDialog.show();
	}

	/**
	 * Called from stopTransportThen's callback; does nothing when no metronome dialog is open.
	 */
	public void dismissMetronomeDialog() {
		Dialog open = metronomeDialog;
		if (open != null) {
			open.dismiss();
		}
	}
}
