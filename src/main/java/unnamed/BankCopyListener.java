/*
 * Handles OK in the bank selection dialog. It takes the banks gathered by PatternCopyDialog and
 * turns them into pattern indices and a comma-separated list of bank descriptions. It then opens a
 * progress dialog sized to the index count and starts a BankCopyRunnable on a priority-3 thread.
 * An empty selection only shows a toast.
 */
package unnamed;

import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Handler;
import android.widget.Toast;

import java.util.ArrayList;

public class BankCopyListener implements DialogInterface.OnClickListener {

    public final PatternCopyDialog owner;
    public final Resources resources;
    /**
     * Holds the source pattern index; CopyOptionsListener passes its source through
     * createBankSelectDialog's mode parameter.
     */
    public final int mode;
    public final CompositeToggleState state;
    public final int[] selection;
    public final String title;


    public BankCopyListener(PatternCopyDialog patternCopyDialog, Resources res, int m, CompositeToggleState compositeToggleState, int[] sel, String s) {
        this.owner = patternCopyDialog;
        this.resources = res;
        this.mode = m;
        this.state = compositeToggleState;
        this.selection = sel;
        this.title = s;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        this.owner.notifyListener();
        final ArrayList selected = this.owner.selectedBanks;
        this.owner.selectedBanks = null;
        // Banks arrive in ascending order because the dialog rebuilds the list from the check
        // states on every tap.
        if (selected.isEmpty()) {
            Toast.makeText(this.owner.activity, this.resources.getString(StringIds.noBanksSelected), Toast.LENGTH_SHORT).show();
        } else {
            // Expand every selected bank into its 16 pattern indices.
            final int count = selected.size() * 16;
            final int[] selectionIndices = new int[count];
            int selIndex = 0;
            for (int selPosIndex = 0; selPosIndex < selected.size(); selPosIndex++) {
                final int idBase = (Integer) selected.get(selPosIndex);
                for (int posIndex = 0; posIndex < 16; posIndex++) {
                    // Bank 2 gives indices 32 to 47; banks 0 and 3 give 0 to 15 then 48 to 63, for
                    // a count of 32.
                    selectionIndices[selIndex++] = idBase * 16 + posIndex;
                }
            }

            final StringBuffer sb = new StringBuffer();
            for (int selBankIndex = 0; selBankIndex < selected.size(); selBankIndex++) {
                if (selBankIndex > 0) {
                    sb.append(',');
                }
                sb.append(ViewHelper.getDescription((Integer) selected.get(selBankIndex)));
            }

            // The total equals the number of indices, and BankCopyCallback adds one per pasted
            // item.
            this.owner.controller.showProgressDialog(count);
            final Handler handler = new PatternCopyDialog.MessageHandler(this.owner);
            ThreadUtils.startThreadWithPriority(3, new BankCopyRunnable(this, selectionIndices, sb, handler));
        }
    }
}
