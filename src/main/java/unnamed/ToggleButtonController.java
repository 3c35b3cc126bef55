/*
 * Keeps the display state of a row with three buttons, two side indicators and a progress bar.
 * Each setter stores the new value in a field and posts a Runnable to the matching view. The
 * Runnable reads the fields when it runs, so several quick changes show the latest values. Two
 * DelayedTasks make the primary button blink: each tick of timerListener flips virtualOn, and
 * setActiveMode stops both timers and sets a steady value.
 */
package unnamed;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.jalvilix.android.common.seekbar.HorizontalProgressBar;
import com.jalvilix.android.common.view.CustomPaddingButton;

public class ToggleButtonController extends BaseRow {
   public View rootView;
   public CustomPaddingButton primaryButton;
   public CustomPaddingButton secondaryButton;
   public CustomPaddingButton tertiaryButton;
   public View leftIndicator;
   public View rightIndicator;
   public HorizontalProgressBar progressBar;
   public DelayedTask primaryTimer;
   public DelayedTask secondaryTimer;
   /**
    * When true, virtualOnTask draws one of the off drawables; when false, one of the on drawables.
    */
   public boolean virtualOn;
   /**
    * Selects the alternate drawable of each pair in virtualOnTask.
    */
   public boolean pressedState;
   public boolean highlighted;
   public boolean alternate;
   public boolean upperOn;
   public boolean upperState;
   /**
    * Set when a timer starts and cleared only by setActiveMode, so it stays true through every
    * blink tick.
    */
   public boolean timerPending;
   public boolean leftVisible;
   public boolean rightVisible;
   public String labelText;
   public int activeColor;
   public int inactiveColor;
   public Drawable offNormalDrawable;
   public Drawable offPressedDrawable;
   public Drawable onNormalDrawable;
   public Drawable offAltNormalDrawable;
   public Drawable offAltPressedDrawable;
   public Drawable onAltNormalDrawable;
   public Drawable secondaryOffDrawable;
   public Drawable secondaryOnDrawable;
   public Drawable tertiaryOffDrawable;
   public Drawable tertiaryOnDrawable;
   public Drawable tertiaryAltOnDrawable;
   public Drawable tertiaryAltOffDrawable;
   public Runnable highlightTask = new Runnable() {
      public void run() {
         ToggleButtonController controller = ToggleButtonController.this;
         int color = controller.highlighted ? controller.activeColor : controller.inactiveColor;
         controller.rootView.setBackgroundColor(color);
      }
   };
   public Runnable alternateTask = new Runnable() {
      public void run() {
         Drawable background;
         if (ToggleButtonController.this.alternate) {
            background = ToggleButtonController.this.secondaryOnDrawable;
         } else {
            background = ToggleButtonController.this.secondaryOffDrawable;
         }

         ToggleButtonController.this.secondaryButton.setBackground(background);
      }
   };
   public Runnable virtualOnTask = new Runnable() {
      public void run() {
         Drawable background;
         if (ToggleButtonController.this.virtualOn) {
            // virtualOn with a timer pending gives the pressed off look, with text at the bottom
            // right (gravity 85, bottom plus right). Without a timer it gives the normal off look,
            // with centred single-line text (gravity 17) and no padding.
            if (ToggleButtonController.this.timerPending) {
               if (!ToggleButtonController.this.pressedState) {
                  background = ToggleButtonController.this.offPressedDrawable;
               } else {
                  background = ToggleButtonController.this.offAltPressedDrawable;
               }

               ToggleButtonController.this.primaryButton.setGravity(85);
               ToggleButtonController.this.primaryButton.setCustomTextBoxFactor(0.265F);
               ToggleButtonController.this.primaryButton.setBottomPaddingFactor(0.155F);
               ToggleButtonController.this.primaryButton.setRightPaddingFactor(0.117F);
            } else {
               if (!ToggleButtonController.this.pressedState) {
                  background = ToggleButtonController.this.offNormalDrawable;
               } else {
                  background = ToggleButtonController.this.offAltNormalDrawable;
               }

               // Replaces the bottom-right text layout that the other two branches set.
               ToggleButtonController.this.primaryButton.setBottomPaddingFactor(-1.0F);
               ToggleButtonController.this.primaryButton.setRightPaddingFactor(-1.0F);
               ToggleButtonController.this.primaryButton.setGravity(17);
               ToggleButtonController.this.primaryButton.setPadding(0, 0, 0, 0);
               ToggleButtonController.this.primaryButton.setMaxLines(1);
               ToggleButtonController.this.primaryButton.setCustomTextBoxFactor(0.46F);
            }
         } else {
            // virtualOn false gives the on drawables, with the same bottom-right text layout as
            // the pending case.
            if (!ToggleButtonController.this.pressedState) {
               background = ToggleButtonController.this.onNormalDrawable;
            } else {
               background = ToggleButtonController.this.onAltNormalDrawable;
            }

            ToggleButtonController.this.primaryButton.setGravity(85);
            ToggleButtonController.this.primaryButton.setCustomTextBoxFactor(0.265F);
            ToggleButtonController.this.primaryButton.setBottomPaddingFactor(0.155F);
            ToggleButtonController.this.primaryButton.setRightPaddingFactor(0.117F);
         }

         ToggleButtonController.this.primaryButton.setBackground(background);
         ToggleButtonController.this.primaryButton.setVirtualOn(ToggleButtonController.this.virtualOn);
      }
   };
   public TickListener timerListener = new TickListener() {
      @Override
      public void onTick() {
         ToggleButtonController.this.toggleActive();
      }
   };
   public Runnable labelTask = new Runnable() {
      public void run() {
         ToggleButtonController.this.primaryButton.setText(ToggleButtonController.this.labelText);
      }
   };
   public Runnable indicatorTask = new Runnable() {
      public void run() {
         Drawable background;
         // upperOn picks the on or off pair and upperState picks the alternate within it; the
         // button's virtual-on flag follows upperState, not upperOn.
         if (ToggleButtonController.this.upperOn) {
            if (!ToggleButtonController.this.upperState) {
               background = ToggleButtonController.this.tertiaryOnDrawable;
            } else {
               background = ToggleButtonController.this.tertiaryAltOnDrawable;
            }
         } else if (!ToggleButtonController.this.upperState) {
            background = ToggleButtonController.this.tertiaryOffDrawable;
         } else {
            background = ToggleButtonController.this.tertiaryAltOffDrawable;
         }

         ToggleButtonController.this.tertiaryButton.setBackground(background);
         ToggleButtonController.this.tertiaryButton.setVirtualOn(ToggleButtonController.this.upperState);
      }
   };
   public Runnable leftVisibilityTask = new Runnable() {
      public void run() {
         View indicator = ToggleButtonController.this.leftIndicator;
         int visibility;
         if (ToggleButtonController.this.leftVisible) {
            // 0 is VISIBLE and 4 is INVISIBLE, so a hidden indicator keeps its space in the
            // layout.
            visibility = 0;
         } else {
            visibility = 4;
         }

         indicator.setVisibility(visibility);
      }
   };
   public Runnable rightVisibilityTask = new Runnable() {
      public void run() {
         View indicator = ToggleButtonController.this.rightIndicator;
         int visibility;
         if (ToggleButtonController.this.rightVisible) {
            visibility = 0;
         } else {
            visibility = 4;
         }

         indicator.setVisibility(visibility);
      }
   };

   public void setHighlighted(boolean highlighted) {
      this.highlighted = highlighted;
      // Posts on every call, whereas setHighlightIfChanged posts only when the value differs.
      this.rootView.post(this.highlightTask);
   }

   public void cancelSecondaryTimer() {
      if (this.secondaryTimer != null) {
         // The reference is cleared so that the next start call can build a new timer.
         this.secondaryTimer.cancel();
         this.secondaryTimer = null;
      }

   }

   public void cancelPrimaryTimer() {
      if (this.primaryTimer != null) {
         this.primaryTimer.cancel();
         this.primaryTimer = null;
      }

   }

   public void setHighlightIfChanged(boolean highlighted) {
      if (highlighted != this.highlighted) {
         this.highlighted = highlighted;
         this.rootView.post(this.highlightTask);
      }

   }

   public void startSecondaryTimer() {
      this.cancelPrimaryTimer();
      // A secondary timer that is already running is left alone, so repeated calls do not restart
      // it; the primary is cancelled first, so only one timer ticks.
      if (this.secondaryTimer == null) {
         this.timerPending = true;
         // Built with 125 where the primary uses 250; each tick calls toggleActive through
         // timerListener.
         this.secondaryTimer = new DelayedTask(125, 1, this.timerListener, true);
      }

   }

   public void setUpperOn(boolean upperOn) {
      if (this.upperOn != upperOn) {
         this.upperOn = upperOn;
         this.tertiaryButton.post(this.indicatorTask);
      }

   }

   public void setLeftVisible(boolean visible) {
      if (this.leftVisible != visible) {
         this.leftVisible = visible;
         this.leftIndicator.post(this.leftVisibilityTask);
      }

   }

   public void setRightVisible(boolean visible) {
      if (this.rightVisible != visible) {
         this.rightVisible = visible;
         this.rightIndicator.post(this.rightVisibilityTask);
      }

   }

   public void startPrimaryTimer() {
      this.cancelSecondaryTimer();
      if (this.primaryTimer == null) {
         this.timerPending = true;
         this.primaryTimer = new DelayedTask(250, 1, this.timerListener, true);
      }

   }

   public void setActiveMode(boolean active) {
      // Ends any blinking: with timerPending false, virtualOnTask draws the steady centred off
      // look when active is true, or the on look when it is false.
      this.cancelPrimaryTimer();
      this.cancelSecondaryTimer();
      this.timerPending = false;
      this.virtualOn = active;
      this.primaryButton.post(this.virtualOnTask);
   }

   public void setUpperState(boolean upperState) {
      // Posts even when the value is unchanged, unlike setUpperOn.
      this.upperState = upperState;
      this.tertiaryButton.post(this.indicatorTask);
   }

   public void setAlternate(boolean alternate) {
      if (this.alternate != alternate) {
         this.alternate = alternate;
         this.secondaryButton.post(this.alternateTask);
      }

   }

   public void toggleActive() {
      boolean wasOn = this.virtualOn;
      boolean nowOn = false;
      // Flips virtualOn but leaves timerPending as it is, so during blinking the button swaps
      // between the pending off look and the on look.
      if (!wasOn) {
         nowOn = true;
      }

      this.virtualOn = nowOn;
      this.primaryButton.post(this.virtualOnTask);
   }

   /**
    * The label shows the tempo.
    */
   public void setTempo(float tempo) {
      this.setLabelValue(tempo);
   }

   /**
    * Follow lights the upper indicator.
    */
   public void setFollow(boolean follow) {
      this.setUpperOn(follow);
   }

   /**
    * Loop shows the secondary button's on look.
    */
   public void setLoop(boolean loop) {
      this.setAlternate(loop);
   }

   public void setLabelValue(float value) {
      // -1 shows a dash in place of a number.
      if (value == -1.0F) {
         this.labelText = "-";
      } else {
         this.labelText = FormatUtils.format(value, false);
      }

      this.primaryButton.post(this.labelTask);
   }
}
