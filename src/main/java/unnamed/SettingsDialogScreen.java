/*
 * Sends many editor callbacks either to showDialog(true) or to dismissDialog, around one dialog
 * field built by the subclass's createDialog. showDialog creates and shows a dialog only while
 * none is held, and a dismiss listener clears the field. showExportDialog builds an export
 * settings dialog with rate, depth, stereo and format controls and passes the chosen values to
 * onSettingsApplied. parseDepthCode and parseDepthCodeSafe map a file name or MIME type to code 17
 * or 5, or to -999 when neither matches.
 */
package unnamed;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import com.jalvilix.gstompercommon.GstBaseActivity;

public abstract class SettingsDialogScreen extends SampleEditorBase {

    /**
     * Holds at most one dialog. It is null when none is open, and only showDialog and the dismiss
     * listener change it.
     */
    public Dialog dialog = null;

    public SettingsDialogScreen(GstBaseActivity activity, ProgressDialogHelper progressHelper) {
        super(activity, progressHelper);
    }

    /**
     * This and each override below only call either dismissDialog or showDialog(true).
     */
    @Override
    public void onPagesChanged() {
        dismissDialog();
    }

    @Override
    public void setTrackState(int trackIndex) {
        dismissDialog();
    }

    @Override
    public void onRangeSelected(int from, int to) {
        dismissDialog();
    }

    @Override
    public void updateControls() {
        dismissDialog();
    }

    @Override
    public void applyBounceResult(int[] fileIds, int count, int mode) {
        dismissDialog();
    }

    @Override
    public void applyPendingSelection(int trackIdx, int depthId, int[] folderIds, int[] fileIds) {
        dismissDialog();
    }

    @Override
    public boolean onUriPicked(Uri uri, int requiredDepth) {
        // The MIME type is tried first and the display name only when it gives -999. For example,
        // a MIME type matching 17 with requiredDepth 17 returns true with no dialog call. Any
        // mismatch calls dismissDialog and returns false.
        String docName = activity.getDisplayName(uri);
        String mime = activity.getMimeType(uri);
        int depth = parseDepthCodeSafe(mime);
        if (depth == -999) depth = parseDepthCode(docName);
        if (depth == requiredDepth) return true;
        dismissDialog();
        return false;
    }

    /**
     * Subclasses build the dialog here and receive the replace flag that showDialog was given.
     */
    public abstract Dialog createDialog(boolean replace);

    @Override
    public void resetDefaults() {
        showDialog(true);
    }

    @Override
    public void refreshDisplay() {
        showDialog(true);
    }

    @Override
    public void setSoundParams(int index, int value, boolean enabled) {
        dismissDialog();
    }

    @Override
    public void onTrackChanged(int trackIndex) {
        dismissDialog();
    }

    @Override
    public void updateStatus() {
        dismissDialog();
    }

    @Override
    public void resetView() {
        dismissDialog();
    }

    @Override
    public void setLoopMode(int mode) {
        dismissDialog();
    }

    @Override
    public void setPlaybackMode(int mode) {
        dismissDialog();
    }

    @Override
    public void openSettingsDialog(PrefsFactory.SharedPrefs prefs, Callback callback) {
        showDialog(true);
    }

    @Override
    public void setTrackState(int trackIdx, boolean enabled, int value, boolean flag) {
        showDialog(true);
    }

    @Override
    public void setInputEnabled(boolean enabled) {
        showDialog(true);
    }

    @Override
    public void stopPlayback() {
        dismissDialog();
    }

    @Override
    public void cancelPendingEdit() {
        dismissDialog();
    }

    @Override
    public void setParamEnabled(int index, boolean enabled) {
        showDialog(true);
    }

    @Override
    public void setChannelEnabled(int index, boolean enabled) {
        showDialog(true);
    }

    /**
     * This goes through showDialog(false), which does nothing while a dialog is held. When none is
     * held, it asks createDialog for one with replace false.
     */
    public final void dismissDialog() {
        showDialog(false);
    }

    /**
     * Only acts when no dialog is held, so calls made while one is showing are ignored.
     */
    public void showDialog(boolean replace) {
        if (dialog == null) {
            dialog = createDialog(replace);
            // Clearing the field on dismiss lets the next showDialog call build a new dialog.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    SettingsDialogScreen.this.dialog = null;
                }
            });
            // If Dialogs.showDialog reports failure, the field is cleared so a later call tries
            // again.
            if (!Dialogs.showDialog(dialog, activity)) {
                dialog = null;
            }
        }
    }

    /**
     * Request 0 goes on to prompt and save the sample, request 6 only refreshes the row, and other
     * ids do nothing.
     */
    public void onSettingsApplied(AudioExporter.ExportSettings settings, int requestId, boolean flag, int[] values, int[] indices, int count, boolean enabled, int selectedIndex) {
        switch (requestId) {
            case 0:
                promptAndSaveSample(settings, flag, values, indices, enabled, selectedIndex);
                break;
            case 6:
                refreshRow();
                break;
        }
    }

    /**
     * Only requestId 0 or 6 with flag false builds the dialog; every other combination falls
     * through to dismissDialog.
     */
    @Override
    public void showExportDialog(AudioExporter.ExportSettings settings, int requestId, boolean flag, int[] ids, int[] values, int[] indices, int count, boolean enabled, int selectedIndex, boolean alt) {
        if (!flag && (requestId == 0 || requestId == 6)) {
            Resources resources = getResources();
            final boolean restricted = requestId == 6;
            // Only 0 and 6 get this far, so alternate is true exactly when requestId is 6.
            boolean alternate = restricted || requestId == 5;
            // When checkProceed returns false, the method returns without building the dialog or
            // dismissing anything.
            if (!checkProceed(alternate, restricted)) {
                return;
            }
            final AudioExporter.ExportSettings s;
            // With no settings given, a new object starts at 44100 Hz, 8 bit, 2 channels, and the
            // confirm handler writes its choices back into it.
            if (settings == null) {
                s = new AudioExporter.ExportSettings();
                s.sampleRate = 44100;
                s.bitDepth = 8;
                s.channels = 2;
            } else {
                s = settings;
            }
            View view = LayoutInflater.from(activity).inflate(R.layout.export_settings, null);

            // The restricted list has 4 rates with 44100Hz at index 1. The full list has 7 with
            // 44100Hz at index 4, so both defaults point at 44100Hz.
            final String[] rates = new String[restricted ? 4 : 7];
            final int defaultRate = restricted ? 1 : 4;
            if (restricted) {
                rates[0] = "48000Hz";
                rates[1] = "44100Hz";
                rates[2] = "32000Hz";
                rates[3] = "22050Hz";
            } else {
                rates[0] = "96000Hz";
                rates[1] = "88200Hz";
                rates[2] = "64000Hz";
                rates[3] = "48000Hz";
                rates[4] = "44100Hz";
                rates[5] = "32000Hz";
                rates[6] = "22050Hz";
            }
            final Spinner rateSpinner = (Spinner) view.findViewById(R.id.sample_rate_spinner);
            ArrayAdapter<String> rateAdapter = new ArrayAdapter<>(activity, android.R.layout.simple_spinner_item, rates);
            rateAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            rateSpinner.setAdapter(rateAdapter);
            // outside the restricted mode only the default entry may be chosen
            rateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View itemView, int position, long id) {
                    // dismissDialog runs before the spinner is reset to its default, for any other
                    // choice in unrestricted mode.
                    if (!restricted && position != defaultRate) {
                        dismissDialog();
                        rateSpinner.setSelection(defaultRate);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {}
            });
            // Restricted mode shows the settings' own rate, and any rate not in the list falls
            // back to index 1 (44100Hz). Unrestricted mode always starts on the default.
            if (restricted) {
                switch (s.sampleRate) {
                    case 22050:
                        rateSpinner.setSelection(3);
                        break;
                    case 32000:
                        rateSpinner.setSelection(2);
                        break;
                    case 44100:
                        rateSpinner.setSelection(1);
                        break;
                    case 48000:
                        rateSpinner.setSelection(0);
                        break;
                    default:
                        rateSpinner.setSelection(1);
                        break;
                }
            } else {
                rateSpinner.setSelection(defaultRate);
            }

            // The default is 8bit in both lists: index 1 of 2 and index 3 of 4.
            final String[] depths = new String[restricted ? 2 : 4];
            final int defaultDepth = restricted ? 1 : 3;
            if (restricted) {
                depths[0] = "16bit";
                depths[1] = "8bit";
            } else {
                depths[0] = "32bit(float)";
                depths[1] = "24bit";
                depths[2] = "16bit";
                depths[3] = "8bit";
            }
            final Spinner depthSpinner = (Spinner) view.findViewById(R.id.bit_depth_spinner);
            ArrayAdapter<String> depthAdapter = new ArrayAdapter<>(activity, android.R.layout.simple_spinner_item, depths);
            depthAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            depthSpinner.setAdapter(depthAdapter);
            depthSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View itemView, int position, long id) {
                    if (!restricted && position != defaultDepth) {
                        dismissDialog();
                        depthSpinner.setSelection(defaultDepth);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {}
            });
            // In restricted mode, a bit depth of 8 selects 8bit and any other value shows 16bit.
            if (restricted) {
                if (s.bitDepth == 8) {
                    depthSpinner.setSelection(1);
                } else {
                    depthSpinner.setSelection(0);
                }
            } else {
                depthSpinner.setSelection(defaultDepth);
            }

            // A channel count of -1 is treated as stereo before the checkbox is set.
            if (s.channels == -1) {
                s.channels = 2;
            }
            final CheckBox stereoBox = (CheckBox) view.findViewById(R.id.stereo_checkbox);
            stereoBox.setChecked(s.channels == 2);
            final Spinner formatSpinner = (Spinner) view.findViewById(R.id.format_spinner);
            String[] formats = {resources.getString(R.string.export_mode_first), resources.getString(R.string.export_mode_second), resources.getString(R.string.export_mode_third)};
            ((TextView) view.findViewById(R.id.export_info_text))
                    .setText(resources.getString(R.string.export_info, resources.getString(alternate ? R.string.target_alternate : R.string.target_default)));
            ArrayAdapter<String> formatAdapter = new ArrayAdapter<>(activity, android.R.layout.simple_spinner_item, formats);
            formatAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            formatSpinner.setAdapter(formatAdapter);
            // A formatIndex of -1 takes ExportFormats.defaultIndex(requestId), and the result is
            // stored back into the settings.
            if (s.formatIndex == -1) {
                s.formatIndex = ExportFormats.defaultIndex(requestId);
            }
            formatSpinner.setSelection(s.formatIndex);

            AlertDialog.Builder builder = new DialogBuilder(activity);
            builder.setTitle(resources.getString(R.string.export_title, resources.getString(alternate ? R.string.title_target_alternate : R.string.title_target_default))).setView(view)
                    .setPositiveButton(resources.getString(R.string.button_confirm), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface di, int which) {
                    // The number is the text before the unit: "32bit(float)" gives 32, "24bit"
                    // gives 24 and "44100Hz" gives 44100.
                    String depth = depths[depthSpinner.getSelectedItemPosition()];
                    s.bitDepth = Integer.parseInt(depth.substring(0, depth.indexOf("bit")));
                    String rate = rates[rateSpinner.getSelectedItemPosition()];
                    s.sampleRate = Integer.parseInt(rate.substring(0, rate.indexOf("Hz")));
                    s.channels = stereoBox.isChecked() ? 2 : 1;
                    // Float output is chosen only by the 32 bit entry, since no other depth label
                    // parses to 32.
                    s.ieeeFloat = s.bitDepth == 32;
                    s.formatIndex = formatSpinner.getSelectedItemPosition();
                    onSettingsApplied(s, requestId, flag, values, indices, count, enabled, selectedIndex);
                }
            }).setNegativeButton(resources.getString(R.string.button_cancel), DialogListeners.CANCEL).show();
            return;
        }
        dismissDialog();
    }

    @Override
    public void applyChannelSelection(boolean enabled, int[] selectionA, int[] selectionB) {
        dismissDialog();
    }

    /**
     * Each tier check tests folder type 17 before 5, so a name matching both returns 17. When none
     * of the three tier checks holds, the result is -999.
     */
    public int parseDepthCode(String docName) {
        if (AudioDeviceState.isTier0()) {
            if (SampleFiles.matchesFolderType(docName, 17)) {
                return 17;
            }
            if (SampleFiles.matchesFolderType(docName, 5)) {
                return 5;
            }
        } else if (AudioDeviceState.isTier2()) {
            if (SampleFiles.matchesFolderType(docName, 17)) {
                return 17;
            }
            if (SampleFiles.matchesFolderType(docName, 5)) {
                return 5;
            }
        } else if (AudioDeviceState.isTier1()) {
            if (SampleFiles.matchesFolderType(docName, 17)) {
                return 17;
            }
            if (SampleFiles.matchesFolderType(docName, 5)) {
                return 5;
            }
        }
        return -999;
    }

    /**
     * A null MIME type returns -999 before any tier check. Otherwise the order and results match
     * parseDepthCode, only matched against the MIME type.
     */
    public int parseDepthCodeSafe(String mimeType) {
        if (mimeType == null) return -999;
        if (AudioDeviceState.isTier0()) {
            if (SampleFiles.isMimeTypeOf(mimeType, 17)) {
                return 17;
            }
            if (SampleFiles.isMimeTypeOf(mimeType, 5)) {
                return 5;
            }
        } else if (AudioDeviceState.isTier2()) {
            if (SampleFiles.isMimeTypeOf(mimeType, 17)) {
                return 17;
            }
            if (SampleFiles.isMimeTypeOf(mimeType, 5)) {
                return 5;
            }
        } else if (AudioDeviceState.isTier1()) {
            if (SampleFiles.isMimeTypeOf(mimeType, 17)) {
                return 17;
            }
            if (SampleFiles.isMimeTypeOf(mimeType, 5)) {
                return 5;
            }
        }
        return -999;
    }
}
