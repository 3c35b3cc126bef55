package unnamed;

import android.content.DialogInterface;

public class ParamResetConfirmListener implements DialogInterface.OnClickListener {

    public final EffectLongClickListener outer;

    public ParamResetConfirmListener(EffectLongClickListener outer) {
        this.outer = outer;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        // Runs only after confirmation and passes true as the last selectEffect argument.
        outer.editor.selectEffect(outer.trackIndex, outer.kind, outer.holder, true);
    }
}
