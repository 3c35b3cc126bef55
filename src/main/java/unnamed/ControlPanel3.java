/*
 * Manages a control panel's buttons, a label, a slider and a progress bar, keeping one state flag
 * per button and pushing changes to the widgets. Each setter first stores its flag and then posts
 * a Runnable to the button, and that Runnable reads the flag when it runs. Three mode flags
 * (toggled, forced, locked) feed refreshState, which decides whether the e button flashes on a
 * RepeatingTimer, shows a steady on or off icon, or is disabled. The same call decides whether the
 * g button is disabled or shows an on or off icon.
 */
package unnamed;

import android.graphics.drawable.Drawable;

import com.jalvilix.android.common.seekbar.VerticalProgressBar;
import com.jalvilix.android.common.seekbar.VerticalSeekBar;
import com.jalvilix.android.common.view.CustomButton;
import com.jalvilix.android.common.view.DynamicSolidTextView;

public class ControlPanel3 extends BasePanel {

    public CustomButton dButton, sButton, uButton, pButton, qButton;
    public DynamicSolidTextView label;
    public VerticalSeekBar slider;

    public boolean dEnabled = true;
    /**
     * Each updater reads its flag only when it runs, so posting it several times before it runs
     * applies only the latest stored value.
     */
    public Runnable dUpdater = new Runnable() {
        @Override
        public void run() {
            dButton.setEnabled(dEnabled);
        }
    };

    public boolean sEnabled = false;
    /**
     * One flag drives both sButton and uButton, so uButton has no setter of its own.
     */
    public Runnable sUpdater = new Runnable() {
        @Override
        public void run() {
            sButton.setEnabled(sEnabled);
            uButton.setEnabled(sEnabled);
        }
    };

    public boolean pEnabled = false;
    public Runnable pUpdater = new Runnable() {
        @Override
        public void run() {
            pButton.setEnabled(pEnabled);
        }
    };

    public boolean qEnabled = false;
    public Runnable qUpdater = new Runnable() {
        @Override
        public void run() {
            qButton.setEnabled(qEnabled);
        }
    };

    /**
     * The order matters: the flag is stored before the post, so the posted updater sees the new
     * value.
     */
    public void setDEnabled(boolean enabled) {
        dEnabled = enabled;
        dButton.post(dUpdater);
    }
    
    public void setQEnabled(boolean enabled) {
        qEnabled = enabled;
        qButton.post(qUpdater);
    }
    
    public void setPEnabled(boolean enabled) {
        pEnabled = enabled;
        pButton.post(pUpdater);
    }

    public CustomButton eButton;
    public Drawable eOffIconA, eOnIconA;
    public Drawable eOffIconB, eOnIconB;
    public Drawable eDisabledIcon;

    public boolean virtualEnabled = true;
    public boolean virtualOn;
    /**
     * When virtualEnabled is true, the background comes from the B pair if alternateIcons is set
     * and from the A pair otherwise, chosen by virtualOn. For example, alternateIcons true and
     * virtualOn false gives eOffIconB. When disabled, the button shows eDisabledIcon and is told
     * it is off, whatever virtualOn holds.
     */
    public Runnable virtualUpdater = new Runnable() {
        @Override
        public void run() {
            if (virtualEnabled) {
                eButton.setEnabled(true);
                Drawable icon;
                if (alternateIcons) {
                    icon = virtualOn ? eOnIconB : eOffIconB;
                    eButton.setBackground(icon);
                } else {
                    icon = virtualOn ? eOnIconA : eOffIconA;
                    eButton.setBackground(icon);
                }
                eButton.setVirtualOn(virtualOn);
            } else {
                eButton.setEnabled(false);
                eButton.setBackground(eDisabledIcon);
                eButton.setVirtualOn(false);
            }
        }
    };
    
    public RepeatingTimer repeater;
    public boolean alternateIcons;
    /**
     * Each tick inverts virtualOn and reposts virtualUpdater, so the e button alternates between
     * its on and off icons while the repeater lives.
     */
    public TickListener repeatListener = new TickListener() {
        @Override
        public void onTick() {
            flipVirtual();
        }
    };

    public CustomButton fButton;

    public CustomButton gButton;
    public Drawable gOffIcon, gOnIcon;
    public Drawable gDisabledIcon;

    public boolean gEnabled = true;
    public boolean gVirtualOn;
    /**
     * Same scheme as virtualUpdater, but with a single icon pair and no alternate set.
     */
    public Runnable gUpdater = new Runnable() {
        @Override
        public void run() {
            if (gEnabled) {
                gButton.setEnabled(true);
                Drawable icon = gVirtualOn ? gOnIcon : gOffIcon;
                gButton.setBackground(icon);
                gButton.setVirtualOn(gVirtualOn);
            } else {
                gButton.setEnabled(false);
                gButton.setBackground(gDisabledIcon);
                gButton.setVirtualOn(false);
            }
        }
    };

    public CustomButton rButton, tButton, vButton;
    public VerticalProgressBar progressBar;

    /**
     * These flags are only read in refreshState, so every method that changes them calls
     * refreshState afterwards.
     */
    public boolean toggled, forced, locked;
    /**
     * Flips between two states. From untoggled it sets toggled true and locked false, so
     * refreshState gives a steady e state and disables g unless forced is set. From toggled it
     * sets toggled false and locked true, which starts the flashing repeater.
     */
    public void toggleMode() {
        if (toggled) {
            toggled = false;
            locked = true;
        } else {
            toggled = true;
            locked = false;
        }
        refreshState();
    }
    
    /**
     * locked makes refreshState start the repeater, and forced keeps g enabled with gVirtualOn
     * true.
     */
    public void engageForced() {
        forced = true;
        locked = true;
        refreshState();
    }
    
    /**
     * With all flags false, refreshState sets e off if sEnabled is true and disables it otherwise,
     * and sets g enabled and off.
     */
    public void resetModes() {
        toggled = false;
        forced = false;
        locked = false;
        refreshState();
    }
    
    /**
     * It posts only when the value really changes, so the icon set is redrawn at once instead of
     * waiting for the next tick.
     */
    public void setAlternateIcons(boolean value) {
        if (alternateIcons != value) {
            alternateIcons = value;
            eButton.post(virtualUpdater);
        }
    }

    /**
     * A timer is created only when none exists, so repeated calls from refreshState do not stack
     * timers. This method does not post virtualUpdater itself; the icon changes when the listener
     * calls flipVirtual.
     */
    public void startRepeat() {
        virtualEnabled = true;
        if (repeater == null) repeater = new RepeatingTimer(250, 3, repeatListener, true);
    }

    /**
     * Any running repeater is cancelled and cleared first, so a later startRepeat builds a new
     * one.
     */
    public void setVirtualOn(boolean isOn) {
        if (repeater != null) {
            repeater.cancel();
            repeater = null;
        }
        virtualOn = isOn;
        virtualEnabled = true;
        eButton.post(virtualUpdater);
    }

    /**
     * Clears the repeater the same way as setVirtualOn before marking e disabled.
     */
    public void disableVirtual() {
        if (repeater != null) {
            repeater.cancel();
            repeater = null;
        }
        virtualEnabled = false;
        eButton.post(virtualUpdater);
    }

    public void setGVirtualOn(boolean isOn) {
        gVirtualOn = isOn;
        gEnabled = true;
        gButton.post(gUpdater);
    }

    public void disableG() {
        gEnabled = false;
        gButton.post(gUpdater);
    }

    public void flipVirtual() {
        virtualOn = !virtualOn;
        eButton.post(virtualUpdater);
    }

    /**
     * For e, locked wins and starts flashing. Otherwise e is set steady to toggled when sEnabled
     * or forced is true, and disabled if neither is. For g, forced always gives on. Otherwise g is
     * disabled when locked or toggled is set, and set off when neither is. Example: toggled true,
     * forced false, sEnabled true gives e steady on and g disabled.
     */
    public void refreshState() {
        if (locked) {
            startRepeat();
        } else if (sEnabled || forced) {
            setVirtualOn(toggled);
        } else {
            disableVirtual();
        }
        if ((locked || toggled) && !forced) {
            disableG();
        } else {
            setGVirtualOn(forced);
        }
    }

    public void setSEnabled(boolean isEnabled) {
        sEnabled = isEnabled;
        sButton.post(sUpdater);
    }
}
