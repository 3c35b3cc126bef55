/*
 * Gathers Android layout resource ids from the generated R class into named fields, so other code
 * can refer to layouts through one holder class.
 */
package unnamed;

public abstract class LayoutIds {
    /**
     * The only non-final field, so code can point it at a different layout at run time; it starts
     * at the input picker layout.
     */
    public static int layoutResId = R.layout.activity_input_picker;

    /**
     * The remaining ids are final and cannot be reassigned. Each one reads one R.layout entry, so
     * removing or renaming a layout file breaks compilation here.
     */
    public static final int editorMenuBar = R.layout.editor_menu_bar;
    public static final int sampleEditorPanel = R.layout.sample_editor_panel;
    public static final int LAY_5_SECTIONS = R.layout.lay_5_sections;
    public static final int synthInfoPanelCompact = R.layout.synth_info_panel_compact;
    public static final int synthInfoPanel = R.layout.synth_info_panel;
    public static final int synthMenuDialog = R.layout.synth_menu_dialog;
    /**
     * Compact, regular and wide main menu variants are separate layouts; this class does not
     * choose among them.
     */
    public static final int mainMenuDialogCompact = R.layout.main_menu_dialog_compact;
    public static final int mainMenuDialog = R.layout.main_menu_dialog;
    public static final int mainMenuDialogWide = R.layout.main_menu_dialog_wide;
    public static final int actionMenu = R.layout.action_menu;
    public static final int banner = R.layout.banner;
    public static final int checkListItem = R.layout.check_list_item;
    public static final int checkableListItem = R.layout.checkable_list_item;
    public static final int copyOptionsDialog = R.layout.copy_options_dialog;
    public static final int copyToBanksDialog = R.layout.copy_to_banks_dialog;
    public static final int dialogTitle = R.layout.dialog_title;
    public static final int dialogTitleWithSubtitle = R.layout.dialog_title_with_subtitle;
    public static final int exitDialog = R.layout.exit_dialog;
    public static final int listItem = R.layout.list_item;
    public static final int options_dialog = R.layout.options_dialog;
    public static final int patternPickerLayout = R.layout.pattern_picker_layout;
    public static final int editorOptionsDialog = R.layout.editor_options_dialog;
    public static final int soundSetImport = R.layout.sound_set_import;
    public static final int upsell = R.layout.upsell;
    public static final int editorValueDialog = R.layout.editor_value_dialog;
}
