/*
 * Handles OK in the pattern selection dialog. It takes the checked pattern indices and builds a
 * comma-separated list of their tooltips. It then opens a progress dialog with one step per
 * pattern and starts a PatternCopyRunnable on a priority-3 thread. With nothing checked it only
 * shows a toast.
 */
package unnamed;

import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Handler;
import android.widget.Toast;

import java.util.ArrayList;

public class PatternCopyListener implements DialogInterface.OnClickListener {

    public final PatternCopyDialog owner;
    public final Resources resources;
    /**
     * Source pattern index, as passed through createPatternSelectDialog's mode parameter.
     */
    public final int mode;
    public final CompositeToggleState state;
    public final int[] selection;
    public final String title;


    public PatternCopyListener(PatternCopyDialog patternCopyDialog, Resources res, int m, CompositeToggleState compositeToggleState, int[] sel, String s) {
        this.owner = patternCopyDialog;
        this.resources = res;
        this.mode = m;
        this.state = compositeToggleState;
        this.selection = sel;
        this.title = s;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.owner.notifyListener();
        final ArrayList selected = this.owner.selectedPatterns;
        this.owner.selectedPatterns = null;
        if (selected.isEmpty()) {
            Toast.makeText(this.owner.activity, this.resources.getString(StringIds.noPatternsSelected), Toast.LENGTH_SHORT).show();
        } else {
            final int count = selected.size();
            final int[] selectionIndices = new int[count];
            for (int selIndex = 0; selIndex < selected.size(); selIndex++) {
                selectionIndices[selIndex] = (Integer) selected.get(selIndex);
            }

            final StringBuffer sb = new StringBuffer();
            for (int i = 0; i < count; i++) {
                if (i > 0) {
                    sb.append(',');
                }
                // For indices 0 and 5 the text is getTooltip(0), a comma, then getTooltip(5).
                sb.append(ViewHelper.getTooltip(selectionIndices[i]));
            }

            // One progress step per target; PatternCopyCallback adds one as each target is pasted.
            this.owner.controller.showProgressDialog(selected.size());
            final Handler handler = new PatternCopyDialog.MessageHandler(this.owner);
            ThreadUtils.startThreadWithPriority(3, new PatternCopyRunnable(this, selectionIndices, sb, handler));
        }
    }
}
