/*
 * Shows the graphics spinners on a quick double click. A click within 500 ms of the timer's last
 * restart reveals the class-override and cache-mode spinners in place of their placeholders, fills
 * them from the label arrays and selects the entries for ButtonDrawables' current values. Each
 * spinner's listener gets the other spinner, so confirming one resets the other to its first
 * entry. After the reveal the listener detaches itself from the trigger; a slower click only
 * restarts the timer.
 */
package unnamed;

import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import unnamed.PrefsFactory.SharedPrefs;

public class GraphicsSpinnerClickListener implements View.OnClickListener
{
    public final SharedPrefs prefs;
    public final View root;
    public final SettingsScreen settingsScreen;
    public final String[] cacheModeLabels;
    public final String[] classOverrideLabels;
    public final View trigger;
    public ElapsedTimer clickTimer;

    /**
     * Note the argument order: p4 holds the class-override labels and p6 the cache-mode labels.
     */
    public GraphicsSpinnerClickListener(SettingsScreen p2, View p3, String[] p4, SharedPrefs p5, String[] p6, View p7)
    {
        this.settingsScreen = p2;
        this.root = p3;
        this.classOverrideLabels = p4;
        this.prefs = p5;
        this.cacheModeLabels = p6;
        this.trigger = p7;
        this.clickTimer = new ElapsedTimer();
    }

    @Override
    public void onClick(View p1)
    {
        // A second click within 500 ms reveals the graphics spinners
        if (clickTimer.elapsedMillis() < 500)
        {
            Spinner classOverrideSpinner = root.findViewById(ResourceIds11.classOverrideSpinnerId);
            classOverrideSpinner.setVisibility(View.VISIBLE);
            root.findViewById(ResourceIds11.classOverridePlaceholderId).setVisibility(View.GONE);

            Spinner cacheModeSpinner = root.findViewById(ResourceIds11.cacheModeSpinnerId);
            cacheModeSpinner.setVisibility(View.VISIBLE);
            root.findViewById(ResourceIds11.cacheModePlaceholderId).setVisibility(View.GONE);

            int classOverrideMode = ButtonDrawables.classOverride;
            ArrayAdapter classOverrideAdapter = new ArrayAdapter(settingsScreen.activity2,android.R.layout.simple_spinner_item,classOverrideLabels);
            classOverrideAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            classOverrideSpinner.setAdapter(classOverrideAdapter);
            // The listener is attached before the initial selection, so that selection also goes
            // through it; a mode equal to the stored preference triggers nothing.
            classOverrideSpinner.setOnItemSelectedListener(new ClassOverrideSpinnerListener(this, classOverrideMode, cacheModeSpinner, classOverrideSpinner));
            // Maps modes to positions: -1 to 0, and 0 to 3 to positions 1 to 4. Any other value
            // leaves the spinner's default selection.
            if (classOverrideMode == -1)
            {
                classOverrideSpinner.setSelection(0);
            }
            else if (classOverrideMode == 0)
            {
                classOverrideSpinner.setSelection(1);
            }
            else if (classOverrideMode == 1)
            {
                classOverrideSpinner.setSelection(2);
            }
            else if (classOverrideMode == 2)
            {
                classOverrideSpinner.setSelection(3);
            }
            else if (classOverrideMode == 3)
            {
                classOverrideSpinner.setSelection(4);
            }

            int cacheMode = ButtonDrawables.cacheMode;
            ArrayAdapter cacheModeAdapter = new ArrayAdapter(settingsScreen.activity2,android.R.layout.simple_spinner_item,cacheModeLabels);
            cacheModeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            cacheModeSpinner.setAdapter(cacheModeAdapter);
            cacheModeSpinner.setOnItemSelectedListener(new CacheModeSpinnerListener(this, cacheMode, classOverrideSpinner, cacheModeSpinner));
            // Maps -1, 1 and 2 to positions 0, 1 and 2. No entry exists for 0 or other values.
            if (cacheMode == -1)
            {
                cacheModeSpinner.setSelection(0);
            }
            else if (cacheMode == 1)
            {
                cacheModeSpinner.setSelection(1);
            }
            else if (cacheMode == 2)
            {
                cacheModeSpinner.setSelection(2);
            }

            // Detaching the listener means the spinners are set up at most once for this trigger
            // view.
            trigger.setOnClickListener((View.OnClickListener)null);
        }
        else
        {
            // The next click is timed from this one: clicks at 0 ms and 300 ms reveal the
            // spinners, while clicks at 0 ms and 700 ms only restart the timer again.
            clickTimer.restart();
        }
    }
}
