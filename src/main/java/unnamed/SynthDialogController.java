package unnamed;

import android.content.Intent;
import android.view.ViewGroup;

import com.jalvilix.gstompercommon.GstBaseActivity;

/**
 * Base of the synth pages. Holds the song controller and the page's sample editor, which sees
 * results, flags and close requests before the page does.
 */
public abstract class SynthDialogController extends BaseScreen {
    public GstBaseActivity activity;
    /**
     * MidiHost.instance, which must be a ParameterPanel when a page is built.
     */
    public ParameterPanel controller;
    public SynthEngine engine;
    /**
     * The page's editor delegate; set by the concrete page in setContainer, may be null.
     */
    public SampleEditorBase sampleEditor;
    /**
     * Progress display handed to the page's editor for its loads and saves.
     */
    public ProgressDialogHelper progress;

    public SynthDialogController(GstBaseActivity activity, int layoutId) {
        super(activity, layoutId);
        this.activity = activity;
        this.controller = (ParameterPanel) MidiHost.instance;
        this.touchHelper = new Events();
        this.progress = newProgressHelper(activity);
    }

    /**
     * Same drawables as DialogScreenController.createProgressOverlay; a progress still running
     * from another page is shown again at once.
     */
    public static ProgressDialogHelper newProgressHelper(GstBaseActivity activity) {
        ProgressDialogHelper helper = new ProgressDialogHelper(activity, ProgressDrawables.createHorizontalProgress(
            DrawableFactory.getDrawable("rprogress_h_bg.9.png"),
            DrawableFactory.getDrawable("rprogress_h_prim.9.png"),
            DrawableFactory.getDrawable("rprogress_h_sec.9.png")));
        helper.startProgressThread();
        return helper;
    }

    /**
     * Builds the page once it has its container; pages that build in setContainer leave this
     * empty.
     */
    public void setupViews(ViewGroup group) {
    }

    @Override
    public void setContainer(ViewGroup group) {
        super.setContainer(group);
        setupViews(group);
    }

    /**
     * The page is no longer shown; its timers and meters stop.
     */
    public void onHide() {
    }

    /**
     * New channel levels for the page's meters; pages with meters override it.
     */
    public void onDataChanged(Channel[] levels, GridHandler handler) {
    }

    @Override
    public boolean isAvailable() {
        return super.isAvailable() || (this.sampleEditor != null && this.sampleEditor.isAvailable());
    }

    @Override
    public void onClose() {
        super.onClose();
        if (this.sampleEditor != null && this.sampleEditor.isAvailable()) {
            this.sampleEditor.onClose();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (this.sampleEditor != null) {
            this.sampleEditor.onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onFlagChanged(int flag, boolean value) {
        if (this.sampleEditor != null) {
            this.sampleEditor.onFlagChanged(flag, value);
        }
    }

    /**
     * Hides the page, releases its editor and then the tracked views and fields.
     */
    @Override
    public void release() {
        onHide();
        if (this.sampleEditor != null) {
            this.sampleEditor.release();
            this.sampleEditor = null;
        }
        clearTrackedViews();
        super.release();
    }
}
