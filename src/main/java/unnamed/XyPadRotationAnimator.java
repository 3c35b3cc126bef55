/*
 * Spins an AbsXyPad's rotation on a PeriodicTimer with period argument 53: each tick adds 8 modulo
 * 360 and posts the pad's update runnable while auto-hide is on and the pad is shown. After 10
 * such-less ticks in a row it stops itself, resetting rotation to 0.
 */
package unnamed;

import com.jalvilix.android.common.xypad.AbsXyPad;

public class XyPadRotationAnimator {

    public PeriodicTimer animationThread;
    public AbsXyPad pad;
    public int idleTicks = 0;

    public XyPadRotationAnimator(AbsXyPad view) {
        pad = view;
    }

    public TickListener animationTask = new TickListener() {

        @Override
        public void onTick() {
            // From 352, adding 8 reaches 360 and rotation returns to 0, matching (rotation + 8) %
            // 360 for values 0 to 359.
            if ((pad.rotation + 8) >= 360) {
                pad.rotation -= 352;
            } else {
                pad.rotation += 8;
            }
            if (AbsXyPad.autoHideEnabled && pad.isShown()) {
                idleTicks = 0;
                pad.post(pad.updateRunnable);
            } else {
                // idleTicks resets on every posting tick, so only consecutive idle ticks count
                // toward the stop.
                if (++idleTicks >= 10) {
                    stop();
                }
            }
        }
    };

    public synchronized void start() {
        if (animationThread == null) {
            PeriodicTimer timer = new PeriodicTimer(animationTask, 53);
            timer.setPriority(1);
            animationThread = timer;
            timer.start();
        }
    }

    public synchronized void stop() {
        if (animationThread != null) {
            animationThread.requestStop();
            animationThread = null;
            pad.rotation = 0;
        }
    }
}
