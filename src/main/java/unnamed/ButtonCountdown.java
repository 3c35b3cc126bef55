/*
 * Counts down on a dialog's positive button, showing the seconds left in its label and clicking it
 * when the count reaches zero. start stores the button and count, posts the first label update,
 * and builds a RepeatingTimer whose ticks decrement the count. Label and click updates are posted
 * to the button rather than run on the tick's thread. cancel stops the timer and clears the
 * button, after which posted runnables see null and do nothing.
 */
package unnamed;

import android.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class ButtonCountdown {
   public Button button;
   public int remaining;
   public RepeatingTimer timer;

   public void start(final AlertDialog dialog, final String buttonLabel, int seconds) {
      this.remaining = seconds;
      // -1 is AlertDialog's positive button (DialogInterface.BUTTON_POSITIVE).
      this.button = dialog.getButton(-1);
      final Runnable updateText = new Runnable() {
         @Override
         public void run() {
            try {
               TextView b = button;
               if (b != null) {
                  b.setText(buttonLabel + " (" + remaining + ")");
               }
            } catch (RuntimeException renamed) {
            }
         }
      };
      // Shows the starting count at once, e.g. label "OK" with 5 seconds gives "OK (5)".
      this.button.post(updateText);
      final Runnable clickButton = new Runnable() {
         @Override
         public void run() {
            try {
               View b = button;
               if (b != null) {
                  b.performClick();
               }
            } catch (RuntimeException renamed) {
            }
         }
      };

      TickListener tick = new TickListener() {
         @Override
         public void onTick() {
            try {
               // The count drops before it is checked, so with 3 seconds the ticks show 2, then 1,
               // then click at 0.
               --remaining;
               
               if (dialog.isShowing() && button != null) {
                  int r = remaining;
                  if (r > 0) {
                     if (dialog.isShowing()) {
                    	 View b;
                         if ((b = button) != null) {
                            b.post(updateText);
                         }
                     }
                  } 
                  else if (r == 0 && dialog.isShowing()) {
                     View b;
                     if ((b = button) != null) {
                        b.post(clickButton);
                     }
                  }
                  return;
               }
               // Reached once the dialog is no longer showing or the button was cleared by cancel.
               cancel();
            } catch (RuntimeException renamed) {
            }
         }
      };
      this.timer=new RepeatingTimer(1000,1,tick,seconds);
   }

   public void cancel() {
      RepeatingTimer i;
      if ((i = this.timer) != null) {
         this.button = null;
         i.cancel();
         this.timer = null;
      }
   }
}
