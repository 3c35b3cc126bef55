/*
 * Every setter stores its flag and then reapplies the background. Both flags start false, so the
 * first call shows redOff or the matching image. The four images must be set before that call, or
 * the view gets a null background.
 */
package unnamed;

import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * One step LED: red for an ordinary step, yellow for the first step of a beat, lit while the
 * step plays. The screen sets the four images when it builds the LED (DialogScreenController
 * createLedState).
 */
public class Channel {
    public final View view;
    public Drawable yellowOn;
    public Drawable yellowOff;
    public Drawable redOn;
    public Drawable redOff;
    public boolean beatMarker;
    public boolean playing;

    public Channel(View view) {
        this.view = view;
    }

    public void setBeatMarker(boolean beatMarker) {
        this.beatMarker = beatMarker;
        update();
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
        update();
    }

    public void markPlaying() {
        setPlaying(true);
    }

    public void unmarkPlaying() {
        setPlaying(false);
    }

    /**
     * Example: beatMarker true and playing false shows yellowOff; both false shows redOff.
     */
    private void update() {
        if (beatMarker) {
            view.setBackground(playing ? yellowOn : yellowOff);
        } else {
            view.setBackground(playing ? redOn : redOff);
        }
    }
}
