package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.provider.DocumentsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;
import com.jalvilix.android.common.view.CustomToggleButton;
import com.jalvilix.gstompercommon.AbsDocumentProvider;
import com.jalvilix.gstompercommon.BaseActivity;

public abstract class SampleEditorBase extends MenuScreen {
  public static RequestStore activityResultStore = new RequestStore();
  public SampleEditor patternPanel;
  public Dialog copyDialog = null;
  public Dialog currentDialog = null;
  public Dialog exportDialog = null;

  /**
   * Reopens the pattern picker once the view work completes.
   */
  public final ViewHelper.Listener refreshListener = new ViewHelper.Listener() {
    @Override public void onComplete() {
      showPatternPicker();
    }
  };

  public Dialog patternPickerDialog = null;
  public int currentPage = -1;

  public void copyToSlot(final int cellIndex, final int pageIndex, boolean screenDismissed,
                          View refView) {
    // Slots are arranged in banks of 16.
    int slotIdx = cellIndex + pageIndex * 16;

    if (slotIdx < 0 || slotIdx >= AppLimits.slotCount) {
      return;
    }

    Resources r = getResources();

    String destPatternName = DialogScreenController.hexOf(slotIdx);

    // With nothing pending, key tracking on and steps selected, a tap from the open screen only
    // marks the slot as selected and returns before any switch or toast.
    if (!screenDismissed && !settings.hasPendingIndex() && settings.keyTracking && settings
        .selectedSteps.count > 0) {
      settings.setSelectedSlot(slotIdx);
      return;
    }

    boolean showToast = false;

    if (settings.hasPendingIndex()) {
      boolean swap = settings.bufferedFlag;

      String srcPatternName = DialogScreenController.hexOf(settings.pendingIndex);

      PrefsFactory.Prefs prefs = PrefsFactory.forContext(activity);
      // Defaults to true when the preference is unset. The name dialog is only offered on the copy
      // path, never on a swap.
      boolean askName = settings.pendingCopy.hasActiveSteps() && prefs.getBoolean
          ("showPatternNameDlgOnCopy", true);
      if (swap) {
        settings.swapPatterns(slotIdx);
        Toast.makeText(activity, r.getString(ResourceIds.patternPastedMessage, srcPatternName,
            destPatternName), Toast
            .LENGTH_SHORT).show();
      } else {
        settings.restorePattern(slotIdx);

        if (askName) {
          showNameDialogImpl(slotIdx, " for the new Pattern", destPatternName, true);
        }

        Toast.makeText(activity, r.getString(ResourceIds.patternCopiedMessage, srcPatternName,
            destPatternName), Toast.LENGTH_SHORT).show();
      }

      settings.updatePatternDisplay();
      settings.updateSongDisplay();
    } else if (settings.hasPendingPart()) {
      Object[] args = new Object[]{DialogScreenController.hexOf(settings.mutatedTrack),
          destPatternName};
      settings.copyParts(slotIdx);
      Toast.makeText(activity, r.getString(ResourceIds.noteCopiedMessage, args), Toast
          .LENGTH_SHORT).show();
    } else if (settings.hasPendingLoad()) {
      Object[] args = new Object[]{DialogScreenController.hexOf(settings.selectedPart),
          destPatternName};
      settings.copySelection(slotIdx);
      Toast.makeText(activity, r.getString(ResourceIds.trackRemovedMessage, args), Toast
          .LENGTH_SHORT).show();
    } else if (!settings.hasPendingPatternSwitch()) {
      // Nothing was pending, so the slot is only switched to. The slot-name toast then appears
      // only when the call came from the picker.
      showToast = true;
    } else {
      String srcPatternName = DialogScreenController.hexOf(settings.selectedMix);
      settings.copyTrack(slotIdx);
      // The status panel and meters are refreshed only when the target is the current pattern.
      if (slotIdx == settings.getCurrentPatternIndex()) {
        settings.updateStatusPanel();
        settings.refreshMeters(false, true);
      }
      Toast.makeText(activity, r.getString(ResourceIds.patternRemovedMessage, srcPatternName,
          destPatternName), Toast.LENGTH_SHORT).show();
    }
    // Every path that passes the bounds check and the selection shortcut ends by switching to the
    // target slot, including the path where nothing was pending.
    settings.switchTo(slotIdx, true, true);

    if (screenDismissed) {
      // Remembers the bank so the next pattern picker opens on it (see showPatternPicker).
      settings.pageIndex3 = pageIndex;

      if (showToast) {
        Toast.makeText(activity, r.getString(ResourceIds.slotNameMessage, DialogScreenController
            .hexOf(slotIdx)), Toast
            .LENGTH_SHORT).show();
      }

      if (patternPickerDialog != null && refView != null) {
        // Captured in a local because the dismiss listener sets the field to null. The 200 ms
        // delay keeps the picker on screen briefly after the tap.
        final Dialog dialog = patternPickerDialog;
        refView.postDelayed(new Runnable() {
          @Override public void run() {
            dialog.dismiss();
          }
        }, 200);
      }
    }
  }

  public void showOverwriteDialog() {
    // Nothing to confirm or dismiss without a current dialog.
    if (currentDialog == null) return;
    Resources r = getResources();
    final SampleEditor editor = patternPanel;
    boolean demoLimited = AppLimits.isDemoLimited();

    if (!demoLimited && editor.hasSample()) {
      boolean fileMode = editor.isSampleFile();
      if (fileMode) {
        new DialogBuilder(activity)
            .setTitle(buildTitle(editor.anchorPos, editor.lastPlayPos, r))
            .setMessage(r.getString(ResourceIds.overwriteWarningMessage, r
                .getString(ResourceIds.newPatternSuffix)))
            .setPositiveButton(r.getString(ResourceIds.positiveButton), new DialogInterface
                .OnClickListener() {
              @Override public void onClick(DialogInterface dialogInterface, int i) {
                setSoundParams(editor.anchorPos, editor.lastPlayPos, true);
              }
            })
            .setNegativeButton(r.getString(ResourceIds.negativeButton), new DialogInterface
                .OnClickListener() {
              @Override public void onClick(DialogInterface dialogInterface, int i) {
                dismissOverwriteDialog();
              }
            })
            .show();

      } else if (editor.anchorPos == 0 || !editor.getModified()) {
        dismissOverwriteDialog();
      } else {
        confirmClearSlot(editor.sampleInfo.sourcePath, editor.anchorPos, editor.lastPlayPos);
      }
    } else if (demoLimited) {
      new DialogBuilder(activity)
          .setTitle(buildTitle(editor.anchorPos, editor.lastPlayPos, r))
          .setMessage(r.getString(ResourceIds.unclearedMessage, r.getString(ResourceIds
              .newPatternSuffix)))
          .setPositiveButton(r.getString(ResourceIds.positiveButton), new DialogInterface
              .OnClickListener() {
            @Override public void onClick(DialogInterface dialogInterface, int i) {
              dismissOverwriteDialog();
            }
          })
          .setNegativeButton(r.getString(ResourceIds.negativeButton),
              DialogListeners.cancelListener)
          .show();
    } else {
      dismissOverwriteDialog();
    }
  }

  public void showPatternPicker() {
    // Only one picker at a time; the dismiss listener clears this field so a later call can build
    // a new one.
    if (patternPickerDialog != null) return;
    if (!Dialogs.isActivityAlive(activity)) return;

    final CustomToggleButton[] bankButtons = new CustomToggleButton[4];
    final CustomToggleButton[] slotButtons = new CustomToggleButton[16];

    View rootView = LayoutInflater.from(activity).inflate(LayoutIds.patternPickerLayout, null);

    View panel = rootView.findViewById(ViewIds.slotPanel);

    DialogScreenController.applyFrameBackground(panel);

    patternPickerDialog = new DialogBuilder(activity)
        .setView(rootView)
        .create();
    patternPickerDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
      @Override public void onDismiss(DialogInterface dialogInterface) {
        // Resetting currentPage to -1 marks that no bank is shown while the picker is closed.
        patternPickerDialog = null;
        currentPage = -1;
      }
    });
    patternPickerDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
      @Override public void onCancel(DialogInterface dialogInterface) {
        // Cancelling the picker discards every pending copy, swap or move. A normal dismiss after
        // choosing a slot does not.
        settings.clearAllPending();
      }
    });

    slotButtons[0] = (CustomToggleButton) rootView.findViewById(ViewIds.slotButton0);
    slotButtons[1] = (CustomToggleButton) rootView.findViewById(ViewIds.slotButton1);
    slotButtons[2] = (CustomToggleButton) rootView.findViewById(ViewIds.slotButton2);
    slotButtons[3] = (CustomToggleButton) rootView.findViewById(ViewIds.slotButton3);
    slotButtons[4] = (CustomToggleButton) rootView.findViewById(ViewIds.slotButton4);
    slotButtons[5] = (CustomToggleButton) rootView.findViewById(ViewIds.slotButton5);
    slotButtons[6] = (CustomToggleButton) rootView.findViewById(ViewIds.slotButton6);
    slotButtons[7] = (CustomToggleButton) rootView.findViewById(ViewIds.slotButton7);

    slotButtons[8] = (CustomToggleButton) rootView.findViewById(ViewIds.slotButton8);
    slotButtons[9] = (CustomToggleButton) rootView.findViewById(ViewIds.slotButton9);
    slotButtons[10] = (CustomToggleButton) rootView.findViewById(ViewIds.slotButton10);
    slotButtons[11] = (CustomToggleButton) rootView.findViewById(ViewIds.slotButton11);
    slotButtons[12] = (CustomToggleButton) rootView.findViewById(ViewIds.slotButton12);
    slotButtons[13] = (CustomToggleButton) rootView.findViewById(ViewIds.slotButton13);
    slotButtons[14] = (CustomToggleButton) rootView.findViewById(ViewIds.slotButton14);
    slotButtons[15] = (CustomToggleButton) rootView.findViewById(ViewIds.slotButton15);

    bankButtons[0] = (CustomToggleButton) rootView.findViewById(ViewIds.bankButton0);
    bankButtons[1] = (CustomToggleButton) rootView.findViewById(ViewIds.bankButton1);
    bankButtons[2] = (CustomToggleButton) rootView.findViewById(ViewIds.bankButton2);
    bankButtons[3] = (CustomToggleButton) rootView.findViewById(ViewIds.bankButton3);

    currentPage = settings.pageIndex3;

    for (int i = 0; i < 4; i++) {
      final int bankIndex = i;
      CustomToggleButton bankButton = bankButtons[i];
      bankButton.setBackground(ButtonDrawables.create(SkinImages.onOff("rbutton_on.9.png",
          "rbutton_off.9.png", true), null));
      bankButton.setText(DialogScreenController.formatOf(i));
      bankButton.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View view) {
          for (CustomToggleButton btn : bankButtons) {
            btn.setChecked(false);
          }
          // Banks beyond the available slot count are shown but disabled.
          boolean active = (bankIndex + 1) * 16 <= AppLimits.slotCount;
          for (CustomToggleButton btn : slotButtons) {
            btn.setChecked(false);
            btn.setEnabled(active);
          }

          if (!active) {
            settings.showTrackLimitToast(view.getContext());
          }

          currentPage = bankIndex;
          ((CustomToggleButton) view).setChecked(true);

          // Example: current pattern 20 on bank 1 gives button 4. Results outside 0..15 mean the
          // current pattern is on another bank, so no button is checked.
          int currentSlotIndex = settings.getCurrentPatternIndex() - currentPage * 16;
          if (currentSlotIndex >= 0 && currentSlotIndex <= 15) slotButtons[currentSlotIndex]
              .setChecked(true);
        }
      });
      if (i == currentPage) {
        bankButton.setChecked(true);
      }
    }

    for (int i = 0; i < 16; i++) {
      final int finalI = i;
      final CustomToggleButton b = slotButtons[i];
      b.setLongClickable(true);
      b.setBackground(ButtonDrawables.create(SkinImages.onOffDisabled(
          "rbutton_on_lc.9.png",
          "rbutton_off_lc.9.png",
          "rbutton_disabled_lc.9.png", true), null));
      b.setText(DialogScreenController.shortLabelOf(i));
      b.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View view) {
          for (CustomToggleButton btn : slotButtons) {
            btn.setChecked(btn == b);
          }
          copyToSlot(finalI, currentPage, true, view);
        }
      });

      b.setOnLongClickListener(new View.OnLongClickListener() {
        @Override public boolean onLongClick(View view) {
          // While something is pending, a long press behaves like a tap and copies into the slot;
          // otherwise it opens the slot options.
          if (settings.hasAnyPending()) {
            for (CustomToggleButton btn : slotButtons) {
              if (btn != b) {
                btn.setChecked(false);
              } else {
                btn.setChecked(true);
              }
            }

            copyToSlot(finalI, currentPage, true, view);
            return false;
          } else {
            return longPressSlot(finalI, currentPage, true, view);
          }
        }
      });

      // Initial checked state uses the remembered bank, matching currentPage set above.
      int slotIdx = settings.pageIndex3 * 16 + i;
      if (slotIdx == settings.getCurrentPatternIndex()) {
        b.setChecked(true);
      }
    }

    Dialogs.showDialog(patternPickerDialog, activity);
  }

  public void dismissAllDialogs() {
    // Before the theme is ready only the picker is dismissed. The screen holders are not touched.
    if (!AppTheme.ready) {
      dismissSafely(patternPickerDialog);
      return;
    }
    try {
      // Stops at the first screen whose dialog dismissSafely reports as dismissed. Runtime
      // exceptions from the holders are swallowed.
      if (!dismissSafely(activity.screenHolder.primary().screenState.dialog)) {
        if (!dismissSafely(activity.screenHolder.secondary().screenState.dialog)) {
          dismissSafely(activity.screenHolder.tertiary().screenState.dialog);
        }
      }
    } catch (RuntimeException ignored) { }
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent i) {
    Bundle bundle;
    switch (requestCode) {
      // This request code does not use the result store; the picked URI becomes the pending URI
      // and open dialogs are refreshed.
      case 100:
        if (resultCode == Activity.RESULT_OK && i != null) {
          Uri uri = i.getData();
          BaseActivity.setPendingUri(uri, activity.getMimeType(uri), true);
          updateOpenDialogs();
        }
        break;
      case 103:
        // Each picker result reads the Bundle that openDocumentPicker stored under the same
        // request code and removes it. A result with no stored Bundle is ignored; Bundle.getInt
        // yields 0 for any missing key.
        bundle = (Bundle) activityResultStore.get(requestCode);
        if (bundle != null) {
          activityResultStore.remove(requestCode);
          if (resultCode == Activity.RESULT_OK && i != null) {
            int folderType = bundle.getInt("folderType");
            int patternIndex = bundle.getInt("patternIndex");
            Uri uri = i.getData();
            if (onUriPicked(uri, folderType)) {
              String path = activity.getDisplayName(uri);
              activity.importPattern(path, uri, folderType, patternIndex, this);
            }
          }
        }
        break;
      case 104:
        bundle = (Bundle) activityResultStore.get(requestCode);
        if (bundle != null) {
          activityResultStore.remove(requestCode);
          if (resultCode == Activity.RESULT_OK && i != null) {
            int folderType = bundle.getInt("folderType");
            int patternIndex = bundle.getInt("synthTrackIndex");
            Uri uri = i.getData();
            if (onUriPicked(uri, folderType)) {
              String path = activity.getDisplayName(uri);
              activity.importSynthTrack(path, uri, folderType, patternIndex, this);
              updateOpenDialogs();
            }
          }
        }
        break;
      case 121:
        bundle = (Bundle) activityResultStore.get(requestCode);
        if (bundle != null) {
          activityResultStore.remove(requestCode);
          if (resultCode == Activity.RESULT_OK && i != null) {
            int folderType = bundle.getInt("folderType");
            Uri uri = i.getData();
            if (onUriPicked(uri, folderType)) {
              String path = activity.getDisplayName(uri);
              activity.importDocument(path, uri, folderType, this);
            }
          }
        }
        break;
      case 122:
        bundle = (Bundle) activityResultStore.get(requestCode);
        if (bundle != null) {
          activityResultStore.remove(requestCode);
          if (resultCode == Activity.RESULT_OK && i != null) {
            int folderType = bundle.getInt("folderType");
            int patternIndex = bundle.getInt("drumTrackIndex");
            Uri uri = i.getData();
            if (onUriPicked(uri, folderType)) {
              String path = activity.getDisplayName(uri);
              activity.importDrumTrack(path, uri, folderType, patternIndex, this);
              updateOpenDialogs();
            }
          }
        }
        break;
      case 123:
        bundle = (Bundle) activityResultStore.get(requestCode);
        if (bundle != null) {
          activityResultStore.remove(requestCode);
          if (resultCode == Activity.RESULT_OK && i != null) {
            int folderType = bundle.getInt("folderType");
            int patternIndex = bundle.getInt("synthTrackIndex");
            int oscId = bundle.getInt("oscId");
            Uri uri = i.getData();
            if (onUriPicked(uri, folderType)) {
              String path = activity.getDisplayName(uri);
              activity.importOscSample(path, uri, folderType, patternIndex, oscId, this);
              dismissPasteDialog();
            }
          }
        }
        break;
      case 124:
        // With no current dialog the result is dropped before the store is read, so the Bundle
        // stored for 124 stays in place.
        if (currentDialog == null) break;
        bundle = (Bundle) activityResultStore.get(requestCode);
        if (bundle != null) {
          activityResultStore.remove(requestCode);
          if (resultCode == Activity.RESULT_OK && i != null) {
            int folderType = bundle.getInt("folderType");
            Uri uri = i.getData();
            if (onUriPicked(uri, folderType)) {
              String path = activity.getDisplayName(uri);
              activity.importPresetFile(path, uri, folderType, this);
              hideDialogs();
            }
          }
        }
        break;
      default:
        break;
    }
  }

  public boolean longPressSlot(int resourceIndex, int page, boolean screenDismissed, View
      refView) {
    int slotIdx = page * 16 + resourceIndex;
    // Only the upper bound is checked here; copyToSlot repeats the full range check.
    if (slotIdx >= AppLimits.slotCount) {
      return false;
    }

    // Both branches return true, marking the long press as handled.
    if (settings.hasAnyPending()) {
      copyToSlot(resourceIndex, page, screenDismissed, refView);
      return true;
    } else {
      showOptionsTab(slotIdx);
      return true;
    }
  }

  public void saveMidiSettings(final String name) {
    progress.start();
    BackgroundTasks.run(3, new Runnable() {
      @Override public void run() {
        // When work cannot be started the task returns at once, before the finally block.
        if (!tryStartWork()) {
          return;
        }
        try {
          FileStore.saveMidiSettings(AppLimits.midiSettings(), name);
        } catch (Exception e) {
          showError("Unable to save MIDI Settings '" + name + "'!", e);
        } finally {
          // Runs whether the save succeeded or failed, so progress and the work flag are always
          // released.
          progress.finish();
          endWork();
        }
      }
    });
  }

  public void openDocumentPicker(int requestCode, int folderType) {
    openDocumentPicker(requestCode, folderType, new Bundle());
  }

  public void dismissOverwriteDialog() {
    Dialog dialog = currentDialog;
    if (dialog != null) {
      dialog.dismiss();
    }
  }

  public void importKit(final KitImport request, final boolean firstOption,
                        final boolean secondOption, final int index) {
    progress.start();
    BackgroundTasks.run(3, new Runnable() {
      @Override public void run() {
        if (!tryStartWork()) {
          return;
        }
        try {
          // Both presets are loaded from fixed paths before the import starts; either may stay
          // null when its feature or request part is absent.
          if (Features.hasDrumSampler() && request.includesDrums()) {
            String folder = FileStore.folderPath(12);
            String extension = FileStore.fileExtension(12);
            request.drumKit = FileStore.loadDrumKit(FileStore.joinPath(folder,
                "GM Drum Kit - Mixed" + extension), null);
          }
          if (Features.hasPcmSynth() && request.includesSynth()) {
            String folder = FileStore.folderPath(11);
            String extension = FileStore.fileExtension(11);
            request.synthPreset = FileStore.loadSynthPreset(FileStore.joinPath(folder,
                "PCM Based Presets/GM Drum Kit - Mixed PH" + extension), false, true, null);
          }
          settings.prepareImport();
          // An initialized, running engine is deactivated. An uninitialized one is initialized
          // first.
          if (!settings.suspended && settings.initialized) {
            settings.setActive(false);
          } else if (!settings.initialized) {
            settings.initialize();
          }
          boolean wasPlaying = settings.playing;
          if (Features.supportsPatterns()) {
            // Playback is stopped while every slot is cleared and resumed after the kit is loaded.
            if (wasPlaying) {
              settings.setPlaying(false, false);
            }
            settings.clearPatterns();
            settings.projectName = "";
            settings.projectSource = null;
            int slotCount = AppLimits.slotCount;
            // Every slot gets a fresh empty pattern, advancing progress by one per slot.
            for (int i = 0; i < slotCount; i++) {
              settings.resetPattern(settings.createEmptyPattern(), i);
              progress.advance(1);
            }
          }
          int imported = settings.importKit(request, firstOption, secondOption, index);
          if (Features.supportsPatterns()) {
            settings.loadPattern(settings.getEditedPatternIndex());
            settings.selectTrack(0, true, false);
            if (wasPlaying) {
              settings.setPlaying(true, false);
            }
            settings.updateSongDisplay();
            settings.updatePatternDisplay();
            System.gc();
          }
          System.gc();
          settings.finishImport();
          // Example: with a limit of 16 and 20 items imported, the message reports 16, 20 and the
          // item label.
          if (imported > AppLimits.maxImportCount) {
            Object[] args = new Object[3];
            Resources resources = SampleEditorBase.resourcesOf(SampleEditorBase.this);
            String title = resources.getString(ResourceIds.importLimitTitle);
            args[0] = AppLimits.maxImportCount;
            args[1] = imported;
            args[2] = resources.getString(ResourceIds.importLimitItems);
            showMessage(title, resources.getString(ResourceIds.importLimitMessage, args), true);
          }
        } catch (Exception e) {
          showError("Unable to import '" + request.name + "'!", e);
        } finally {
          // Released whether the import succeeded or failed. Only the synth preset's source is
          // released.
          DrumKit drumKit = request.drumKit;
          if (drumKit != null) {
            drumKit.release();
          }
          SynthPreset synthPreset = request.synthPreset;
          if (synthPreset != null) {
            synthPreset.source.release();
          }
          progress.finish();
          endWork();
        }
      }
    });
  }

  public void applyDrumKit(DrumKit kit, String name, int position, int count, boolean enabled) {
    applyDrumKit(kit, name, position, count, enabled, true, null);
  }

  public void openDocumentPicker(int requestCode, int folderType, Bundle bundle) {
    // A null Bundle is replaced so folderType can always be stored for onActivityResult.
    if (bundle == null) {
      bundle = new Bundle();
    }
    bundle.putInt("folderType", folderType);
    Intent intent = IntentFactory.create("android.intent.action.OPEN_DOCUMENT", "*/*");
    intent.addCategory("android.intent.category.OPENABLE");
    // The second flag is false only for folder type 5.
    intent.putExtra("android.intent.extra.MIME_TYPES", FileStore.mimeTypes(folderType,
        folderType != 5));
    Resources resources = getResources();
    boolean ownProvider;
    String authority;
    if (folderType == 0 || folderType == 1) {
      authority = resources.getString(ResourceIds.providerPackage) + ".docs";
      ownProvider = false;
    } else if (folderType == 2) {
      authority = activity.getPackageName() + ".docs";
      ownProvider = Features.hasOwnDocumentProvider();
    } else if (folderType == 3) {
      authority = Features.usesAlternateProvider()
          ? resources.getString(ResourceIds.alternateProviderPackage) + ".docs"
          : resources.getString(ResourceIds.providerPackage) + ".docs";
      ownProvider = false;
    } else if (folderType == 5) {
      authority = activity.getPackageName() + ".docs";
      ownProvider = false;
    } else if (folderType == 6) {
      authority = resources.getString(ResourceIds.alternateProviderPackage) + ".docs";
      ownProvider = Features.hasCompanionDocumentProvider();
    } else if (folderType == 7) {
      authority = resources.getString(ResourceIds.companionProviderPackage) + ".docs";
      ownProvider = Features.hasCompanionDocumentProvider();
    } else {
      ownProvider = false;
      authority = null;
    }
    // Folder type 17 always starts at the root location. Types other than 0, 1, 2, 3, 5, 6 and 7
    // have no authority and get no initial location.
    if (folderType == 17) {
      intent.putExtra("android.provider.extra.INITIAL_URI", DocumentUris.forPath(null));
    } else if (authority != null) {
      // The app's own or companion provider gets a document URI built from the folder path.
      // Otherwise the storage folder path is used when folder access exists, else the root.
      intent.putExtra("android.provider.extra.INITIAL_URI",
          !ownProvider
              ? StorageAccess.hasFolderAccess(activity)
                  ? DocumentUris.forPath(resources.getString(ResourceIds.storageFolderName) + "/"
                      + FileStore.folderName(folderType))
                  : DocumentUris.forPath(null)
              : DocumentsContract.buildDocumentUri(authority,
                  AbsDocumentProvider.toDocumentId(FileStore.folderPath(folderType))));
    }
    // Stored before launching so the result can find it. A second launch with the same request
    // code replaces the earlier Bundle.
    activityResultStore.put(requestCode, bundle);
    DialogScreenController.pickerLaunched = true;
    launchForResult(intent, requestCode);
  }

  public void dismissExportDialog() {
    Dialog dialog = exportDialog;
    if (dialog != null) {
      dialog.dismiss();
    }
  }
}
