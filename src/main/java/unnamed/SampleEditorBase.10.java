package unnamed;

import android.app.Dialog;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import com.jalvilix.android.common.view.CustomButton;

import java.lang.ref.WeakReference;

/**
 * Base editor for sample saving, bouncing and toolbar binding. The static lock, the pending task
 * and the last path are shared by every instance.
 */
public abstract class SampleEditorBase extends BaseEditor {

	public static boolean lockFlag;
	public static boolean pendingFlag;
	public static String lastPath = null;
	public static PeriodicTimerTask pendingTask = null;

	public SampleEditor patternPanel;
	public Dialog fileDialog = null;
	public Dialog confirmDialog = null;
	public Dialog optionsDialog = null;
	public Dialog messageDialog = null;
	public Dialog selectionDialog = null;
	public Dialog infoDialog = null;

	public static class SaveResultHandler extends MessageHandlerBase {
		/**
		 * The handler holds its editor weakly, so a save still running does not keep the editor
		 * alive; once the editor is collected, the result message is dropped.
		 */
		public final WeakReference<SampleEditorBase> ownerRef;

		public SaveResultHandler(SampleEditorBase owner) {
			ownerRef = new WeakReference<>(owner);
		}

		@Override
		public void handleMessage(Message message) {
			SampleEditorBase context = ownerRef.get();
			if (context != null) {
				Object obj = message.obj;
				if (obj instanceof SaveResult) {
					SaveResult aData = (SaveResult) obj;
					// With replaceExisting, the progress dialog is closed here and action 0 only
					// refreshes the list. Without it the dialog stays up and the sample is opened
					// instead, carrying showProgress along.
					if (aData.replaceExisting) {
						context.progress.hideProgressDialog();
						int type = aData.action;
						if (type == 0) {
							context.refreshSampleList();
							return;
						}
						context.applySavedSample(aData.name, type, aData.value);
						return;
					}
					context.openSavedSample(aData.name, false, aData.showProgress);
				}
			}
		}
	}

	/**
	 * Carries a save's arguments from the worker thread to the handler on the UI side.
	 */
	public static class SaveResult {
		public String name;
		public int action;
		public int value;
		public boolean replaceExisting;
		public boolean showProgress;
	}

	public void saveSample(final SampleBuffer waveform, final String name, final int action, final int value, final boolean replaceExisting, final boolean showProgress) {
		if (!this.progress.isDialogShowing()) {
			// The dialog is opened only if none is showing, so an earlier caller's dialog is
			// reused. The value passed is 100 when replacing and 200 otherwise.
			this.progress.showProgressDialog(replaceExisting ? 100 : 200);
		}
		// The handler is built here, before the worker starts; the worker only posts a result to
		// it and never touches the editor's views directly.
		final Handler handler = new SaveResultHandler(this);
		ThreadUtils.startThreadWithPriority(3, new Runnable() {
			@Override
			public void run() {
				try {
					ValueListener listener = new ValueListener() {
						@Override
						public void onComplete() {
							SampleEditorBase.this.progress.updateProgress(1);
						}

						@Override
						public void onProgress(int delta) {
							SampleEditorBase.this.progress.advanceProgress(delta);
						}
					};
					SampleExporter.save(waveform, name, listener);
				} catch (Exception cause) {
					// The error is reported before the finally block posts the result, so the
					// handler still refreshes, applies or opens the name after a failed save.
					SampleEditorBase.this.showError("Unable to save Sample '" + name + "'!", cause);
				} finally {
					// The UI thread is told about the result whether the save succeeded or not
					Message message = new Message();
					SaveResult result = new SaveResult();
					result.name = name;
					result.action = action;
					result.value = value;
					result.replaceExisting = replaceExisting;
					result.showProgress = showProgress;
					message.obj = result;
					handler.sendMessage(message);
				}
			}
		});
	}

	public void promptSampleName() {
		new FileBrowserDialog(this.activity, 2).setFolderType(18).setConfirmOverwrite(SampleFiles.debugEnabled).setSingleFileCallback(new FileBrowserDialog.FileSelectedCallback() {
			@Override
			public void onFileSelected(String path) {
				SampleEditorBase.this.saveMidiSettings(path);
			}
		}).show();
	}

	public void requestSave() {
		Resources resources = resources();
		// The microphone check comes first and ends the request; the recovery dialog and the save
		// option are only reached on devices with a microphone.
		if (!FeatureChecks.hasMicrophone(this.activity)) {
			new DialogBuilder(this.activity).setTitle(resources.getString(R.string.title_microphone_missing)).setMessage(resources.getString(R.string.message_microphone_missing))
					.setPositiveButton(resources.getString(R.string.button_ok), DialogListeners.dismiss).show();
			return;
		}
		if (AgeSignalsHelper.isAvailable()) {
			showRecoveryDialog();
			return;
		}
		showMessage(R.string.option_save);
	}

	public void bindTransportControls(View root) {
		DialogScreenController.applyFrameBackground(root.findViewById(R.id.toolbar_frame));
		DialogScreenController.findCustomButton(root, R.id.refresh_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SampleEditorBase.this.refreshDisplay();
			}
		});
		DialogScreenController.findCustomButton(root, R.id.reset_settings_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SampleEditorBase.this.resetDefaults();
			}
		});
		View entry = DialogScreenController.setupCustomButton(root, R.id.save_settings_button, true);
		entry.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SampleEditorBase.this.savePresetDialog(true, true);
			}
		});
		entry.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				SampleEditorBase.this.savePresetDialog(true, false);
				// Returning true consumes the long press, so the short-click action does not also
				// run.
				return true;
			}
		});
		if (AudioDeviceState.isTier0()) {
			DialogScreenController.findCustomButton(root, R.id.canonical_settings_button).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					SampleEditorBase.this.setTrackState(2, false, SampleEditorBase.this.engine.getCurrentPatternIndex(), true);
				}
			});
			DialogScreenController.findCustomButton(root, R.id.classic_settings_button).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					SampleEditorBase.this.setTrackState(1, false, SampleEditorBase.this.engine.getCurrentPatternIndex(), true);
				}
			});
		} else {
			root.findViewById(R.id.title_separator_2).setVisibility(View.GONE);
			root.findViewById(R.id.replace_part_group).setVisibility(View.GONE);
		}
		if (AudioDeviceState.isTier2()) {
			// The track is read once at bind time; both the label and the click action use that
			// value, not the track current at click time.
			final int param = this.engine.getCurrentTrack();
			CustomButton button = DialogScreenController.findCustomButton(root, R.id.effects_button);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					SampleEditorBase.this.showTrackMenu(param);
				}
			});
			button.setText(button.getText() + " : " + DialogScreenController.suffixLabelOf(param));
			// Returning here skips hiding the option separator, which is hidden only when the tier
			// 2 check fails.
			return;
		}
		root.findViewById(R.id.option_separator).setVisibility(View.GONE);
	}

	public void saveSampleToDefaultPath(SampleBuffer waveform) {
		SampleEditor spectrogram = this.patternPanel;
		// Numbered files are deleted only when the current spec lies outside the sample directory;
		// the unique name is chosen afterwards, so it sees the cleared folder.
		if (!spectrogram.isInSampleDir(spectrogram.currentSpec)) {
			StorageDirs.deleteNumberedFiles(this.activity.getPackageName(), 0);
		}
		String defaultPath = spectrogram.currentSpec.samplePath;
		// replaceExisting is false here, so the handler opens the saved sample, and anchorPos and
		// lastPlayPos only travel along as action and value.
		saveSample(waveform, StorageDirs.getUniqueFileName(this.activity.getPackageName(), defaultPath), spectrogram.anchorPos, spectrogram.lastPlayPos, false, false);
	}

	public abstract void applyBounceResult(int[] tracks, int mode, int target);

	public synchronized void dismissPendingProgress() {
		if (pendingTask != null) {
			// A pending task is stopped only while the main group is the root; otherwise it keeps
			// running and stays referenced, so a later call can stop it.
			if (getRootGroup() != mainGroup) {
				return;
			}
			pendingTask.requestStop();
			pendingTask = null;
		}
	}

	public void bindEffectButtons(View root) {
		DialogScreenController.applyFrameBackground(root.findViewById(R.id.toolbar_frame));
		Resources r = resources();
		View panel = root.findViewById(R.id.button_panel);
		float horizontalPadding = DialogScreenController.paddingHorizontal;
		DialogScreenController.applyPadding(panel, horizontalPadding, DialogScreenController.paddingTop, horizontalPadding, DialogScreenController.paddingBottom);
		if (AudioDeviceState.isTier0Only()) {
			CustomButton inputButton = DialogScreenController.setupCustomButton(root, R.id.trigger_control_button, true);
			inputButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					SampleEditorBase.this.setInputEnabled(false);
				}
			});
			inputButton.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					SampleEditorBase.this.setInputEnabled(true);
					return true;
				}
			});
			inputButton.setText(r.getString(R.string.label_enable_audio_input, Integer.valueOf(AppLimits.NUM_HARDWARE_KNOBS)));
		} else {
			root.findViewById(R.id.device_group).setVisibility(View.GONE);
		}

		View exitButton = DialogScreenController.setupCustomButton(root, R.id.exit_button, true);
		exitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SampleEditorBase.this.setTrackState(SampleEditorBase.this.getScreenType(), false, SampleEditorBase.this.engine.getCurrentPatternIndex(), false);
			}
		});
		exitButton.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				SampleEditorBase.this.setTrackState(SampleEditorBase.this.getScreenType(), false, SampleEditorBase.this.engine.getCurrentPatternIndex(), true);
				return true;
			}
		});

		if (AudioDeviceState.isBasicTier()) {
			root.findViewById(R.id.load_group).setVisibility(View.GONE);
			root.findViewById(R.id.track_slot_button).setVisibility(View.GONE);
		} else {
			// The third argument follows isTier1, matching the long-press action bound only on
			// tier 1.
			View undoButton = DialogScreenController.setupCustomButton(root, R.id.undo_button, AudioDeviceState.isTier1());
			undoButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					SampleEditorBase.this.showFxMenu(SampleEditorBase.this.engine.getCurrentPatternIndex());
				}
			});
			if (AudioDeviceState.isTier1()) {
				undoButton.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						SampleEditorBase.this.setParamEnabled(SampleEditorBase.this.engine.getCurrentPatternIndex(), true);
						return true;
					}
				});
			}
			if (AudioDeviceState.isTier0()) {
				View channelButton = DialogScreenController.setupCustomButton(root, R.id.channel_enable_button, true);
				channelButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						SampleEditorBase.this.setParamEnabled(SampleEditorBase.this.engine.getCurrentPatternIndex(), false);
					}
				});
				channelButton.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						SampleEditorBase.this.setParamEnabled(SampleEditorBase.this.engine.getCurrentPatternIndex(), true);
						return true;
					}
				});

				View slotButton = DialogScreenController.setupCustomButton(root, R.id.track_slot_button, true);
				slotButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						SampleEditorBase.this.setTrackState(SampleEditorBase.this.getScreenType(), true, SampleEditorBase.this.engine.getCurrentPatternIndex(), false);
					}
				});
				slotButton.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						SampleEditorBase.this.setTrackState(SampleEditorBase.this.getScreenType(), true, SampleEditorBase.this.engine.getCurrentPatternIndex(), true);
						return true;
					}
				});
			} else {
				root.findViewById(R.id.track_slot_button).setVisibility(View.GONE);
				CustomButton channelButton = DialogScreenController.setupCustomButton(root, R.id.channel_enable_button, true);
				channelButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						SampleEditorBase.this.setTrackState(SampleEditorBase.this.getScreenType(), true, SampleEditorBase.this.engine.getCurrentPatternIndex(), false);
					}
				});
				channelButton.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						SampleEditorBase.this.setTrackState(SampleEditorBase.this.getScreenType(), true, SampleEditorBase.this.engine.getCurrentPatternIndex(), true);
						return true;
					}
				});
				channelButton.setText(r.getString(R.string.label_load_slot));
			}
		}

		if (AudioDeviceState.isTier3()) {
			// Part is captured at bind time, so the label and both load actions keep referring to
			// it even if the current part changes later.
			final int part = this.engine.getCurrentPart();
			CustomButton partButton = DialogScreenController.findCustomButton(root, R.id.part_button);
			partButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					SampleEditorBase.this.showPartMenu(part);
				}
			});
			partButton.setText(partButton.getText() + " : " + DialogScreenController.partLabelOf(part));
			CustomButton partLoadButton = DialogScreenController.setupCustomButton(root, R.id.part_load_button, true);
			partLoadButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					SampleEditorBase.this.loadPart(part, false);
				}
			});
			partLoadButton.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					SampleEditorBase.this.loadPart(part, true);
					return true;
				}
			});
			partLoadButton.setText(partLoadButton.getText() + " : " + DialogScreenController.partLabelOf(part));
		} else {
			root.findViewById(R.id.part_group).setVisibility(View.GONE);
		}

		if (AudioDeviceState.isTier2()) {
			// Track is captured at bind time and shared by the menu, the load actions and both
			// labels.
			final int track = this.engine.getCurrentTrack();
			CustomButton trackButton = DialogScreenController.findCustomButton(root, R.id.track_button);
			trackButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					SampleEditorBase.this.showTrackOptions(track);
				}
			});
			trackButton.setText(trackButton.getText() + " : " + DialogScreenController.suffixLabelOf(track));
			CustomButton trackLoadButton = DialogScreenController.setupCustomButton(root, R.id.track_load_button, true);
			trackLoadButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					SampleEditorBase.this.loadTrack(track, false);
				}
			});
			trackLoadButton.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					SampleEditorBase.this.loadTrack(track, true);
					return true;
				}
			});
			trackLoadButton.setText(trackLoadButton.getText() + " : " + DialogScreenController.suffixLabelOf(track));
			// Returning here leaves track_group visible; it is hidden only when the tier 2 check
			// fails.
			return;
		}
		root.findViewById(R.id.track_group).setVisibility(View.GONE);
	}

	public void saveSoundSet(final Mixer mixer, final String fileName, final boolean display) {
		// The progress dialog is shown and the other dialogs are dismissed on the calling thread,
		// before the worker is started.
		this.progress.showDialog();
		dismissAllDialogs();
		ThreadUtils.startThreadWithPriority(3, new Runnable() {
			@Override
			public void run() {
				// When tryLock fails the worker returns before the try block, so neither
				// hideProgressDialog nor releaseLock runs for it; the lock is released only by the
				// thread that took it.
				if (!SampleEditorBase.tryLock()) {
					return;
				}
				ValueListener listener = new ValueListener() {
					@Override
					public void onComplete() {
						SampleEditorBase.this.progress.updateProgress(1);
					}

					@Override
					public void onProgress(int delta) {
						SampleEditorBase.this.progress.advanceProgress(delta);
					}
				};
				try {
					SampleFiles.saveSoundSet(mixer, fileName, display, listener);
					// onFileSaved runs only when saveSoundSet returned normally; on failure only
					// the error is shown.
					SampleEditorBase.this.onFileSaved();
				} catch (Exception cause) {
					SampleEditorBase.this.showError("Unable to save Sound Set '" + fileName + "'!", cause);
				} finally {
					SampleEditorBase.this.progress.hideProgressDialog();
					SampleEditorBase.releaseLock();
				}
			}
		});
	}

	public void confirmThenPerform(final int screenType, final int patternIndex, final boolean flag) {
		if (IsolatedStorageHelper.shouldShowSaveIsolatedConfirm(this.activity)) {
			// Screen types 0, 1 and 2 map to dialog ids 0, 6 and 7; any other type passes -1.
			int id = -1;
			switch (screenType) {
				case 0:
					id = 0;
					break;
				case 1:
					id = 6;
					break;
				case 2:
					id = 7;
					break;
			}
			// A pattern label prefix is shown only on Tier0Only devices; everywhere else null is
			// passed.
			IsolatedStorageHelper.showSaveIsolatedDialogNamed(this.activity, id, AudioDeviceState.isTier0Only() ? DialogScreenController.hexOf(patternIndex) + ": " : null, new Callback() {
				@Override
				public void onConfirm() {
					SampleEditorBase.this.savePatternWithName(screenType, patternIndex, flag);
				}
			});
			return;
		}
		// When no confirmation is needed, the save runs directly with the same arguments the
		// confirm callback would use.
		savePatternWithName(screenType, patternIndex, flag);
	}

	public void resumeState() {
		SampleEditor editor = this.patternPanel;
		if (editor != null && editor.isBusy()) {
			editor.stopPlayback();
		}
		// Playback is stopped first in any case; the main menu is shown only while AppLimits is
		// active or the audio driver is running.
		if (!AppLimits.isActive() && !AudioEngine.driver.isRunning()) {
			return;
		}
		showMainMenu(0);
	}

	public void bindSecondaryButtons(View root) {
		DialogScreenController.applyFrameBackground(root.findViewById(R.id.toolbar_frame));
		View panel = root.findViewById(R.id.button_panel);
		float horizontalPadding = DialogScreenController.paddingHorizontal;
		DialogScreenController.applyPadding(panel, horizontalPadding, DialogScreenController.paddingTop, horizontalPadding, DialogScreenController.paddingBottom);
		Resources r15 = resources();
		if (AudioDeviceState.isTier0Only()) {
			CustomButton button = DialogScreenController.findCustomButton(root, R.id.trigger_control_button);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// exportSucceeded is read when the button is clicked, not when it is bound.
					SampleEditorBase.this.runAfterAdCheck(SampleFiles.exportSucceeded);
				}
			});
			button.setText(r15.getString(R.string.label_enable_audio_input, Integer.valueOf(AppLimits.NUM_HARDWARE_KNOBS)));
		} else {
			root.findViewById(R.id.device_group).setVisibility(View.GONE);
		}

		DialogScreenController.findCustomButton(root, R.id.exit_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SampleEditorBase.this.confirmThenPerform(SampleEditorBase.this.getScreenType(), SampleEditorBase.this.engine.getCurrentPatternIndex(), SampleFiles.exportSucceeded);
			}
		});

		if (AudioDeviceState.isTier0()) {
			DialogScreenController.findCustomButton(root, R.id.channel_enable_button).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					SampleEditorBase parent = SampleEditorBase.this;
					parent.showSoundSetDialog(parent.engine.getCurrentPatternIndex(), SampleFiles.exportSucceeded);
				}
			});
		} else {
			root.findViewById(R.id.load_group).setVisibility(View.GONE);
		}

		if (AudioDeviceState.isTier2()) {
			// Channel is captured at bind time, while SampleFiles.exportSucceeded is read at click
			// time.
			final int channel = this.engine.getCurrentTrack();
			CustomButton secondary = DialogScreenController.findCustomButton(root, R.id.track_load_button);
			secondary.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					SampleEditorBase.this.confirmThenApply(channel, SampleFiles.exportSucceeded);
				}
			});
			secondary.setText(secondary.getText() + " : " + DialogScreenController.suffixLabelOf(channel));
			return;
		}
		// Without tier 2 the whole button panel is hidden along with the track group, even though
		// its padding was applied above.
		root.findViewById(R.id.button_panel).setVisibility(View.GONE);
		root.findViewById(R.id.track_group).setVisibility(View.GONE);
	}

	public void savePreset(final String path, final PlayerPart preset, final boolean display) {
		this.progress.showDialog();
		dismissAllDialogs();
		ThreadUtils.startThreadWithPriority(3, new Runnable() {
			@Override
			public void run() {
				// A failed tryLock returns before the try block, so this worker never calls
				// releaseLock and never hides the progress dialog it did not open.
				if (!SampleEditorBase.tryLock()) {
					return;
				}
				try {
					ValueListener listener = new ValueListener() {
						@Override
						public void onComplete() {
							SampleEditorBase.this.progress.updateProgress(1);
						}

						@Override
						public void onProgress(int delta) {
							SampleEditorBase.this.progress.advanceProgress(delta);
						}
					};
					Mixer mixer = SampleEditorBase.this.engine.getCurrentPattern();
					// The mixer state is synced before its fields are read into the preset, so the
					// saved data reflects the current pattern.
					mixer.syncState();
					PresetData data = new PresetData();
					data.part = preset;
					data.mixSettings = mixer.mixSettings;
					data.sendFx1 = mixer.sendFx1;
					data.sendFx2 = mixer.sendFx2;
					data.sendFx3 = mixer.sendFx3;
					SampleFiles.savePreset(data, path, display, listener);
					// The serialized state is cleared only after a successful save; a failure
					// leaves it as it was.
					SampleEditorBase.this.engine.clearSerializedState();
					SampleEditorBase.this.onFileSaved();
				} catch (Exception cause) {
					SampleEditorBase.this.showError("Unable to save Preset '" + path + "'!", cause);
				} finally {
					SampleEditorBase.this.progress.hideProgressDialog();
					SampleEditorBase.releaseLock();
				}
			}
		});
	}

	public void promptAndSaveSample(final AudioExporter.ExportSettings settings, final boolean showProgress, final int[] tracks, final int[] parts, final boolean flag, final int mode) {
		final Resources r = resources();
		Mixer pattern = this.engine.getCurrentPattern();
		String folderPath = SampleFiles.getFolderPath(8);
		String folderExtension = SampleFiles.getFolderExtension(8);
		StringBuilder nameBuilder = new StringBuilder();
		String patternName = pattern.name;
		// The default name is the folder path joined with the pattern name (empty when null), the
		// pattern suffix and the folder extension. Folder type 8 is used throughout: for the path,
		// the extension, the dialog, the overwrite check and the message.
		String defaultName = SampleFiles.joinPath(folderPath, nameBuilder.append(patternName == null ? "" : patternName).append(PlaybackEngine.patternSuffix(pattern)).toString() + folderExtension);
		FileBrowserDialog dialog = new FileBrowserDialog(this.activity, 2).setFolderTypeWithName(8, defaultName).setConfirmOverwrite(true).setOverwriteCheck(new FileBrowserDialog.OverwriteCheck() {
			@Override
			public boolean allowOverwrite(String filename) {
				// The overwrite check works on the selected name with its extension removed, so
				// files that differ only in extension are checked under one base path.
				String folder = SampleFiles.getParentPath(filename);
				String basePath = SampleFiles.getNameWithoutExtension(filename);
				return SampleEditorBase.hasCachedFile(showProgress, false, basePath, folder, 8, tracks, parts);
			}
		});
		FileBrowserDialog.OverwriteMessageGenerator messageGenerator = new FileBrowserDialog.OverwriteMessageGenerator() {
			@Override
			public String generateMessage(String filename) {
				return r.getString(R.string.message_bounce_file_exists, BounceNames.describe(filename, 8, showProgress, false, tracks, parts));
			}
		};
		FileBrowserDialog namedDialog = dialog.setOverwriteMessageGenerator(messageGenerator).setSingleFileCallback(new FileBrowserDialog.FileSelectedCallback() {
			@Override
			public void onFileSelected(String selection) {
				SampleEditorBase.this.dismissAllDialogs();
				// The selection is written into the caller's settings object, replacing its file
				// name and folder before the bounce starts.
				settings.fileName = SampleFiles.getNameWithoutExtension(selection);
				settings.folder = SampleFiles.getParentPath(selection);
				SampleEditorBase.this.bounceSample(settings, showProgress, tracks, parts, -1, flag, 0, mode);
			}
		});
		if (showProgress) {
			namedDialog.setFileNameInfo(r.getString(R.string.bounce_dialog_file_name_info));
		}
		namedDialog.show();
	}

	public void bindPresetButtons(View root) {
		DialogScreenController.applyFrameBackground(root.findViewById(R.id.toolbar_frame));
		Resources r16 = resources();
		CustomButton highPass = DialogScreenController.findCustomButton(root, R.id.import_button);
		highPass.setText(r16.getString(R.string.label_high_pass_filter));
		highPass.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SampleEditorBase.this.showValueSliderDialog(26);
			}
		});
		CustomButton lowPass = DialogScreenController.findCustomButton(root, R.id.remove_silence_button);
		lowPass.setText(r16.getString(R.string.label_low_pass_filter));
		lowPass.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SampleEditorBase.this.showValueSliderDialog(27);
			}
		});
		CustomButton highVol = DialogScreenController.findCustomButton(root, R.id.high_level_button);
		highVol.setText(r16.getString(R.string.label_option_fader_db_value, Integer.valueOf(SampleEditor.sLowDbLimit)));
		highVol.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SampleEditorBase.this.applyEditOperation(24);
			}
		});
		CustomButton lowVol = DialogScreenController.findCustomButton(root, R.id.low_level_button);
		lowVol.setText(r16.getString(R.string.label_option_fader_db_value, Integer.valueOf(SampleEditor.sFadeThresholdDb)));
		lowVol.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SampleEditorBase.this.applyEditOperation(25);
			}
		});
	}

	public void selectBouncedSample(String filename, String folderPath, int folderType, final int[] paramIndex, final int[] ids, final int trackNum, int action) {
		final String folderExtension = SampleFiles.getFolderExtension(folderType);
		final String basePath = SampleFiles.joinPath(folderPath, filename);
		final boolean isMultiCopy = action == 1;
		final boolean isDoubleCopy = action == 2;
		final boolean isBounced = isMultiCopy || isDoubleCopy;

		// The progress dialog is opened before the worker starts and is hidden in finally, on
		// success and on failure alike.
		this.progress.showDialog();
		ThreadUtils.startThreadWithPriority(3, new Runnable() {
			@Override
			public void run() {
				try {
					// The target track is fetched once, before branching, and both the bounced and
					// the plain load paths rebuild it and bind it to slot trackNum.
					SampleTrack track = SampleEditorBase.this.engine.getCurrentPattern().tracks[trackNum];
					boolean hasNoteTracks = true;
					if (isBounced) {
						SampleEntry sample;
						if (isMultiCopy) {
							// For a multi copy only the first entry of each array is used, and -1
							// marks an empty array. A part index takes precedence: paramIndex {3}
							// with ids {} loads basePath + trackSuffix(3) + extension, but ids {5}
							// loads basePath + partSuffix(5) + extension and ignores paramIndex.
							// If both arrays are empty, trackSuffix receives -1.
							int audioInputIndex = paramIndex.length == 0 ? -1 : paramIndex[0];
							int midiInputIndex = ids.length == 0 ? -1 : ids[0];
							if (midiInputIndex != -1) {
								sample = SampleLibrary.loadFromFile(basePath + AppLimits.partSuffix(midiInputIndex) + folderExtension);
								PlayerPart part = SampleEditorBase.this.engine.getCurrentPattern().midiTracks[midiInputIndex];
								if (!part.tremoloOn) {
									SampleEditorBase.this.engine.enablePartOption(midiInputIndex, 92);
								}
								if (part.reverbOn) {
									SampleEditorBase.this.engine.disablePartOption(midiInputIndex, 91);
								}
							} else {
								sample = SampleLibrary.loadFromFile(basePath + AppLimits.trackSuffix(audioInputIndex) + folderExtension);
							}
						} else if (isDoubleCopy) {
							// A double copy loads one file named from both index arrays, then
							// adjusts the options of every listed track and part, not only the
							// first.
							sample = SampleLibrary.loadFromFile(basePath + AppLimits.multiPartSuffix(paramIndex, ids) + folderExtension);
							Mixer mixer = SampleEditorBase.this.engine.getCurrentPattern();
							for (int trackIndex : paramIndex) {
								SampleTrack bouncedTrack = mixer.tracks[trackIndex];
								if (!bouncedTrack.sustainFlag) {
									SampleEditorBase.this.engine.enableTrackOption(trackIndex, 29);
								}
								if (bouncedTrack.sostenutoFlag) {
									SampleEditorBase.this.engine.disableTrackOption(trackIndex, 28);
								}
							}
							for (int partIndex : ids) {
								PlayerPart part = mixer.midiTracks[partIndex];
								if (!part.tremoloOn) {
									SampleEditorBase.this.engine.enablePartOption(partIndex, 92);
								}
								if (part.reverbOn) {
									SampleEditorBase.this.engine.disablePartOption(partIndex, 91);
								}
							}
						} else {
							// Only reached if isBounced is true while neither flag is set, which
							// the definitions of the flags rule out; the branch keeps sample
							// definitely assigned.
							sample = null;
						}
						SampleEditorBase.this.engine.setTrackParams(trackNum, 0, true, true, false);
						track.resetForBounce();
						track.setSample(sample, null);
						track.rebuild();
						track.bindToSlot(trackNum);
						track.steps[0][0].changed = true;
						SampleEditorBase.this.engine.refreshTrackList();
						SampleEditorBase.this.engine.refreshTrack(trackNum);
						SampleEditorBase.this.engine.refreshTrackHeaders();
						// The option is enabled again after the reset if the rebuilt track still
						// has its sustain flag set.
						if (track.sustainFlag) {
							SampleEditorBase.this.engine.enableTrackOption(trackNum, 29);
						}
						SampleEditorBase.this.engine.setCurrentSlot(trackNum);
					} else {
						SampleEntry sample = SampleLibrary.loadFromFile(basePath + folderExtension);
						track.clearSample();
						track.resetSettings();
						track.setSample(sample, null);
						track.rebuild();
						track.bindToSlot(trackNum);
					}
					SampleEditorBase.this.engine.markDirty();
					SampleEditorBase.this.engine.updateSampleViews();
					SampleEditorBase.this.engine.updateWaveformView();
					SampleEditorBase.this.engine.updateLoopView();
					SampleEditorBase.this.engine.updateTrackButtons();
					SampleEditorBase.this.engine.updateTrackLabels();
					SampleEditorBase.this.engine.updateLevelMeters();
					SampleEditorBase.this.engine.updateLevelLabels();
					SampleEditorBase.this.engine.updatePatternView();
					SampleEditorBase.this.engine.updateStepView(true, 0);
					SampleEditorBase.this.engine.updateStepLabels(0);
					SampleEditorBase.this.engine.updateStepColors(0);
					SampleEditorBase.this.engine.updateTransport();
					if (paramIndex.length > 0) {
						SampleEditorBase.this.engine.updateTrackMixer();
						SampleEditorBase.this.engine.updateTrackSends();
						SampleEditorBase.this.engine.updateTrackEffects();
						SampleEditorBase.this.engine.updateTrackLevels();
						SampleEditorBase.this.engine.updateMixerView();
						SampleEditorBase.this.engine.updateMixerLabels();
						SampleEditorBase.this.engine.updateMixerLevels();
					} else {
						hasNoteTracks = false;
					}
					if (ids.length > 0) {
						SampleEditorBase.this.engine.updatePartMixer();
						SampleEditorBase.this.engine.updatePartEffects();
						SampleEditorBase.this.engine.updatePartLevels();
						// Shared views are refreshed here only when the track branch above did not already do it
						if (!hasNoteTracks) {
							SampleEditorBase.this.engine.updateMixerView();
							SampleEditorBase.this.engine.updateMixerLabels();
							SampleEditorBase.this.engine.updateMixerLevels();
							SampleEditorBase.this.engine.updateTrackMixer();
							SampleEditorBase.this.engine.updateTrackSends();
							SampleEditorBase.this.engine.updateTrackEffects();
							SampleEditorBase.this.engine.updateTrackLevels();
						}
					}
					SampleEditorBase.this.engine.refreshAll(false, false, false);
					System.gc();
					System.gc();
				} catch (Exception cause) {
					SampleEditorBase.this.showError("Unable to select bounced sample!", cause);
				} finally {
					SampleEditorBase.this.progress.hideProgressDialog();
				}
			}
		});
	}

	public abstract void startBounce(int screenType, int patternIndex, int[] tracks, int[] parts);
}
