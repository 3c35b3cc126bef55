package unnamed;

import android.content.DialogInterface;

public class ParamResetConfirmListener implements DialogInterface.OnClickListener {

    public final ParamLongClickListener outer;

    public ParamResetConfirmListener(ParamLongClickListener outer) {
        this.outer = outer;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        // Runs only after confirmation and passes true as the last selectEfx argument.
        outer.editor.selectEfx(outer.trackIndex, outer.kind, outer.holder, true);
    }
}
