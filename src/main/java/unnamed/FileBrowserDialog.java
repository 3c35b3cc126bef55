/*
 * Builds and runs a modal file picker over the app's storage folders for opening, preloading,
 * saving, deleting or sharing; the mode passed to the constructor picks which. A caller creates
 * the object and chains setters, where configure sets the folder type, label, extension and start
 * path. The caller then calls show, which inflates the layout, wires the recent-folder spinner,
 * the list clicks and the dialog buttons, and ends by calling updateButtons and refresh. refresh
 * rebuilds the FileList through buildFileList, which lists a plain directory or, when currentPath
 * equals the special folder name of the type, one of the factory listing methods. Recent folders
 * live in static per-type lists shared by all instances, each headed by a "<recent folders>" entry
 * and saved to preferences as index-prefixed string sets.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.jalvilix.gstompercommon.BaseActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.Set;

public final class FileBrowserDialog {

    // handlers for cancel
    public static final DialogInterface.OnClickListener CANCEL_ON_CLICK = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int id) {
            dialog.cancel();
        }
    };

    /**
     * Acts only on the release of the Back key, so one tap cancels once; returning false for every
     * other key leaves those keys to the default dialog handling.
     */
    public static final DialogInterface.OnKeyListener CANCEL_ON_BACK_KEY = new DialogInterface.OnKeyListener() {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                dialog.cancel();
                return true;
            }
            return false;
        }
    };

    /**
     * Process-wide flag read from preferences by loadPreferences and flipped by toggleAutoPreview;
     * show uses it to choose which masked background the preview button starts with.
     */
    public static boolean autoPreview;

    /**
     * Read only in the constructor to choose the compact item layouts, so loadPreferences must run
     * before a dialog is constructed for a changed value to take effect.
     */
    public static boolean smallItemSize;

    /**
     * Only read by buildFileList, where together with pathValid it lets the ".." entry appear even
     * while the start folder itself is shown.
     */
    public boolean confirmOverwrite;
    public OverwriteCheck overwriteCheck;
    public BaseActivity activity;
    public String title;
    public String titleSuffix;
    /**
     * Start folder set by configure; buildFileList offers ".." when currentPath is longer than
     * this, so without confirmOverwrite browsing never climbs above it.
     */
    public String initialPath;
    /**
     * Folder being listed, either a real path or a special folder label from getSpecialFolderName;
     * list clicks, the spinner and the new-folder button change it and then call refresh.
     */
    public String currentPath;
    /**
     * Simple name of the folder just left through "..", used once by refresh to scroll back to
     * that folder in the parent listing and then cleared.
     */
    public String previousPath;
    public int layoutRes;
    public int itemLayoutRes;
    /**
     * True when configure found the start folder to be a file system path; false for the
     * special-label types, which skips the slash and storage-root checks on "..".
     */
    public boolean pathValid;
    /**
     * Suffix appended to the typed name when saving; configure leaves it unset for the folder
     * types whose listings keep full file names.
     */
    public String extension;
    public Drawable fileIcon;
    public Drawable fileLoadedIcon;
    public Drawable filePackedIcon;
    public Drawable filePackedLoadedIcon;
    public Drawable folderIcon;
    public OverwriteMessageGenerator overwriteMessageGenerator;
    /**
     * Chooses the listing method, the recent-folder list, the preference key and several special
     * cases throughout; set only through configure.
     */
    public int folderType;
    // 1 = preload, 2 = save, 3 = delete, 4 = share
    public int mode;
    public boolean showSpinner = true;
    public boolean storageError = false;
    public String folderLabel;
    /**
     * Index 0 holds the "<recent folders>" header once anything is restored or added, followed by
     * paths newest first; addRecentFolder trims each list to ten paths.
     */
    public static final SparseArray<LinkedList<String>> recentFoldersByType = new SparseArray<>();
    public static final SparseArray<String> recentFolderKeys;
    /**
     * Starts true for every type and is cleared only by addRecentFolder, so show jumps to the last
     * recent folder only after a folder was recorded in this process.
     */
    public static final SparseBooleanArray recentFolderStale;

    static {
        int[] types = SampleFiles.FOLDER_TYPES;
        int n = types.length;
        recentFolderKeys = new SparseArray<>(n);
        recentFolderStale = new SparseBooleanArray(n);
        for (int type : types) {
            recentFolderStale.put(type, true);
            recentFolderKeys.put(type, "recentFolders:" + String.valueOf(type));
            recentFoldersByType.put(type, new LinkedList<String>());
        }
    }

    /**
     * Told the new autoPreview value after a long click on the preview button has toggled and
     * saved it.
     */
    public interface PreviewToggleCallback {
        void onPreviewToggled(boolean newValue);
    }

    public PreviewToggleCallback previewToggleCallback;
    public DialogInterface.OnCancelListener cancelListener;
    /**
     * Receives the chosen path from OK in modes 0, 1 and 2 and from selectNeighbourFile; it is
     * called there without a null check, so it must be set before either runs.
     */
    public FileSelectedCallback singleFileCallback;
    /**
     * Called on every file tap in mode 1, before OK is pressed, with the tapped path.
     */
    public FileSelectedCallback preloadCallback;
    public String fileName;
    public View.OnClickListener neutralButtonListener;
    public View.OnClickListener extraButtonListener;
    public String extraButtonText;
    public String defaultFileName;
    public String fileNameInfo;
    /**
     * Paths picked in the list, recreated by show and cleared on each click; outside save mode its
     * size decides whether OK is enabled.
     */
    public ArrayList selectedPaths;
    public TextView messageView;
    public AlertDialog dialog = null;
    public ListView fileListView = null;
    public Spinner folderSpinner = null;
    public EditText nameEditText = null;
    public FileList fileList = null;
    /**
     * Starts true so the first onItemSelected, which comes from the spinner's initial selection,
     * is ignored; nothing sets it back to true, so a second show on the same object does not skip
     * again.
     */
    public boolean skipSpinnerEvent = true;

    public interface FileSelectedCallback {
        void onFileSelected(String path);
    }

    /**
     * Loads the five list icons and picks the dialog and item layouts from the mode; a mode
     * outside 0 to 4 leaves both layout ids at zero.
     */
    public FileBrowserDialog(BaseActivity act, int requestedMode) {
        activity = act;
        fileIcon = ButtonDrawables.loadIcon("ricon_file.png", true);
        fileLoadedIcon = ButtonDrawables.loadIcon("ricon_file_loaded.png", true);
        filePackedIcon = ButtonDrawables.loadIcon("ricon_file_packed.png", true);
        filePackedLoadedIcon = ButtonDrawables.loadIcon("ricon_file_packed_loaded.png", true);
        folderIcon = ButtonDrawables.loadIcon("ricon_folder.png", true);
        this.mode = requestedMode;
        switch (requestedMode) {
            case 0: 
            case 1: {
                this.layoutRes = ResourceIds13.fileBrowserOpen;
                this.itemLayoutRes = smallItemSize ? ResourceIds13.fileItemSmall : ResourceIds13.fileItem;
                break;
            }
            case 2: {
                this.layoutRes = ResourceIds13.fileBrowserSave;
                this.itemLayoutRes = smallItemSize ? ResourceIds13.fileItemSmall : ResourceIds13.fileItem;
                break;
            }
            case 3: 
            case 4: {
                this.layoutRes = ResourceIds13.fileBrowserMultiSelect;
                this.itemLayoutRes = smallItemSize ? ResourceIds13.fileItemMultiChoiceSmall : ResourceIds13.fileItemMultiChoice;
                break;
            }
        }
    }

    public static DialogInterface.OnClickListener getCancelListener() {
        return CANCEL_ON_CLICK;
    }

    public static String getSpecialFolderName(int type) {
        switch (type) {
            case 11: {
                return "(Factory\u00a0Presets)";
            }
            case 12: {
                return "(Factory\u00a0Sound Sets)";
            }
            case 13: {
                return "(Init\u00a0Presets)";
            }
            case 4: {
                return "(Factory\u00a0Samples)";
            }
            case 22: {
                return "(Currently\u00a0used\u00a0Samples)";
            }
        }
        return ":dummyroot:";
    }

    /**
     * Replaces every type's in-memory list with the stored one; a missing key yields an empty set,
     * which leaves the list holding only its header entry.
     */
    public static void loadRecentFolders(Context ctx) {
        PrefsFactory.SharedPrefs prefs = PrefsFactory.forContext(ctx);
        for (int type : SampleFiles.FOLDER_TYPES) {
            restoreRecentFolders(prefs.getStringSet(recentFolderKeys.get(type), new LinkedHashSet<String>()), type);
        }
    }

    /**
     * The current static values serve as defaults, so a missing preference keeps whatever was set
     * before this call.
     */
    public static void loadPreferences(Context ctx) {
        PrefsFactory.SharedPrefs prefs = PrefsFactory.forContext(ctx);
        autoPreview = prefs.getBoolean("fileBrowserAutoPreview", autoPreview);
        smallItemSize = prefs.getBoolean("fileBrowserSmallItemSize", smallItemSize);
    }

    /**
     * Strings that SampleFiles does not treat as file system paths, such as the special labels,
     * pass without touching storage; real paths pass only if they exist at the time of the call.
     */
    public static boolean isSelectable(String path) {
        return !SampleFiles.isFileSystemPath(path) || new File(path).exists();
    }

    public FileBrowserDialog setNeutralListener(View.OnClickListener listener) {
        return this.setNeutralListenerWithCallback(listener, null);
    }

    public FileBrowserDialog setNeutralListenerWithCallback(View.OnClickListener listener, PreviewToggleCallback callback) {
        this.neutralButtonListener = listener;
        this.previewToggleCallback = callback;
        return this;
    }

    /**
     * Reports the error and returns null when the mode is not 1, so a chained setter call on the
     * result gets null; mode is fixed once by the constructor.
     */
    public FileBrowserDialog setPreloadCallback(FileSelectedCallback callback) {
        if (this.mode != 1) {
            ErrorUtil.fail("ERROR: Single File Preloaded callback is only allowed for mode preload");
            return null;
        }
        this.preloadCallback = callback;
        return this;
    }

    /**
     * Allowed in modes 0, 1 and 2; for delete and share it reports the error and returns null
     * instead of this.
     */
    public FileBrowserDialog setSingleFileCallback(FileSelectedCallback callback) {
        if (this.mode == 3 || this.mode == 4) {
            ErrorUtil.fail("ERROR: Single File callback is not allowed for mode delete or share");
            return null;
        }
        this.singleFileCallback = callback;
        return this;
    }

    public FileBrowserDialog setExtraButton(String text, View.OnClickListener listener) {
        this.extraButtonText = text;
        this.extraButtonListener = listener;
        return this;
    }

    public FileBrowserDialog setDefaultFileName(String name) {
        this.defaultFileName = name;
        return this;
    }

    /**
     * Builds the whole dialog in one pass; if configure hit a ConfigException only the storage
     * error report is shown and nothing else is built.
     */
    public void show() {
        if (this.storageError) {
            this.showStorageError();
            return;
        }
        // Clears the back-navigation name and the selection left from any earlier show on this
        // object.
        this.previousPath = null;
        this.selectedPaths = new ArrayList();
        final Resources res = this.activity.getResources();
        final LayoutInflater inflater = LayoutInflater.from(this.activity);
        View layout = inflater.inflate(this.layoutRes, null);
        final Spinner spinner = (Spinner) layout.findViewById(ResourceIds11.folderSpinner);
        this.folderSpinner = spinner;

        if (this.showSpinner) {
            // Spinner items copy the static recent list at this moment, header included, so
            // spinner positions match the list indices refresh uses when it syncs the selection.
            LinkedList<String> recentFolders = recentFoldersByType.get(this.folderType);
            final ArrayList<DisplayItem> items = new ArrayList<>();
            for (String path : recentFolders) {
                items.add(new DisplayItem(path, 61));
            }
            ArrayAdapter adapter = new ArrayAdapter(this.activity, android.R.layout.simple_spinner_item, items);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinner.setAdapter(adapter);
            spinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                    // the first call comes from the initial selection, not from the user
                    if (skipSpinnerEvent) {
                        skipSpinnerEvent = false;
                        return;
                    }
                    // Position 0 is the "<recent folders>" header and picking it does nothing;
                    // picking the folder already shown does nothing either.
                    String folderPath = items.get(pos).text;
                    boolean folderOK = true;
                    if (folderPath.equals("<recent folders>")) {
                        folderOK = false;
                    }
                    if (folderOK && currentPath.equals(folderPath)) {
                        folderOK = false;
                    }
                    if (folderOK) {
                        // Type 12's special label is accepted though it is not a file path; any
                        // other folder must pass isSelectable, otherwise an alert names it and
                        // currentPath stays as it was.
                        if (folderPath.equals(FileBrowserDialog.getSpecialFolderName(folderType)) && folderType == 12 || FileBrowserDialog.isSelectable(folderPath)) {
                            previousPath = null;
                            currentPath = folderPath;
                        } else {
                            new DialogBuilder(activity).setTitle(res.getString(ResourceIds.folderNotFoundTitle)).setMessage(res.getString(ResourceIds.folderNotFoundMessage, folderPath)).setPositiveButton(res.getString(ResourceIds.ok), new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                }
                            }).show();
                        }
                        // Runs in both branches; refresh moves the spinner back to currentPath's
                        // position, and if that fires this listener again, the header and
                        // same-path checks stop it from looping.
                        FileBrowserDialog.this.refresh();
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
            // Entry 1 is used because entry 0 is the header; the jump is skipped when a file name
            // was given through configure, so its parent folder chosen there wins.
            String lastRecentFolder = this.getLastRecentFolder();
            if (lastRecentFolder != null && !recentFolderStale.get(this.folderType) && this.fileName == null) {
                this.currentPath = lastRecentFolder;
            }
        } else {
            spinner.setVisibility(View.GONE);
        }
        final ListView list = (ListView) layout.findViewById(ResourceIds11.fileList);
        this.fileListView = list;
        // Fast scroll stays visible for long listings, and a cache colour hint of 0 keeps the list
        // transparent while scrolling.
        list.setItemsCanFocus(false);
        list.setFastScrollEnabled(true);
        list.setCacheColorHint(0);
        list.setScrollbarFadingEnabled(false);
        list.setFastScrollAlwaysVisible(true);
        if (this.mode == 2) {
            this.nameEditText = (EditText) layout.findViewById(ResourceIds11.fileNameInput);
            float p = BaseScreen.scaleToDesign(6.0f);
            BaseScreen.setMarginsScaled(this.nameEditText, p, p, p, p);
            this.nameEditText.setText(this.fileName);
            this.nameEditText.addTextChangedListener(new TextWatcher() {

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    FileBrowserDialog.this.updateButtons();
                }
            });
            if (this.fileNameInfo != null) {
                TextView infoText = (TextView) layout.findViewById(ResourceIds11.fileNameInfo);
                float infoMargin = BaseScreen.scaleToDesign(8.0f);
                BaseScreen.setMarginsScaled(infoText, infoMargin, 0.0f, infoMargin, p);
                infoText.setText(this.fileNameInfo);
                infoText.setVisibility(View.VISIBLE);
            }
        }
        list.setOnItemClickListener(new ListView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The selection is rebuilt on every click, so modes 0 and 1 hold at most one path
                // and save mode holds none.
                FileBrowserDialog.this.selectedPaths.clear();
                FileList files = fileList;
                if (files.folders[position]) {
                    // Tapping ".." records the name of the folder being left so refresh can scroll
                    // to it in the parent listing.
                    if ("..".equals(files.names[position])) {
                        previousPath = SampleFiles.getSimpleName(currentPath);
                    }
                    currentPath = fileList.paths[position];
                    FileBrowserDialog.this.refresh();
                } else {
                    switch (mode) {
                        case 0: {
                            selectedPaths.add(files.paths[position]);
                            break;
                        }
                        case 1: {
                            selectedPaths.add(files.paths[position]);
                            // preloadCallback fires at once on each tap; OK later passes the same
                            // first path to singleFileCallback.
                            if (selectedPaths.size() > 0) {
                                preloadCallback.onFileSelected((String) selectedPaths.get(0));
                                break;
                            }
                            break;
                        }
                        case 3: 
                        case 4: {
                            // The ListView's checked-position state is read over the whole list,
                            // so every checked row is collected, not only the one just tapped.
                            SparseBooleanArray checked = list.getCheckedItemPositions();
                            for (int j = 0; j < fileList.names.length; ++j) {
                                if (!checked.get(j)) continue;
                                selectedPaths.add(fileList.paths[j]);
                            }
                            break;
                        }
                        case 2: {
                            // In save mode tapping an existing file copies its shown name into the
                            // name field so the user can overwrite it.
                            String simpleName = files.names[position];
                            int folderType = FileBrowserDialog.this.folderType;
                            // strip a trailing "_VTnn" / "_Tnn" suffix from the suggested name
                            if ((folderType == 8 || folderType == 9 || folderType == 14) && simpleName.length() > 2) {
                                // Examples: "Kick_VT07" has head "Kick_VT" and tail 7 within 0 to
                                // 12, so five characters go and "Kick" remains; "Snare_T24"
                                // becomes "Snare"; "Pad_T30" stays whole since 30 exceeds 24; a
                                // non-numeric tail throws and the name is kept.
                                String head = simpleName.substring(0, simpleName.length() - 2);
                                String tail = simpleName.substring(simpleName.length() - 2);
                                try {
                                    if (head.endsWith("_VT")) {
                                        int number = Integer.parseInt(tail);
                                        if (number >= 0 && number <= 12) {
                                            simpleName = simpleName.substring(0, simpleName.length() - 5);
                                        }
                                    } else if (head.endsWith("_T")) {
                                        int number = Integer.parseInt(tail);
                                        if (number >= 0 && number <= 24) {
                                            simpleName = simpleName.substring(0, simpleName.length() - 4);
                                        }
                                    }
                                } catch (NumberFormatException ignored) {
                                }
                            }
                            nameEditText.setText(simpleName);
                        }
                    }
                }
                // Runs after every click so OK tracks the new selection or the filled name.
                FileBrowserDialog.this.updateButtons();
            }
        });
        // A title set by the caller is kept; otherwise the mode's format string is filled with
        // folderLabel and defaultFileName, the latter becoming an empty string when unset.
        if (this.title == null) {
            if (this.defaultFileName == null) {
                this.defaultFileName = "";
            }
            switch (this.mode) {
                case 0: 
                case 1: {
                    this.title = res.getString(ResourceIds.openTitle, this.folderLabel, this.defaultFileName);
                    String replaceHelp = res.getString(ResourceIds.openTitle, this.folderLabel, "");
                    break;
                }
                case 2: {
                    this.title = res.getString(ResourceIds.saveTitle, this.folderLabel, this.defaultFileName);
                    String replaceHelp = res.getString(ResourceIds.saveTitle, this.folderLabel, "");
                    break;
                }
                case 3: {
                    this.title = res.getString(ResourceIds.deleteTitle, this.folderLabel, this.defaultFileName);
                    String replaceHelp = res.getString(ResourceIds.deleteTitle, this.folderLabel, "");
                    break;
                }
                case 4: {
                    this.title = res.getString(ResourceIds.shareTitle, this.folderLabel, this.defaultFileName);
                    String replaceHelp = res.getString(ResourceIds.shareTitle, this.folderLabel, "");
                    break;
                }
            }
            if (this.titleSuffix != null) {
                this.title += " " + this.titleSuffix;
            }
        }
        View titleView = inflater.inflate(ResourceIds13.fileBrowserTitle, null);
        this.messageView = (TextView) titleView.findViewById(ResourceIds11.titleText);
        // The trailing newline reserves the second line that refresh later fills with the current
        // path.
        this.messageView.setText(this.title + "\n");
        // The extra button in the title view stays hidden unless a listener was given through
        // setExtraButton.
        if (this.extraButtonListener != null) {
            Button extraButton = (Button) titleView.findViewById(ResourceIds11.titleButton);
            extraButton.setText(this.extraButtonText);
            extraButton.setOnClickListener(this.extraButtonListener);
            extraButton.setVisibility(View.VISIBLE);
        }
        AlertDialog.Builder builder = new DialogBuilder(this.activity).setCustomTitle(titleView).setView(layout).setPositiveButton(res.getString(ResourceIds.ok), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int id) {
                switch (mode) {
                    case 0: 
                    case 1: {
                        // Hands over the first selected path, then records currentPath as a recent
                        // folder except for type 22, whose entries come from listInstalledItems
                        // rather than a folder.
                        if (selectedPaths.size() <= 0) break;
                        singleFileCallback.onFileSelected((String) selectedPaths.get(0));
                        if (folderType == 22) break;
                        FileBrowserDialog.this.addRecentFolders(currentPath);
                        break;
                    }
                    case 2: {
                        String fileName = null;
                        if (nameEditText.getText() != null) {
                            fileName = nameEditText.getText().toString();
                        }
                        // updateButtons keeps OK disabled while the name is empty, so this check
                        // repeats that rule here.
                        if (fileName == null || fileName.length() <= 0) break;
                        // The target is currentPath joined with the typed name plus extension, so
                        // typing "Bass" saves under currentPath as "Bass" followed by the folder
                        // type's suffix.
                        String path = SampleFiles.joinPath(currentPath, fileName + extension);
                        // A custom OverwriteCheck decides whether to ask first, and a true result
                        // means ask; without one, an existing sample at the path triggers the
                        // question.
                        boolean needsConfirm = overwriteCheck != null ? overwriteCheck.allowOverwrite(path) : SampleFiles.sampleExists(path);
                        if (needsConfirm) {
                            // A custom generator gets the name without extension; otherwise the
                            // default message names the file and the folder label.
                            String text = overwriteMessageGenerator != null ? overwriteMessageGenerator.generateMessage(SampleFiles.getNameWithoutExtension(path)) : res.getString(ResourceIds.overwriteMessage, SampleFiles.getNameWithoutExtension(path), folderLabel);
                            (new DialogBuilder(activity)).setTitle(res.getString(ResourceIds.overwriteTitle)).setIcon(ResourceIds5.appNameRes).setMessage(text).setPositiveButton(res.getString(ResourceIds.ok), new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface d, int i) {
                                    singleFileCallback.onFileSelected(path);
                                }
                            }).setNegativeButton(res.getString(ResourceIds.cancel), FileBrowserDialog.getCancelListener()).show();
                        } else {
                            FileBrowserDialog.this.singleFileCallback.onFileSelected(path);
                        }
                        // The folder is recorded straight away, even while the overwrite question
                        // is still open or if it is later cancelled.
                        FileBrowserDialog.this.addRecentFolders(FileBrowserDialog.this.currentPath);
                        break;
                    }
                    case 3: {
                        if (selectedPaths.size() <= 0) break;
                        new DialogBuilder(activity).setTitle(res.getString(ResourceIds.deleteConfirmTitle, folderLabel)).setIcon(ResourceIds5.appNameRes).setMessage(res.getString(ResourceIds.deleteConfirmMessage, folderLabel)).setPositiveButton(res.getString(ResourceIds.ok), new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                // no delete handler is present; this always fails
                                throw null;
                            }
                        }).setNegativeButton(res.getString(ResourceIds.cancel), FileBrowserDialog.getCancelListener()).show();
                        // The folder is recorded as soon as the confirmation appears, before the
                        // user answers it.
                        FileBrowserDialog.this.addRecentFolders(FileBrowserDialog.this.currentPath);
                        break;
                    }
                    case 4: {
                        if (selectedPaths.size() <= 0) break;
                        // no share handler is present; this always fails
                        throw null;
                    }
                }
            }
        }).setNegativeButton(res.getString(ResourceIds.cancel), CANCEL_ON_CLICK).setOnKeyListener(CANCEL_ON_BACK_KEY);
        // The listener only runs on cancel paths such as the Cancel button, the Back key or an
        // outside tap, not on OK.
        if (this.cancelListener != null) {
            builder.setOnCancelListener(this.cancelListener);
        }
        // The neutral button gets an empty handler here and its real listener is attached to the
        // Button after show, because a handler set through the builder would close the dialog on
        // each click.
        if (this.mode == 1 && this.neutralButtonListener != null) {
            builder.setNeutralButton(res.getString(ResourceIds.preview), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int id) {
                }
            });
            this.dialog = builder.create();
            this.dialog.show();
            // -3 is AlertDialog.BUTTON_NEUTRAL; the button only exists after show, which is why
            // the dialog is shown first.
            final Button neutralButton = this.dialog.getButton(-3);
            neutralButton.setOnClickListener(this.neutralButtonListener);
            // For these folder types the preview button background shows the autoPreview state:
            // two masked copies of its original background are built once here and swapped on each
            // long click.
            if (this.folderType == 4 || this.folderType == 5 || this.folderType == 22) {
                Drawable backgroundDrawable = neutralButton.getBackground();
                neutralButton.setBackground(null);
                // newDrawable().mutate() gives each copy its own state, so masking one copy does
                // not change the other or the original background.
                final Drawable normal = BackgroundFactory.applyMask(backgroundDrawable.getConstantState().newDrawable().mutate(), ButtonDrawables.loadMask("rbutton_lc_mask.9.png"));
                final Drawable selected = BackgroundFactory.applyMask(backgroundDrawable.getConstantState().newDrawable().mutate(), ButtonDrawables.loadMask("rbutton_lc_lcsel_mask.9.png"));
                neutralButton.setBackground(autoPreview ? selected : normal);
                neutralButton.setLongClickable(true);
                // a long click toggles auto preview
                neutralButton.setOnLongClickListener(new View.OnLongClickListener() {

                    @Override
                    public boolean onLongClick(View view) {
                        FileBrowserDialog.toggleAutoPreview(activity);
                        Drawable drawable = autoPreview ? selected : normal;
                        neutralButton.setBackground(drawable);
                        if (previewToggleCallback != null) {
                            previewToggleCallback.onPreviewToggled(autoPreview);
                        }
                        return true;
                    }
                });
            }
        } else if (this.mode == 2) {
            // Same pattern as the preview button: attaching the listener after show keeps the save
            // dialog open while the new-folder prompt runs.
            builder.setNeutralButton(res.getString(ResourceIds.newFolder), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int id) {
                }
            });
            this.dialog = builder.create();
            this.dialog.show();
            Button newFolderButton = this.dialog.getButton(-3);
            newFolderButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    View inputLayout = inflater.inflate(ResourceIds13.textInputDialog, null);
                    final EditText input = (EditText) inputLayout.findViewById(ResourceIds11.fileNameInput);
                    (new DialogBuilder(activity)).setTitle(res.getString(ResourceIds.newFolderTitle)).setView(inputLayout).setPositiveButton(res.getString(ResourceIds.ok), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            // An existing file or folder of that name only produces a message;
                            // otherwise the folder is created under currentPath, becomes
                            // currentPath and refresh lists it.
                            String fileName = input.getText().toString();
                            String path = SampleFiles.joinPath(currentPath, fileName);
                            File f = new File(path);
                            if (f.exists()) {
                                new DialogBuilder(activity).setTitle(res.getString(ResourceIds.newFolderTitle)).setMessage(res.getString(ResourceIds.folderExistsMessage, fileName)).setPositiveButton(res.getString(ResourceIds.ok), FileBrowserDialog.getCancelListener()).show();
                            } else {
                                f.mkdir();
                                currentPath = path;
                                FileBrowserDialog.this.refresh();
                            }
                        }
                    }).setNegativeButton(res.getString(ResourceIds.cancel), FileBrowserDialog.getCancelListener()).show();
                }
            });
        } else {
            this.dialog = builder.create();
            this.dialog.show();
        }
        // updateButtons needs the created dialog and refresh needs fileListView and messageView,
        // so both run only after every branch above has shown the dialog.
        this.updateButtons();
        this.refresh();
    }

    /**
     * Used when configure or buildFileList hits a ConfigException; the report carries its own
     * fixed title and message.
     */
    public void showStorageError() {
        Dialogs.showErrorReport(this.activity, "Cannot access Storage!", new RuntimeException("It was not possible to access the requested folder on your storage. This can rarely happen if some other app or process is blocking the access. Just try again.\nIf the problem continues, reboot your device."), true);
    }

    /**
     * Flips the static flag first, so callers read the new value right after, then stores it under
     * the key that loadPreferences reads.
     */
    public static void toggleAutoPreview(Context ctx) {
        autoPreview = !autoPreview;
        PrefsFactory.SharedPrefs.PrefsEditor prefs = PrefsFactory.forContext(ctx).edit();
        prefs.putBoolean("fileBrowserAutoPreview", autoPreview);
        prefs.apply();
    }

    public void addRecentFolders(String path) {
        // folder types 5 and 16 share their recent folders
        if (this.folderType == 5 || this.folderType == 16) {
            this.addRecentFolder(path, 5);
            this.addRecentFolder(path, 16);
        } else {
            // Every other type keeps its own list, so a folder saved for one type does not appear
            // in another type's spinner.
            this.addRecentFolder(path, this.folderType);
        }
    }

    /**
     * Moves path to the front of the type's list, trims it to ten paths, puts the header back in
     * front, saves it and clears the stale flag; special labels are skipped except type 12's.
     * Example: [header, A, B] with path B becomes [header, B, A].
     */
    public void addRecentFolder(String path, int folderType) {
        if (path.equals(FileBrowserDialog.getSpecialFolderName(folderType)) && folderType != 12) {
            return;
        }
        LinkedList<String> entries = FileBrowserDialog.recentFoldersByType.get(folderType);
        if (entries.size() > 0 && entries.getFirst().equals("<recent folders>")) {
            entries.removeFirst();
        }
        if (entries.contains(path)) {
            entries.remove(path);
        }
        entries.addFirst(path);
        if (entries.size() > 10) {
            // With ten paths already stored, adding an eleventh drops the oldest at the end, so
            // the list stays at ten paths plus the header.
            entries.removeLast();
        }
        entries.addFirst("<recent folders>");
        // The ordered list goes through encodeRecentFolders because the preference value is an
        // unordered string set.
        PrefsFactory.SharedPrefs.PrefsEditor prefs = PrefsFactory.forContext(this.activity).edit();
        prefs.putStringSet(FileBrowserDialog.recentFolderKeys.get(folderType), FileBrowserDialog.encodeRecentFolders(entries));
        prefs.apply();
        FileBrowserDialog.recentFolderStale.put(folderType, false);
    }

    /**
     * In save mode OK follows whether the name field has text; in the other modes it follows
     * whether selectedPaths is non-empty; -1 is AlertDialog.BUTTON_POSITIVE. In mode 1 with a
     * preview listener, the preview button is enabled together with OK.
     */
    public void updateButtons() {
        boolean enabled = false;
        if (this.mode == 2) {
            String textToSave = null;
            if (this.nameEditText.getText() != null) {
                textToSave = this.nameEditText.getText().toString();
            }
            if (textToSave != null && textToSave.length() > 0) {
                enabled = true;
            }
        } else if (this.selectedPaths.size() > 0) {
            enabled = true;
        }
        this.dialog.getButton(-1).setEnabled(enabled);
        if (this.mode == 1 && this.neutralButtonListener != null) {
            this.dialog.getButton(-3).setEnabled(enabled);
        }
    }

    /**
     * Returns the root listing for the four types that have a factory root, and null with a log
     * line for others; buildFileList only calls it for those four types.
     */
    public FileList getFolderListing(int type) {
        switch (type) {
            case 11: {
                return this.listFactoryPresets();
            }
            case 12: {
                return this.listFactorySoundSets();
            }
            case 13: {
                return this.listInitPresets();
            }
            case 4: {
                return this.listFactorySamples();
            }
        }
        Logger.log("ERROR: FolderType ", type, " is NOT a factory folder!");
        return null;
    }

    /**
     * Counts first so FileList can be sized exactly, then adds the internal folder's entries
     * followed by every sample pack's entries, all as folders. Both levels use the type 21
     * listing, whose results buildFileList also adds as folders.
     */
    public FileList listFactorySamples() {
        String samplePacksDirPath = StorageDirs.getSamplePacksDir().getAbsolutePath();
        String[] samplePackDirs = SampleFiles.listSamples(samplePacksDirPath, 21);
        String[][] samplePackFiles = new String[samplePackDirs.length][];
        int count = 0;
        for (int i = 0; i < samplePackDirs.length; ++i) {
            int n = i;
            String[] strings = SampleFiles.listSamples(SampleFiles.joinPath(samplePacksDirPath, samplePackDirs[i]), 21);
            samplePackFiles[n] = strings;
            count += strings.length;
        }
        String internalSamplesDir = SampleFiles.getFolderPath(this.folderType);
        String[] internalSamples = SampleFiles.listFiles(internalSamplesDir, 21, true);
        count += internalSamples.length;
        boolean running = AudioEngine.running;
        // the "Internal" entry is hidden unless the audio engine is running
        FileList fileList = new FileList(running ? count : --count);
        for (String internalSample : internalSamples) {
            if (!running && "Internal".equals(internalSample)) continue;
            fileList.add(internalSample, SampleFiles.joinPath(internalSamplesDir, internalSample), true);
        }
        for (int i = 0; i < samplePackDirs.length; ++i) {
            String samplePackDir = samplePackDirs[i];
            String[] samplePackSampleFiles = samplePackFiles[i];
            String samplePackSampleDir = SampleFiles.joinPath(samplePacksDirPath, samplePackDir);
            for (String samplePackSampleFile : samplePackSampleFiles) {
                fileList.add(samplePackSampleFile, SampleFiles.joinPath(samplePackSampleDir, samplePackSampleFile), true);
            }
        }
        return fileList;
    }

    /**
     * Adds the entries inside each sound set subdirectory as folders, then internal sound sets and
     * top-level factory sound sets as files shown without extension; the subdirectories themselves
     * are not listed.
     */
    public FileList listFactorySoundSets() {
        String factorySoundSetsDirPath = StorageDirs.getSpSoundSetsDir().getAbsolutePath();
        String[] factorySoundsSetsSubdirs = SampleFiles.listSamples(factorySoundSetsDirPath, 21);
        String[][] factorySoundsSetsSubdirFiles = new String[factorySoundsSetsSubdirs.length][];
        int count = 0;
        for (int i = 0; i < factorySoundsSetsSubdirs.length; ++i) {
            int n = i;
            String[] strings = SampleFiles.listSamples(SampleFiles.joinPath(factorySoundSetsDirPath, factorySoundsSetsSubdirs[i]), 21);
            factorySoundsSetsSubdirFiles[n] = strings;
            count += strings.length;
        }
        String[] factorySoundSets = SampleFiles.listSamples(factorySoundSetsDirPath, this.folderType);
        String internalSoundSetsDirPath = SampleFiles.getFolderPath(this.folderType);
        String[] internalSoundSets = SampleFiles.listFiles(internalSoundSetsDirPath, this.folderType, true);
        // The compound assignment inside the argument both totals all three counts and passes that
        // total as the capacity.
        FileList fileList = new FileList(count += factorySoundSets.length + internalSoundSets.length);
        for (int i = 0; i < factorySoundsSetsSubdirs.length; ++i) {
            String samplePackDir = factorySoundsSetsSubdirs[i];
            String[] samplePackSampleFiles = factorySoundsSetsSubdirFiles[i];
            String samplePackSampleDir = SampleFiles.joinPath(factorySoundSetsDirPath, samplePackDir);
            for (String samplePackSampleFile : samplePackSampleFiles) {
                fileList.add(samplePackSampleFile, SampleFiles.joinPath(samplePackSampleDir, samplePackSampleFile), true);
            }
        }
        for (String internalSoundSet : internalSoundSets) {
            fileList.add(SampleFiles.getNameWithoutExtension(internalSoundSet), SampleFiles.joinPath(internalSoundSetsDirPath, internalSoundSet), false);
        }
        for (String factorySoundSet : factorySoundSets) {
            fileList.add(SampleFiles.getNameWithoutExtension(factorySoundSet), SampleFiles.joinPath(factorySoundSetsDirPath, factorySoundSet), false);
        }
        return fileList;
    }

    /**
     * Lists the entries inside each factory preset subdirectory; the subdirectories themselves are
     * not listed, only their contents.
     */
    public FileList listFactoryPresets() {
        String factoryPresetsDirPath = StorageDirs.getSpSynthPresetsDir().getAbsolutePath();
        String[] factoryPresetsSubdirs = SampleFiles.listSamples(factoryPresetsDirPath, 21);
        String[][] factoryPresetsSubdirFiles = new String[factoryPresetsSubdirs.length][];
        int count = 0;
        for (int i = 0; i < factoryPresetsSubdirs.length; ++i) {
            int n = i;
            String[] strings = SampleFiles.listSamples(SampleFiles.joinPath(factoryPresetsDirPath, factoryPresetsSubdirs[i]), 21);
            factoryPresetsSubdirFiles[n] = strings;
            count += strings.length;
        }
        String internalPresetsDirPath = SampleFiles.getFolderPath(this.folderType);

        // without factory presets, list the internal presets folder directly
        if (count==0){
            // Subfolders come first as folders, then this type's files shown without extension,
            // all taken from the internal presets folder itself.
            String internalPresetsSubdirs[] = SampleFiles.listSamples(internalPresetsDirPath, 21);

            count += internalPresetsSubdirs.length;

            String internalPresets[] = SampleFiles.listSamples(internalPresetsDirPath, this.folderType);

            count += internalPresets.length;

            FileList fileList = new FileList(count);
            for (String internalPresetsSubdir: internalPresetsSubdirs){
                fileList.add(internalPresetsSubdir, SampleFiles.joinPath(internalPresetsDirPath, internalPresetsSubdir), true);
            }

            for (String internalPreset: internalPresets){
                fileList.add(SampleFiles.getNameWithoutExtension(internalPreset), SampleFiles.joinPath(internalPresetsDirPath, internalPreset), false);
            }
            return  fileList;

        }

        // The extra slot holds the internal folder, shown first as "Factory Bank", followed by the
        // entries of every factory preset subdirectory as folders.
        FileList fileList = new FileList(count+1);
        fileList.add("Factory Bank", internalPresetsDirPath, true);
        for (int i = 0; i < factoryPresetsSubdirs.length; ++i) {
            String factoryPresetSubdir = factoryPresetsSubdirs[i];
            String[] factoryPresetSubdirFiles = factoryPresetsSubdirFiles[i];
            String factoryPresetSubdirPath = SampleFiles.joinPath(factoryPresetsDirPath, factoryPresetSubdir);
            for (String factoryPresetSubdirFile : factoryPresetSubdirFiles) {
                fileList.add(factoryPresetSubdirFile, SampleFiles.joinPath(factoryPresetSubdirPath, factoryPresetSubdirFile), true);
            }
        }
        return fileList;
    }

    /**
     * Lists only this type's files in the init presets folder, shown without extension and with no
     * folder entries.
     */
    public FileList listInitPresets() {
        String initPresetsDirPath = SampleFiles.getFolderPath(this.folderType);
        String[] initPresetFiles = SampleFiles.listSamples(initPresetsDirPath, this.folderType);
        FileList fileList = new FileList(initPresetFiles.length);
        for (String initPresetFile : initPresetFiles) {
            String name = SampleFiles.getNameWithoutExtension(initPresetFile);
            String sampleInfo = SampleFiles.joinPath(initPresetsDirPath, initPresetFile);
            fileList.add(name, sampleInfo, false);
        }
        return fileList;
    }

    /**
     * Index 1 is the newest path because index 0 is the header; a list holding only the header, or
     * nothing, gives null.
     */
    public String getLastRecentFolder() {
        LinkedList<String> entries = FileBrowserDialog.recentFoldersByType.get(this.folderType);
        if (entries.size() > 1) {
            return entries.get(1);
        }
        return null;
    }

    /**
     * Lists every sample known to SamplePool by name plus its file's extension, using the sample
     * id as the entry path; each entry gets the same last addEntry flag that buildFileList sets
     * from SamplePool.isLoaded.
     */
    public FileList listInstalledItems() {
        SampleEntry[] sampleInfos = SamplePool.getSampleInfos();
        FileList fileList = new FileList(sampleInfos.length);
        for (SampleEntry sampleInfo : sampleInfos) {
            String name = sampleInfo.sampleName + SampleFiles.getExtension(sampleInfo.samplePath);
            String sampleId = sampleInfo.sampleId;
            fileList.addEntry(name, sampleId, false, SamplePool.isEmbeddedPath(sampleId), true);
        }
        return fileList;
    }

    /**
     * Picks the file before (0) or after (1) a given file in its folder and reports it through
     * singleFileCallback, working on currentPath without showing the dialog; only modes 0 and 1 do
     * anything. As a side effect currentPath and fileName change.
     */
    public void selectNeighbourFile(String omittedFilePath, int previousContinueOrNext) {
        if (this.mode != 0 && this.mode != 1) {
            return;
        }
        String searchTarget = null;
        // Without a given file the search starts in the type's folder; for type 4 it starts in the
        // first entry of the internal sample listing.
        if (omittedFilePath == null) {
            if (this.folderType == 4) {
                String builtinSamplesDirPath = SampleFiles.getFolderPath(this.folderType);
                String[] builtinSamplePaths = SampleFiles.listFiles(builtinSamplesDirPath, 21, true);
                this.currentPath = SampleFiles.joinPath(builtinSamplesDirPath, builtinSamplePaths[0]);
            } else {
                this.currentPath = SampleFiles.getFolderPath(this.folderType);
            }
        } else {
            this.currentPath = SampleFiles.getParentPath(omittedFilePath);
            if (this.folderType == 4 || this.folderType == 5 || this.folderType == 15 || this.folderType == 17 || this.folderType == 22) {
                // These types match on the full file name because their listings show names with
                // extensions; other types match the name without extension.
                this.fileName = SampleFiles.getNameWithoutExtension(omittedFilePath) + SampleFiles.getExtension(omittedFilePath);
                searchTarget = this.fileName;
            } else {
                this.fileName = SampleFiles.getNameWithoutExtension(omittedFilePath);
                searchTarget = this.fileName;
            }
        }
        // Passing true leaves out "..", so every row is a real subfolder or file.
        FileList list = this.buildFileList(true);
        int count = list.count;
        String[] names = list.names;
        boolean[] folders = list.folders;
        for (int i = 0; i < count; ++i) {
            // The loop stops at the row whose name matches the target, or at the first file when
            // no target is given.
            if (folders[i] || searchTarget != null && !names[i].equals(searchTarget)) continue;
            switch (previousContinueOrNext) {
                case 0: {
                    // Example with files a, b, c after the folders: target b gives a going back
                    // and c going forward; back from a wraps to c, forward from c wraps to a. With
                    // no target, back gives the last row if it is a file and forward gives the
                    // first file.
                    int prev = searchTarget == null ? count - 1 : i - 1;
                    if (prev >= 0 && !folders[prev]) {
                        this.singleFileCallback.onFileSelected(list.paths[prev]);
                        return;
                    }
                    // wrap around to the last other file
                    for (int j = count - 1; j >= 0; --j) {
                        if (folders[j] || names[j].equals(searchTarget)) continue;
                        this.singleFileCallback.onFileSelected(list.paths[j]);
                        return;
                    }
                    // When the target is the only file, both wrap loops find nothing and the
                    // callback is not called.
                    return;
                }
                case 1: {
                    int next = searchTarget == null ? i : i + 1;
                    if (next < count && !folders[next]) {
                        this.singleFileCallback.onFileSelected(list.paths[next]);
                        return;
                    }
                    // wrap around to the first other file
                    for (int j = 0; j < count; ++j) {
                        if (folders[j] || names[j].equals(searchTarget)) continue;
                        this.singleFileCallback.onFileSelected(list.paths[j]);
                        return;
                    }
                    return;
                }
            }
        }
        // Reached when the target is not in the listing, the folder has no files, or the direction
        // is neither 0 nor 1; the callback then receives null.
        this.singleFileCallback.onFileSelected(null);
    }

    /**
     * Sends the special roots to the factory listing methods and type 22 to listInstalledItems;
     * otherwise lists the subfolders and then the files of currentPath, with an optional ".."
     * entry first.
     */
    public FileList buildFileList(boolean omitParentDirEntry) {
        FileList fileList;
        String internalSubdirPath;
        String factorySamplesRootName = FileBrowserDialog.getSpecialFolderName(this.folderType);
        // If the preset listing holds any file, it came from the internal folder branch of
        // listFactoryPresets, so currentPath is switched to that real folder.
        if (this.folderType == 11 && this.currentPath.equals(factorySamplesRootName)) {
            fileList = this.listFactoryPresets();
            boolean[] folders = fileList.folders;
            for (boolean folder : folders) {
                if (folder) continue;
                this.currentPath = SampleFiles.getFolderPath(this.folderType);
                break;
            }
            return fileList;
        }
        if (this.folderType == 13 && this.currentPath.equals(factorySamplesRootName)) {
            return this.listInitPresets();
        }
        if (this.folderType == 12 && this.currentPath.equals(factorySamplesRootName)) {
            return this.listFactorySoundSets();
        }
        if (this.folderType == 4 && this.currentPath.equals(factorySamplesRootName)) {
            return this.listFactorySamples();
        }
        if (this.folderType == 22) {
            return this.listInstalledItems();
        }
        String[] dirs = SampleFiles.listSamples(this.currentPath, 21);
        String[] fileNames = SampleFiles.listSamples(this.currentPath, this.folderType);
        int fileCount = dirs != null ? dirs.length : 0;
        if (fileNames != null) {
            fileCount += fileNames.length;
        }
        String mediaPath = StorageDirs.getRootDir().getAbsolutePath();
        // ".." is offered when not suppressed and either a real start folder comes with
        // confirmOverwrite or currentPath is longer than the start folder.
        boolean showParent = !omitParentDirEntry && (this.pathValid && this.confirmOverwrite || this.currentPath.length() > this.initialPath.length());
        if (showParent && this.pathValid) {
            // 47 is the slash character; ".." is dropped for paths without a slash, for
            // one-character paths such as "/", and at the storage root from
            // StorageDirs.getRootDir.
            int slashIndex = this.currentPath.lastIndexOf(47);
            showParent = slashIndex >= 0 && this.currentPath.length() > 1;
            if (this.currentPath.equals(mediaPath)) {
                showParent = false;
            }
        }
        fileList = new FileList(showParent ? fileCount + 1 : fileCount);
        if (showParent) {
            switch (this.folderType) {
                case 11: 
                case 12: 
                case 13: 
                // A folder that is one of the leading folder entries of the factory root listing
                // gets ".." pointing back to the special label instead of its file system parent.
                case 4: {
                    FileList subList = this.getFolderListing(this.folderType);
                    String[] paths = subList.paths;
                    boolean[] folders = subList.folders;
                    int subListCount = subList.count;
                    boolean isChild = false;
                    // only the leading folder entries of the factory listing are checked
                    for (int i = 0; i < subListCount && folders[i]; ++i) {
                        if (paths[i].equals(this.currentPath)) {
                            fileList.add("..", factorySamplesRootName, true);
                            isChild = true;
                            break;
                        }
                    }
                    if (isChild) break;
                    // otherwise fall through to the regular parent entry
                }
                // 58 is the colon. Examples: "/a/b" gives "/a"; "/a" has its slash at 0 and keeps
                // "/"; "x:y" has no slash and is cut after its last colon to "x:"; with neither,
                // the parent becomes the empty string.
                default: {
                    String parentPath = "/";
                    int slashIndex = this.currentPath.lastIndexOf(47);
                    if (slashIndex > 0) {
                        parentPath = this.currentPath.substring(0, slashIndex);
                    } else if (slashIndex != 0) {
                        int colonIndex = this.currentPath.lastIndexOf(58);
                        parentPath = this.currentPath.substring(0, colonIndex + 1);
                    }
                    fileList.add("..", parentPath, true);
                }
            }
        }
        for (String dir : dirs) {
            internalSubdirPath = SampleFiles.joinPath(this.currentPath, dir);
            fileList.add(dir, internalSubdirPath, true);
        }
        // These types list files under their full names and mark the ones SamplePool already has
        // loaded; other types show names without extension and set the fourth addEntry flag for
        // paths ending in "e".
        if (this.folderType == 4 || this.folderType == 5 || this.folderType == 15 || this.folderType == 17 || this.folderType == 23) {
            for (String fileName : fileNames) {
                internalSubdirPath = SampleFiles.joinPath(this.currentPath, fileName);
                boolean alreadyLoaded = SamplePool.isLoaded(SampleLibrary.toRelativePath(internalSubdirPath));
                fileList.addEntry(fileName, internalSubdirPath, false, false, alreadyLoaded);
            }
        } else {
            for (String fileName : fileNames) {
                internalSubdirPath = SampleFiles.joinPath(this.currentPath, fileName);
                String displayName = SampleFiles.getNameWithoutExtension(fileName);
                fileList.addEntry(displayName, internalSubdirPath, false, internalSubdirPath.endsWith("e"), false);
            }
        }
        return fileList;
    }

    /**
     * Rebuilds the list and its adapter, scrolls back to the folder just left, rewrites the
     * title's second line and syncs the spinner; a ConfigException shows the storage report and
     * cancels the dialog instead.
     */
    public void refresh() {
        try {
            this.fileList = this.buildFileList(false);
        } catch (ConfigException e) {
            this.showStorageError();
            this.dialog.cancel();
            return;
        }
        this.fileListView.setAdapter(new FileListAdapter(this.activity, this.itemLayoutRes, ResourceIds11.itemText, this.fileList, this.fileIcon, this.fileLoadedIcon, this.filePackedIcon, this.filePackedLoadedIcon, this.folderIcon));
        if (this.previousPath != null) {
            int i;
            FileList files = this.fileList;
            String[] names = files.names;
            boolean[] folders = files.folders;
            // Only the leading folder rows are searched, since the loop ends at the first file; a
            // match at index 1 scrolls to 0, showing the top of the list.
            for (i = 0; i < names.length; ++i) {
                if (this.previousPath.equals(names[i])) {
                    int j = i;
                    if (i == 1) {
                        j = 0;
                    }
                    this.fileListView.setSelection(j);
                    break;
                }
                if (!folders[i]) break;
            }
            this.previousPath = null;
        }
        String factorySamplesRootName = FileBrowserDialog.getSpecialFolderName(this.folderType);
        boolean onEntry = this.currentPath.equals(factorySamplesRootName);
        if (onEntry) {
            this.messageView.setText(this.title + ":\n" + new DisplayItem(this.currentPath, 46).toString());
        } else {
            this.messageView.setText(this.title + ":\n" + new DisplayItem(this.currentPath, 46).toString());
        }
        // Selects the recent-list index equal to currentPath, the last one if it appears twice, or
        // the header at 0 when it is absent; these indices match the spinner items built in show.
        if (this.showSpinner) {
            LinkedList<String> entries = FileBrowserDialog.recentFoldersByType.get(this.folderType);
            int count = entries.size();
            boolean currentPathExists = false;
            for (int i = 0; i < count; ++i) {
                String entry = entries.get(i);
                if (!this.currentPath.equals(entry)) continue;
                this.folderSpinner.setSelection(i);
                currentPathExists = true;
            }
            if (!currentPathExists) {
                this.folderSpinner.setSelection(0);
            }
        }
    }

    public FileBrowserDialog setConfirmOverwrite(boolean confirmOverwrite) {
        this.confirmOverwrite = confirmOverwrite;
        return this;
    }

    /**
     * Like the other save-only setters below, this reports the error and returns null in any mode
     * other than 2.
     */
    public FileBrowserDialog setOverwriteCheck(OverwriteCheck callback) {
        if (this.mode != 2) {
            ErrorUtil.fail("ERROR: the customOverwriteCheckCallback is only allowed for mode save");
            return null;
        }
        this.overwriteCheck = callback;
        return this;
    }

    public FileBrowserDialog setOverwriteMessageGenerator(OverwriteMessageGenerator generator) {
        if (this.mode != 2) {
            ErrorUtil.fail("ERROR: the customOverwriteMsgGenCallback is only allowed for mode save");
            return null;
        }
        this.overwriteMessageGenerator = generator;
        return this;
    }

    public FileBrowserDialog setFileNameInfo(String info) {
        if (this.mode != 2) {
            ErrorUtil.fail("ERROR: the fileNameInfo is only allowed for mode save");
            return null;
        }
        this.fileNameInfo = info;
        return this;
    }

    /**
     * Both shortcuts go through configure; the flag is passed on to SampleFiles when the extension
     * and folder label are looked up.
     */
    public FileBrowserDialog setFolderType(int folderType) {
        return this.setFolderTypeWithFlag(folderType, false);
    }

    public FileBrowserDialog setFolderTypeWithName(int folderType, String fileName) {
        return this.configure(folderType, false, fileName);
    }

    public FileBrowserDialog setFolderTypeWithFlag(int folderType, boolean variant) {
        return this.configure(folderType, variant, null);
    }

    /**
     * Must run before show, which reads folderType and currentPath. Types with a special label
     * start at that label with pathValid false; others start at their storage folder, and a
     * ConfigException there sets storageError so show only reports it.
     */
    public FileBrowserDialog configure(int folderType, boolean variant, String fileName) {
        this.folderType = folderType;
        // Type 22 lists installed items rather than folders, so it gets no recent-folder spinner.
        this.showSpinner = folderType != 22;
        if (folderType != 4 && folderType != 5 && folderType != 15 && folderType != 17 && folderType != 22 && folderType != 23) {
            this.extension = SampleFiles.getFolderExtensionOpt(folderType, variant);
        }
        this.folderLabel = SampleFiles.getFolderLabelOpt(folderType, variant);
        switch (folderType) {
            case 11: 
            case 12: 
            case 13: 
            case 4: 
            case 22: {
                this.initialPath = FileBrowserDialog.getSpecialFolderName(folderType);
                this.currentPath = this.initialPath;
                this.pathValid = false;
                break;
            }
            default: {
                try {
                    this.initialPath = SampleFiles.getFolderPath(folderType);
                    this.currentPath = this.initialPath;
                    this.pathValid = SampleFiles.isFileSystemPath(this.currentPath);
                } catch (ConfigException e) {
                    this.storageError = true;
                }
            }
        }
        // A given name fills the save field without its extension; if it is a real path outside
        // the three factory directories and the start folder is a real path, browsing starts in
        // its parent folder.
        if (fileName != null) {
            this.fileName = SampleFiles.getNameWithoutExtension(fileName);
            if (this.pathValid && SampleFiles.isFileSystemPath(fileName) && !fileName.startsWith(StorageDirs.getSpSynthPresetsDir().getAbsolutePath()) && !fileName.startsWith(StorageDirs.getSpSoundSetsDir().getAbsolutePath()) && !fileName.startsWith(StorageDirs.getSamplePacksDir().getAbsolutePath())) {
                this.currentPath = SampleFiles.getParentPath(fileName);
            }
        }
        return this;
    }

    public FileBrowserDialog setCancelListener(DialogInterface.OnCancelListener listener) {
        this.cancelListener = listener;
        return this;
    }

    // stores each entry as "index:path" so the order survives the unordered set
    public static Set encodeRecentFolders(LinkedList<String> entries) {
        // Example: [header, /a, /b] encodes to {"1:/a", "2:/b"}; numbering starts at 1 because the
        // header is skipped, which restoreRecentFolders accepts since it only sorts by these
        // numbers.
        int count = entries.size();
        HashSet<String> serialized = new HashSet<String>(count);
        for (int i = 0; i < count; ++i) {
            String path = entries.get(i);
            if (path.equals("<recent folders>")) continue;
            serialized.add(String.valueOf(i) + ":" + path);
        }
        return serialized;
    }

    /**
     * Sorts the stored entries by the number before the first colon, strips that prefix, keeps
     * only those that pass isSelectable (or type 12's special label) and puts the header in front.
     * An entry with a non-numeric prefix compares as equal to every other entry.
     */
    public static void restoreRecentFolders(Set<String> entries, int folderType) {
        ArrayList sortedEntries = new ArrayList();
        sortedEntries.addAll(entries);
        Collections.sort(sortedEntries, new Comparator<String>() {

            @Override
            public int compare(String a, String b) {
                try {
                    int aIndex = Integer.parseInt(a.substring(0, a.indexOf(58)));
                    int bIndex = Integer.parseInt(b.substring(0, b.indexOf(58)));
                    if (aIndex > bIndex) {
                        return 1;
                    }
                    if (aIndex < bIndex) {
                        return -1;
                    }
                } catch (NumberFormatException ignored) {
                }
                return 0;
            }
        });
        LinkedList<String> preloadedEntries = recentFoldersByType.get(folderType);
        preloadedEntries.clear();
        int count = sortedEntries.size();
        for (int i = 0; i < count; ++i) {
            String entryWithIndex = (String) sortedEntries.get(i);
            // Only the first colon separates, so paths that contain colons survive: "3:x:y" gives
            // "x:y".
            String entry = entryWithIndex.substring(1 + entryWithIndex.indexOf(58));
            if (entry.equals(FileBrowserDialog.getSpecialFolderName(folderType)) && folderType == 12 || FileBrowserDialog.isSelectable(entry)) {
                preloadedEntries.add(entry);
            }
        }
        preloadedEntries.addFirst("<recent folders>");
    }

    /**
     * A true result makes save ask for confirmation before calling singleFileCallback; false saves
     * at once.
     */
    public static interface OverwriteCheck {
        boolean allowOverwrite(String path);
    }

    /**
     * Receives the target name without its extension and returns the full text of the overwrite
     * confirmation.
     */
    public static interface OverwriteMessageGenerator {
        String generateMessage(String name);
    }

}
