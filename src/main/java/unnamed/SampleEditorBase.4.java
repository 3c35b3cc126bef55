package unnamed;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;

import java.lang.ref.WeakReference;

/**
 * Base for the sample, pattern and preset editor screens. File choices here are confirmed through
 * dialogs, and loading runs on worker threads that report to a shared progress helper.
 */
public abstract class SampleEditorBase extends MenuScreen {
  /**
   * Static, so the last preset file name saved is shared by every editor instance. It is only set
   * after a preset save.
   */
  public static String lastSavedName = null;
  public static int savedIndex = 0;
  public Callback pendingCallback;
  public String patternName;
  public String lastPresetName;
  public SamplePreview samplePreview;
  public SampleEditor patternPanel;
  public Dialog activeDialog = null;
  public Dialog menuDialog = null;
  public Thread workerThread = null;
  public boolean dismissed = false;
  public Dialog optionsDialog = null;
  public Dialog promptDialog = null;
  public ScreenState screenState;

  // Hands a loaded sound set back to the UI thread.
  public static class PatternHandler extends BaseHandler {
    /**
     * Held weakly so a queued message does not keep a closed editor alive. If the editor is gone,
     * the message is dropped.
     */
    public final WeakReference owner;

    public PatternHandler(final SampleEditorBase editor) {
      owner = new WeakReference<>(editor);
    }

    @Override
    public void handleMessage(final Message message) {
      final SampleEditorBase editor = (SampleEditorBase) owner.get();
      if (editor != null) {
        final Object obj = message.obj;
        // Only a Mixer result opens the import dialog; any other payload is ignored. arg1 carries
        // the dialog mode passed to loadSoundSetAsync.
        if (obj instanceof Mixer) {
          editor.showSoundSetImportDialog((Mixer) obj, message.arg1);
        }
      }
    }
  }

  public static class LoadedSample {
    public SampleBuffer buffer;
    public SampleEntry entry;
  }

  /**
   * Saves the pattern in a slot through a file browser. The type picks the folder: 0 goes to
   * folder 0, 1 to folder 6, 2 to folder 7, and any other type to -1.
   */
  public void savePatternWithName(final int type, final int slot, final boolean overwrite) {
    final int folder;
    switch (type) {
      case 0: folder = 0; break;
      case 1: folder = 6; break;
      case 2: folder = 7; break;
      default: folder = -1; break;
    }
    final Mixer pattern = settings.getPattern(slot, true);
    final Resources resources = getResources();
    // If the file would be replaced and the caller has not confirmed, ask first. Yes re-enters
    // with overwrite true, which skips this check.
    if (!overwrite && OverwriteChecks.patternExists(pattern)) {
      new DialogBuilder(activity3).setTitle(resources.getString(ResourceIds.overwriteTitle))
        .setMessage(resources.getString(ResourceIds.overwriteMessage, "Pattern"))
        .setPositiveButton(resources.getString(ResourceIds.buttonYes), new DialogInterface.OnClickListener() {
          @Override
          public void onClick(final DialogInterface di, final int which) {
            savePatternWithName(type, slot, true);
          }
        }).setNegativeButton(resources.getString(ResourceIds.buttonCancel), BaseScreen.cancelListener).show();
      return;
    }
    // A path is only derived when the pattern has none and has a non-empty name. Otherwise the
    // browser opens with a null or existing path.
    if (pattern.patternPath == null) {
      final String name = pattern.name;
      if (name != null && name.length() > 0) {
        pattern.patternPath = SampleFiles.joinPath(SampleFiles.getFolderPath(folder),
            pattern.name + SampleFiles.getFolderExtensionOpt(folder, overwrite));
      }
    }
    new FileBrowserDialog(activity3, 2).configure(folder, overwrite, pattern.patternPath)
      .setConfirmOverwrite(SampleFiles.debugEnabled)
      .setDefaultFileName(AudioDeviceState.isTier0Only() ? DialogScreenController.hexOf(slot) + ": " : null)
      .setSingleFileCallback(new FileBrowserDialog.FileSelectedCallback() {
        @Override
        public void onFileSelected(final String fileName) {
          importWithDefaults(pattern, fileName, type, slot, overwrite);
        }
      }).show3();
  }
  /**
   * Builds the target list for one pattern entry. Entry 0 is always "none". Sample tracks start at
   * firstIndex and synth tracks at secondIndex. With 8 sample and 4 synth tracks, the list has 14
   * entries, firstIndex is 2 and secondIndex is 10.
   */
  public void showTrackPicker(final ListView view, final PatternInfo patternInfo, final int index) {
    final Resources resources = getResources();
    final boolean singleMode = AudioDeviceState.isNotTier1();
    final boolean secondMode = AudioDeviceState.isNotTier2();
    final String[] names;
    final int firstIndex, secondIndex;
    if (singleMode && secondMode) {
      names = new String[AppLimits.sampleTrackCount + 2 + AppLimits.synthTrackCount];
      names[0] = resources.getString(ResourceIds.noneEntry);
      names[1] = MidiNameFormatter.gmPercussionRangeName(AppLimits.sampleTrackCount);
      for (int i = 0; i < AppLimits.sampleTrackCount; i++) {
        names[2 + i] = DialogScreenController.labelOf(i);
      }
      secondIndex = AppLimits.sampleTrackCount + 2;
      for (int i = 0; i < AppLimits.synthTrackCount; i++) {
        names[secondIndex + i] = DialogScreenController.suffixLabelOf(i);
      }
      // Entry 1 is the percussion-range item, so sample tracks begin at 2.
      firstIndex = 2;
    } else if (singleMode) {
      names = new String[AppLimits.sampleTrackCount + 2];
      names[0] = resources.getString(ResourceIds.noneEntry);
      names[1] = MidiNameFormatter.gmPercussionRangeName(AppLimits.sampleTrackCount);
      for (int i = 0; i < AppLimits.sampleTrackCount; i++) {
        names[2 + i] = DialogScreenController.labelOf(i);
      }
      firstIndex = 2;
      // Integer.MAX_VALUE marks a group that is not in the list, so no list position can fall in
      // it.
      secondIndex = Integer.MAX_VALUE;
    } else {
      if (!secondMode) {
        // When neither track group is available, no dialog is shown.
        return;
      }
      names = new String[AppLimits.synthTrackCount + 1];
      names[0] = resources.getString(ResourceIds.noneEntry);
      for (int i = 0; i < AppLimits.synthTrackCount; i++) {
        names[1 + i] = DialogScreenController.suffixLabelOf(i);
      }
      secondIndex = 1;
      firstIndex = Integer.MAX_VALUE;
    }
    final String name = patternInfo.names[index];
    new DialogBuilder(activity3).setStyledTitle(resources.getString(ResourceIds.assignTitle, name), null)
      .setAdapter(new CheckableListAdapter(activity3, LayoutIds.listItem, ViewIds.itemText, names),
          new TrackAssignListener(this, patternInfo, index, secondIndex, resources, name, view, firstIndex))
      .show();
  }
  public void loadSample(final SampleEntry entry, final boolean resetParams, final boolean isPreview) {
    // A progress dialog already showing is reused rather than opened again.
    if (!progressHelper.isDialogShowing()) {
      progressHelper.showProgressDialog(100);
    }
    final ValueListener listener = new ValueListener() {
      @Override
      public void onComplete() {
        progressHelper.updateProgress(1);
      }
      @Override
      public void onProgress(final int progress) {
        progressHelper.advanceProgress(progress);
      }
    };
    // Decoding runs on a worker thread. Every callback below reports progress through the shared
    // helper.
    ThreadUtils.startThreadWithPriority(3, new Runnable() {
      @Override
      public void run() {
        try {
          final SampleBuffer sample = SampleDecoder.load(entry, listener);
          updateSampleInfo(sample, entry, isPreview);
          // Read once into a local so the null check and the calls use the same panel, even if the
          // field changes meanwhile.
          final SampleEditor pan = patternPanel;
          if (pan != null) {
            pan.refresh();
            if (resetParams) {
              pan.resetParameters();
            }
          }
        } catch (final Exception ex) {
          showError("Unable to load Sample '" + entry.name + "'!", ex);
        } finally {
          dismissExportDialog();
          dismissSaveDialog();
          progressHelper.dismissAndReset();
        }
      }
    });
  }
  public void savePatternSet(final boolean overwrite) {
    final Resources resources = getResources();
    if (!overwrite && OverwriteChecks.patternSetExists(settings.getPatternSet())) {
      new DialogBuilder(activity3)
        .setTitle(resources.getString(ResourceIds.overwriteTitle))
        .setMessage(resources.getString(ResourceIds.overwriteMessage, "Pattern\u00a0Set"))
        .setPositiveButton(resources.getString(ResourceIds.buttonYes), new DialogInterface.OnClickListener() {
          @Override
          public void onClick(final DialogInterface di, final int n) {
            savePatternSet(true);
          }
        })
        .setNegativeButton(resources.getString(ResourceIds.buttonCancel), BaseScreen.cancelListener)
        .show();
      return;
    }
    // Pattern sets always go to folder 1.
    new FileBrowserDialog(activity3, 2).configure(1, overwrite, settings.patternSetPath)
      .setConfirmOverwrite(SampleFiles.debugEnabled)
      .setSingleFileCallback(new FileBrowserDialog.FileSelectedCallback() {
        @Override
        public void onFileSelected(final String fileName) {
          savePatternSetSimple(fileName, overwrite);
        }
      }).show3();
  }
  public void showTrackChooser(final int[] sourceTracks, final int[] targetTracks, final boolean merge) {
    final Resources resources = getResources();
    // Nothing is shown once the screen is no longer active.
    if (!isScreenActive()) {
      return;
    }
    final int count = AppLimits.sampleTrackCount;
    final String[] names = new String[count];
    for (int i = 0; i < count; i++) {
      names[i] = DialogScreenController.labelOf(i);
    }
    new DialogBuilder(activity3).setTitle(resources.getString(ResourceIds.chooseTrackTitle))
      .setAdapter(new CheckableListAdapter(activity3, LayoutIds.listItem, ViewIds.itemText, names),
          new DialogInterface.OnClickListener() {
        @Override
        public void onClick(final DialogInterface di, final int which) {
          // The chosen list position is passed on as the target sample track index.
          applySongState(null, 4, false, null, sourceTracks, targetTracks, which, merge, 1, false);
        }
      }).show();
  }
  public void loadSampleFromFile(final String path, final boolean resetParams, final boolean isPreview) {
    loadSample(SampleLibrary.loadFromFile(path), resetParams, isPreview);
  }
  public void saveSoundSetWithName(final Mixer soundSet, final int index, final boolean overwrite) {
    new FileBrowserDialog(activity3, 2).configure(2, overwrite, soundSet.soundSetPath)
      .setConfirmOverwrite(SampleFiles.debugEnabled)
      .setDefaultFileName(AudioDeviceState.isTier0Only() ? DialogScreenController.hexOf(index) + ": " : null)
      .setSingleFileCallback(new FileBrowserDialog.FileSelectedCallback() {
        @Override
        public void onFileSelected(final String fileName) {
          saveSoundSet(soundSet, fileName, overwrite);
        }
      }).show3();
  }
  /**
   * Mode 1 targets a sample track and mode 2 a synth track on the current page. Any other mode, or
   * mode 2 with no page open, just closes the overwrite dialog.
   */
  public void confirmClearSlot(final String fileName, final int dialogMode, final int index) {
    final Resources resources = getResources();
    final String prefix = resources.getString(ResourceIds.loadSampleTitle);
    final String title;
    final String target;
    if (dialogMode == 1) {
      target = DialogScreenController.labelOf(index);
      title = target + ": " + prefix;
    } else if (dialogMode == 2) {
      if (settings.currentPage == -1) {
        dismissOverwriteDialog();
        return;
      }
      final String pageLabel = DialogScreenController.suffixLabelOf(index);
      title = pageLabel + ": " + prefix;
      // Pages are 0-based in settings but shown 1-based; page 0 reads as "1".
      target = pageLabel
        + " / " + resources.getString(ResourceIds.pageNumber, Integer.valueOf(settings.currentPage + 1))
        + " / " + PadControlPanel.slotLabel(settings.rowCount);
    } else {
      dismissOverwriteDialog();
      return;
    }
    new DialogBuilder(activity3).setTitle(title)
      .setMessage(resources.getString(ResourceIds.loadSampleMessage, target))
      .setPositiveButton(resources.getString(ResourceIds.buttonYes), new DialogInterface.OnClickListener() {
        @Override
        public void onClick(final DialogInterface di, final int n) {
          loadSavedSample(fileName, dialogMode, index);
        }
      })
      .setNegativeButton(resources.getString(ResourceIds.buttonCancel), BaseScreen.cancelListener)
      .show();
    // The overwrite dialog closes on every path, after the confirmation dialog has been shown.
    dismissOverwriteDialog();
  }
  public void loadSampleAsync(final SampleEntry entry, final int slot) {
    if (slot == 5 && !SamplePool.isLoaded(entry.path)) {
      progressHelper.showProgressDialog(100);
    }
    progressHelper.showProgressDialog(100);
    final ValueListener listener = new ValueListener() {
      @Override
      public void onComplete() {
        progressHelper.updateProgress(1);
      }
      @Override
      public void onProgress(final int progress) {
        progressHelper.advanceProgress(progress);
      }
    };
    ThreadUtils.startThreadWithPriority(3, new Runnable() {
      @Override
      public void run() {
        try {
          final SampleBuffer sample = SampleDecoder.load(entry, listener);
          updateSampleInfo(sample, entry, true);
        } catch (Exception ex) {
          showError("Unable to load Sample '" + entry.name + "'!", ex);
        } finally {
          progressHelper.dismissAndReset();
        }
      }
    });
  }
  /**
   * Same confirm-then-browse flow as the pattern save, but with folder 3 and the synth track label
   * as the default name.
   */
  public void saveSynthPreset(final int index, final boolean overwrite) {
    final PlayerPart part = settings.getMixer().parts[index];
    final Resources resources = getResources();
    if (!overwrite && OverwriteChecks.presetExists(part)) {
      new DialogBuilder(activity3)
        .setTitle(resources.getString(ResourceIds.overwriteTitle))
        .setMessage(resources.getString(ResourceIds.overwriteMessage, "VA\u2011Beast\u00a0Preset"))
        .setPositiveButton(resources.getString(ResourceIds.buttonYes), new DialogInterface.OnClickListener() {
          @Override
          public void onClick(final DialogInterface di, final int which) {
            saveSynthPreset(index, true);
          }
        })
        .setNegativeButton(resources.getString(ResourceIds.buttonCancel), BaseScreen.cancelListener)
        .show();
      return;
    }
    if (part.presetPath == null) {
      final String name = part.presetName;
      if (name != null && name.length() > 0) {
        part.presetPath = SampleFiles.joinPath(SampleFiles.getFolderPath(3),
            part.presetName + SampleFiles.getFolderExtensionOpt(3, overwrite));
      }
    }
    new FileBrowserDialog(activity3, 2).configure(3, overwrite, part.presetPath)
      .setConfirmOverwrite(SampleFiles.debugEnabled)
      .setDefaultFileName(DialogScreenController.suffixLabelOf(index) + ": ")
      .setSingleFileCallback(new FileBrowserDialog.FileSelectedCallback() {
        @Override
        public void onFileSelected(final String fileName) {
          savePreset(fileName, part, overwrite);
          SampleEditorBase.lastSavedName = fileName;
        }
      }).show3();
  }
  public void showOscMenu(final int trackIndex, final int oscIndex) {
    showOscDialog(trackIndex, oscIndex, 4, false);
  }
  public void loadSoundSetAsync(final String name, final int dialogMode) {
    progressHelper.showDialog();
    // Memory is reclaimed before a sound set load, which can be large.
    System.gc();
    final Handler handler = new PatternHandler(this);
    ThreadUtils.startThreadWithPriority(3, new Runnable() {
      @Override
      public void run() {
        // This check sits outside the try, so a load that fails to take the lock returns without
        // releasing a lock that another load holds.
        if (!SampleEditorBase.tryLock()) {
          return;
        }
        try {
          final ValueListener listener = new ValueListener() {
            @Override
            public void onComplete() {
              progressHelper.updateProgress(1);
            }
            @Override
            public void onProgress(final int progress) {
              progressHelper.advanceProgress(progress);
            }
          };
          final Mixer soundSet = openSoundSetFromFile(name, listener);
          final Message msg = new Message();
          msg.obj = soundSet;
          msg.arg1 = dialogMode;
          // The result is posted to the handler so the import dialog opens on the UI thread, not
          // on this worker.
          handler.sendMessage(msg);
        } catch (RuntimeException ex) {
          // Only runtime exceptions are reported here.
          showError("Unable to load Sound Set '" + name + "'!", ex);
        } finally {
          progressHelper.dismissAndReset();
          SampleEditorBase.releaseLock();
        }
      }
    });
  }
  public void showFxMenu(final int trackIndex) {
    showPatternLoadDialog(12, trackIndex, false);
  }
  public void showLfoMenu(final int trackIndex, final int mode) {
    showOscDialog(trackIndex, mode, 22, false);
  }
  public void loadSampleIntoOsc(final SampleEntry entry, final int trackIndex, final int oscIndex, final int dialogMode) {
    final PlayerPart part = settings.getMixer().parts[trackIndex];
    // The row is captured on the calling thread, so a row change during loading does not redirect
    // the sample.
    final int rowBackup = settings.rowCount;
    // A progress dialog, and with it a progress listener, is only used in mode 5 when the file is
    // not already in the sample pool.
    final boolean useProgressDialog = dialogMode == 5 && !SamplePool.isLoaded(entry.path);
    if (useProgressDialog) {
      progressHelper.showProgressDialog(100);
    }
    final ValueListener listener = new ValueListener() {
      @Override
      public void onComplete() {
        progressHelper.updateProgress(1);
      }
      @Override
      public void onProgress(final int progress) {
        progressHelper.advanceProgress(progress);
      }
    };
    ThreadUtils.startThreadWithPriority(3, new Runnable() {
      @Override
      public void run() {
        try {
          final SampleHost host = part;
          final SampleSlot slot = host.sampleSlots[oscIndex];
          final boolean isCurrent = rowBackup == slot.activeRow;
          final ViewStateHolder sample;
          // When the captured row is the slot's active row, the sample is prepared through the
          // host and committed after loading. For any other row, the stored sample is loaded in
          // place with no commit.
          if (isCurrent) {
            sample = host.prepareSample(oscIndex);
          } else {
            sample = ((ViewStateHolder[]) slot.samples)[rowBackup];
          }
          sample.load(entry, useProgressDialog ? listener : null);
          if (isCurrent) {
            sample.commit();
          }
          settings.updateSampleViews();
          settings.updateWaveforms();
          settings.notifySampleChanged();
        } catch (Exception ex) {
          showError("Unable to load Sample '" + entry.name + "'!", ex);
        } finally {
          progressHelper.dismissAndReset();
        }
      }
    });
  }
  public void showPitchMenu(final int trackIndex) {
    showRenameDialog(trackIndex, 11, false);
  }
  /**
   * Opens the sample browser for one oscillator. A sample picked while browsing goes into the row
   * captured at open. Confirm applies it; cancel restores the previous sample.
   */
  public void showOscDialog(final int channelIndex, final int oscIndex, final int dialogMode, final boolean isLoadMode) {
    final Resources resources = getResources();
    final PlayerPart part = settings.getMixer().parts[channelIndex];
    // Any running preview on the part is turned off before browsing, and the track list is
    // refreshed to show it.
    if (part.previewing) {
      part.previewing = false;
      settings.refreshTrackList();
    }
    final int rowBackup = settings.rowCount;
    final boolean active = rowBackup == part.sampleSlots[oscIndex].activeRow;
    final AudioStreamHolder stream = ((AudioSource) part.source).arpTimer;
    // Load mode hands off to the file picker. Request code 123 carries the track and oscillator in
    // the bundle.
    if (isLoadMode) {
      final Bundle args = new Bundle();
      args.putInt("synthTrackIndex", channelIndex);
      args.putInt("oscId", oscIndex);
      openFilePickerWithBundle(123, dialogMode, args);
      return;
    }
    final FileBrowserDialog dialog = new FileBrowserDialog(activity3, 1).setMode(dialogMode)
      .setDefaultFileName(DialogScreenController.suffixLabelOf(channelIndex) + ": ")
      .setConfirmOverwrite(dialogMode == 5)
      .setSelectionCallback(new SampleLoader(this, dialogMode, rowBackup, part, oscIndex, stream))
      .setSingleFileCallback(new FileBrowserDialog.FileSelectedCallback() {
        @Override
        public void onFileSelected(final String fileName) {
          dismissPasteDialog();
          // A failure while applying is ignored, so the preview stream is still stopped and the
          // change is still announced.
          try {
            ((ViewStateHolder[]) part.sampleSlots[oscIndex].samples)[rowBackup].apply();
            settings.updateSampleViews();
            settings.updateWaveforms();
          } catch (RuntimeException ex) {
          }
          stream.stop();
          settings.notifySampleChanged();
        }
      }).setOnCancelListener(new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(final DialogInterface di) {
          try {
            final SampleSlot slot = part.sampleSlots[oscIndex];
            // The original is only restored when the captured row is not the slot's active row.
            // The slot is reactivated on that row only if it was active when the dialog opened.
            if (rowBackup != slot.activeRow) {
              ((ViewStateHolder[]) slot.samples)[rowBackup].restore();
              if (active) {
                part.sampleSlots[oscIndex].activate(rowBackup);
              }
            }
          } catch (RuntimeException ex) {
            showError("Unable to restore the original Sample!", ex);
          }
          stream.stop();
        }
      }).setPreviewListeners(new View.OnClickListener() {
        @Override
        public void onClick(final View view) {
          final ViewStateHolder sample = ((ViewStateHolder[]) part.sampleSlots[oscIndex].samples)[rowBackup];
          stream.play(sample.source.path);
        }
      }, new FileBrowserDialog.PreviewToggleCallback() {
        @Override
        public void onPreviewToggled(final boolean isEnabled) {
          settings.setPreviewEnabled(isEnabled);
        }
      });
    if (AgeSignalsHelper.isEnabled()) {
      dialog.addExtraButton(resources.getString(ResourceIds.moreButton), new View.OnClickListener() {
        @Override
        public void onClick(final View view) {
          updateControls();
        }
      });
    }
    dialog.show3();
  }
  public void loadPresetAsync(final String name, final int index, final boolean isPreview) {
    progressHelper.showDialog();
    System.gc();
    ThreadUtils.startThreadWithPriority(3, new Runnable() {
      @Override
      public void run() {
        try {
          if (!SampleEditorBase.tryLock()) {
            return;
          }
          final ValueListener listener = new ValueListener() {
            @Override
            public void onComplete() {
              progressHelper.updateProgress(1);
            }
            @Override
            public void onProgress(final int progress) {
              progressHelper.advanceProgress(progress);
            }
          };
          final DataBundle bundle = openPresetFile(name, isSingleChannelMode(), isPreviewEnabled(), listener);
          final PlayerPart part = settings.getMixer().parts[index];
          // Without preview, all parameter blocks are reset before the preset is applied. With
          // preview, they are copied from the preset after it is applied.
          if (!isPreviewEnabled()) {
            for (int i = 0; i < part.parameters.length; i++) {
              ((EditableParamBlock) part.parameters[i]).reset();
            }
          }
          part.applyPreset(bundle.preset, index);
          if (isPreviewEnabled()) {
            for (int i = 0; i < part.parameters.length; i++) {
              ((EditableParamBlock) part.parameters[i]).copyFrom(bundle.preset.parameters[i], i, index);
            }
          }
          // In single-channel mode the file also carries mixer, song, effect and send state, which
          // replace the current mixer's values.
          if (isSingleChannelMode()) {
            final Mixer mixer = settings.getMixer();
            mixer.mixerSettings.applyState(bundle.mixerState);
            mixer.songSettings.applyState(bundle.songState);
            for (int i = 0; i < bundle.effectParams.length; i++) {
              mixer.effects[i].copyFrom(bundle.effectParams[i], i, -1);
            }
            for (int i = 0; i < bundle.sendParams.length; i++) {
              mixer.sends[i].copyFrom(bundle.sendParams[i], i, -1);
            }
          }
          // -1 means no page is open, so there is nothing to reload.
          if (settings.currentPage != -1) {
            settings.reloadPage();
          }
          settings.updatePresetViews();
          settings.refreshChannels();
          settings.updateKnobs();
          settings.updateEnvelopes();
          settings.updateFilters();
          settings.updateLfos();
          settings.updateOscillators();
          settings.updateEffects();
          settings.updateSends();
          settings.updateMixer();
          settings.updateArpeggiator();
          settings.updateModulation();
          settings.updatePitch();
          settings.updateAmp();
          settings.updateRouting();
          settings.refreshPanels(true, 1);
          settings.refreshMeters(1);
          settings.refreshLabels(1);
          bundle.preset.finishLoad();
        } catch (final RuntimeException ex) {
          showError("Unable to load Preset '" + name + "'!", ex);
        } finally {
          // Runs also when the lock was not taken
          progressHelper.dismissAndReset();
          SampleEditorBase.releaseLock();
        }
        // The track is reset after a non-preview load, or after a preview load that finished once
        // the browser was dismissed.
        if (!isPreview || dismissed) {
          resetTrack(index);
          settings.refreshTrackList();
        }
      }
    });
  }
  public void showPresetBrowser(final int trackIndex) {
    final Resources resources = getResources();
    // Cleared on each open so the first selection does not count as a change of file.
    lastPresetName = null;
    final PlayerPart part = settings.getMixer().parts[trackIndex];
    final boolean wasPreviewing = part.previewing;
    if (wasPreviewing) {
      part.previewing = false;
      settings.refreshTrackList();
    }
    final FileBrowserDialog dialog = new FileBrowserDialog(activity3, 1).setMode(15)
      .setDefaultFileName(DialogScreenController.suffixLabelOf(trackIndex) + ": ")
      .setConfirmOverwrite(true)
      .setSelectionCallback(new FileBrowserDialog.FileSelectedCallback() {
        @Override
        public void onFileSelected(final String fileName) {
          final String previous = lastPresetName;
          if (previous != null && !previous.equals(fileName)) {
            lastPresetName = fileName;
            cancelWorkerThread();
          }
          // Every selection starts a preview load into the track.
          loadPresetAsync(fileName, trackIndex, true);
        }
      }).setSingleFileCallback(new FileBrowserDialog.FileSelectedCallback() {
        @Override
        public void onFileSelected(final String fileName) {
          dismissAllDialogs();
          cancelWorkerThread();
          resetTrack(trackIndex);
          settings.selectTrack(trackIndex);
          settings.refreshTrackList();
        }
      }).setOnCancelListener(new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(final DialogInterface di) {
          cancelWorkerThread();
          resetTrackSettings(trackIndex);
          // Cancel restores the preview flag that was turned off at open.
          if (wasPreviewing) {
            part.previewing = true;
            settings.refreshTrackList();
          }
        }
      }).setInfoListener(new View.OnClickListener() {
        @Override
        public void onClick(final View view) {
          playTestSequence(trackIndex);
        }
      });
    if (AgeSignalsHelper.isEnabled()) {
      dialog.addExtraButton(resources.getString(ResourceIds.moreButton), new View.OnClickListener() {
        @Override
        public void onClick(final View view) {
          cancelPendingEdit();
        }
      });
    }
    dialog.show3();
  }
  public void confirmOscAction(final int channelIndex, final int oscIndex, final boolean isLoadMode) {
    // The storage notice only appears outside load mode. The dialog opens in mode 5 either way,
    // after the notice when one is shown.
    if (!isLoadMode && IsolatedStorageHelper.isRestricted(activity3, 1)) {
      IsolatedStorageHelper.showNotice(activity3, 5, DialogScreenController.suffixLabelOf(channelIndex) + ": ", 1, new Callback() {
        @Override
        public void onDone() {
          showOscDialog(channelIndex, oscIndex, 5, isLoadMode);
        }
      });
    } else {
      showOscDialog(channelIndex, oscIndex, 5, isLoadMode);
    }
  }
  /**
   * Automatically assigns pattern entries that have events. Entries with no events are skipped.
   */
  public void assignTracks(final ListView view, final PatternInfo patternInfo) {
    final int count = patternInfo.count;
    final boolean singleMode = AudioDeviceState.isNotTier1();
    final boolean secondMode = AudioDeviceState.isNotTier2();
    int nextTrack = 0;
    for (int i = 0; i < count; i++) {
      if (patternInfo.eventCounts[i] > 0) {
        final int channel = patternInfo.channels[i];
        final TrackAssignment assignment = patternInfo.assignments[i];
        // Channel 9 is the zero-based General MIDI percussion channel. In single mode it goes to
        // the drums and uses up no synth track.
        if (channel == 9) {
          if (singleMode) {
            assignment.assignToDrums();
            continue;
          }
          // Once every synth track is taken, the remaining entries stay unassigned. With 4 synth
          // tracks, a fifth melodic entry gets none.
          if (!secondMode || nextTrack >= AppLimits.synthTrackCount) {
            continue;
          }
          assignment.assignTo(nextTrack, true);
        } else {
          if (!secondMode || nextTrack >= AppLimits.synthTrackCount) {
            continue;
          }
          assignment.assignTo(nextTrack, false);
        }
        // Reached only when an entry took a synth track, so nextTrack counts the synth tracks
        // used.
        nextTrack++;
      }
    }
    fillPatternAdapter(view, patternInfo);
    updateOkButton(patternInfo);
  }
  public void savePatternSetInBackground(final boolean warn, final boolean withDialog) {
    final Resources resources = getResources();
    // Unsaved changes trigger a warning first. Yes re-enters with warn false, so the warning is
    // not shown again.
    if (warn && settings.hasUnsavedChanges()) {
      final Object[] args = new Object[] {
          SampleFiles.getFolderLabel(17),
          SampleFiles.getFolderLabel(AudioDeviceState.isTier0Only() ? 1 : 0) };
      new DialogBuilder(activity3)
        .setStyledTitle(resources.getString(ResourceIds.titleFormat,
          resources.getString(ResourceIds.importLabel), "") + "?\n" + resources.getString(ResourceIds.unsavedWarning),
          ButtonDrawables.get(DrawableIds.appNameRes))
        .setMessage(resources.getString(ResourceIds.folderHint, args))
        .setPositiveButton(resources.getString(ResourceIds.buttonYes), new DialogInterface.OnClickListener() {
          @Override
          public void onClick(final DialogInterface di, final int n) {
            savePatternSetInBackground(false, withDialog);
          }
        })
        .setNegativeButton(resources.getString(ResourceIds.buttonCancel), BaseScreen.cancelListener)
        .show();
      return;
    }
    if (withDialog) {
      // The external picker uses request code 121 with folder 17.
      openFilePicker(121, 17);
      return;
    }
    // Cleared before browsing so a stale name is not reused for the MIDI file being loaded.
    patternName = null;
    new FileBrowserDialog(activity3, 0).setMode(17).setConfirmOverwrite(true)
      .setSingleFileCallback(new FileBrowserDialog.FileSelectedCallback() {
        @Override
        public void onFileSelected(final String fileName) {
          loadMidiFile(fileName);
        }
      }).show3();
  }
  public void showSampleMenu(final int trackIndex) {
    showSampleLoadDialog(trackIndex, 4, false);
  }
  public void loadSong(final int index) {
    final SamplePreview preview = samplePreview;
    if (preview != null) {
      // Any sample preview is stopped before a song loads.
      preview.stop();
    }
    if (!AppLimits.isReady()) {
      // Before the limits are ready, the pending callback is posted with null and nothing is
      // loaded.
      postCallback(null);
      return;
    }
    // With no song, the engine is stopped and any pending progress is dismissed, with no load.
    if (settings.getSong() == null) {
      Playback.instance.engine.stop();
      dismissPendingProgress();
      return;
    }
    getResources();
    // The song load runs on its own worker thread with priority 7, unlike the priority 3 used for
    // sample and preset loads.
    ThreadUtils.startThreadWithPriority(7, new SongLoadTask(this, index));
  }
  public abstract void applyTemplate(TemplateList.Item template, Callback callback);
}
