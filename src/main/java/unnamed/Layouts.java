/*
 * Gathers layout resource ids as static constants, so dialogs, panels and list rows are inflated
 * through one place.
 */
package unnamed;

/**
 * Layout resource ids.
 */
public abstract class Layouts {

    /**
     * The values come from the generated R class and can differ between builds, so they should
     * never be persisted.
     */
    public static final int DIALOG_MESSAGE = R.layout.builder_dialog_message;
    public static final int DIALOG_TITLE = R.layout.builder_dialog_title;
    public static final int bankChoiceDialog = R.layout.bank_choice_dialog;
    public static final int effectPanel = R.layout.effect_panel;
    public static final int listItem = R.layout.list_item;
    public static final int multiChoiceItem = R.layout.multi_choice_item;
    public static final int noteSettingsDialog = R.layout.note_settings_dialog;
    public static final int optionsMenu = R.layout.options_menu;
    public static final int primaryPanel = R.layout.primary_panel;
    public static final int secondaryPanel = R.layout.secondary_panel;
}
