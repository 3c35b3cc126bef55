/*
 * Builds and wires a synth control panel on top of SynthDialogController, with setContainer as the
 * entry point. Once the inherited container is set, it scales margins, builds two on-screen
 * keyboards, twelve track strips and the header and bottom button sets, applies theme-dependent
 * banner buttons, then calls finishLayout. Each builder looks views up by id, gives them drawables
 * and labels, and registers them for touch handling. It then hands the assembled holders (a
 * ChannelStrip array, a KeyboardPanel pair, HeaderButtons and BottomButtons) to the shared
 * controller through its bind methods. Click handlers route back into controller calls such as
 * setSelectedTab, startPlayback and resetPosition, and release asks the controller to clear its
 * views.
 */
package unnamed;

import android.app.Dialog;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.jalvilix.android.common.seekbar.VerticalWheel;
import com.jalvilix.android.common.view.CustomButton;
import com.jalvilix.android.common.view.CustomPaddingButton;
import com.jalvilix.android.common.view.CustomTextView;
import com.jalvilix.android.common.view.CustomToggleButton;
import com.jalvilix.android.common.view.DynamicSolidTwWithToolTip;
import com.jalvilix.android.common.view.ReleaseAwareButton;
import com.jalvilix.android.common.view.ReleaseAwarePaddingButton;
import com.jalvilix.gstompercommon.GstBaseActivity;

public abstract class ControlPanelBase extends SynthDialogController {

	/**
	 * Passes the activity and layout resource straight to the base controller; no views are
	 * touched until setContainer runs.
	 */
	public ControlPanelBase(GstBaseActivity activity, int resid) {
		super(activity, resid);
	}

	/**
	 * Builds one ChannelStrip per track letter A to L, greys out the ones past the app's track
	 * limit, and gives the whole array to the controller in a single bind call.
	 */
	public void initTrackButtons()
	{
		Resources resources = getResources();
		// Without resources no label can be formatted, so nothing is built and the controller
		// receives no strips at all.
		if(resources == null) return;
		
		// Each label comes from STR_TRACK with the track's letter string passed in as its format
		// argument; the array order A to L is the index the loop below and the controller use.
		ChannelStrip[] allCustomizableTrackButtons =
		{
			createTrackButton(ViewIds.BUT_TRACK_A, resources.getString(StringIds.STR_TRACK, resources.getString(StringIds.STR_TRACK_A)), ViewIds.LNAME_TRACK_A),
			createTrackButton(ViewIds.BUT_TRACK_B, resources.getString(StringIds.STR_TRACK, resources.getString(StringIds.STR_TRACK_B)), ViewIds.LNAME_TRACK_B),
			createTrackButton(ViewIds.BUT_TRACK_C, resources.getString(StringIds.STR_TRACK, resources.getString(StringIds.STR_TRACK_C)), ViewIds.LNAME_TRACK_C),
			createTrackButton(ViewIds.BUT_TRACK_D, resources.getString(StringIds.STR_TRACK, resources.getString(StringIds.STR_TRACK_D)), ViewIds.LNAME_TRACK_D),
			createTrackButton(ViewIds.BUT_TRACK_E, resources.getString(StringIds.STR_TRACK, resources.getString(StringIds.STR_TRACK_E)), ViewIds.LNAME_TRACK_E),
			createTrackButton(ViewIds.BUT_TRACK_F, resources.getString(StringIds.STR_TRACK, resources.getString(StringIds.STR_TRACK_F)), ViewIds.LNAME_TRACK_F),
			createTrackButton(ViewIds.BUT_TRACK_G, resources.getString(StringIds.STR_TRACK, resources.getString(StringIds.STR_TRACK_G)), ViewIds.LNAME_TRACK_G),
			createTrackButton(ViewIds.BUT_TRACK_H, resources.getString(StringIds.STR_TRACK, resources.getString(StringIds.STR_TRACK_H)), ViewIds.LNAME_TRACK_H),
			createTrackButton(ViewIds.BUT_TRACK_I, resources.getString(StringIds.STR_TRACK, resources.getString(StringIds.STR_TRACK_I)), ViewIds.LNAME_TRACK_I),
			createTrackButton(ViewIds.BUT_TRACK_J, resources.getString(StringIds.STR_TRACK, resources.getString(StringIds.STR_TRACK_J)), ViewIds.LNAME_TRACK_J),
			createTrackButton(ViewIds.BUT_TRACK_K, resources.getString(StringIds.STR_TRACK, resources.getString(StringIds.STR_TRACK_K)), ViewIds.LNAME_TRACK_K),
			createTrackButton(ViewIds.BUT_TRACK_L, resources.getString(StringIds.STR_TRACK, resources.getString(StringIds.STR_TRACK_L)), ViewIds.LNAME_TRACK_L)
		};
		
		// tracks beyond the available count are disabled and labelled "-"
		for(int i=0; i<12; i++)
		{
			boolean visible = (i<AppLimits.MAX_TRACKS);
			boolean enabled = (i<AppLimits.MAX_TRACKS);
			
			allCustomizableTrackButtons[i].setEnabled(enabled);
			if(!visible) allCustomizableTrackButtons[i].setLabel("-");
		}

		// showHandler and handler are inherited fields passed along so the controller can drive
		// the strips' display.
		controller.bindStrips2(allCustomizableTrackButtons, showHandler, handler);
	}

	/**
	 * Expects at least 17 holders laid out as createKeyboardPanel builds them. The half-note keys
	 * (indices 1, 3, 6, 8, 10, 13, 15) are registered first, then the full-note keys.
	 */
	public final void registerNoteKeys(PaddingButtonHolder[] allowedKeys)
	{
		registerTouchOn(allowedKeys[1].button);
		registerTouchOn(allowedKeys[3].button);
		registerTouchOn(allowedKeys[6].button);
		registerTouchOn(allowedKeys[8].button);
		registerTouchOn(allowedKeys[10].button);
		registerTouchOn(allowedKeys[13].button);
		registerTouchOn(allowedKeys[15].button);
		
		// Full-note keys: the remaining ten indices from 0 to 16.
		registerTouchOn(allowedKeys[0].button);
		registerTouchOn(allowedKeys[2].button);
		registerTouchOn(allowedKeys[4].button);
		registerTouchOn(allowedKeys[5].button);
		registerTouchOn(allowedKeys[7].button);
		registerTouchOn(allowedKeys[9].button);
		registerTouchOn(allowedKeys[11].button);
		registerTouchOn(allowedKeys[12].button);
		registerTouchOn(allowedKeys[14].button);
		registerTouchOn(allowedKeys[16].button);
	}

	/**
	 * Hooks the header selector's click and only afterwards binds both button sets to the
	 * controller, so the listener is already in place when the controller takes them over.
	 */
	public void setupSelectorButtons(BottomButtons bbs, HeaderButtons hbs)
	{
		hbs.selectorButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View view)
			{
				// With cycleSelection set, each tap jumps straight to the controller's next
				// division; otherwise the user picks one from a dialog.
				if(DeviceSetup.cycleSelection)
				{
					controller.setSelectedTab(controller.nextAltDivision());
				}
				else
				{
					showChoiceDialog();
				}
			}
		});
		controller.bindHeaderButtons(bbs, hbs);
	}
	
	/**
	 * Only vkbb gets click listeners, because setupKeyboards builds vkbb with its top row; vkba is
	 * built without one, so its buttonOne and buttonTwo are never assigned.
	 */
	public void setupWheelButtons(KeyboardPanel vkba, KeyboardPanel vkbb)
	{
		vkbb.buttonOne.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View view)
			{
				onButtonOneClicked();
			}
		});

		vkbb.buttonTwo.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View view)
			{
				onButtonTwoClicked();
			}
		});
		
		// Both panels go to the controller together, in the order left-with-top-row second,
		// matching setupKeyboards' call.
		controller.bindLinkedViews(vkba, vkbb);
	}
	
	/**
	 * The first small button of the top row (the pause sign "11") starts and pauses the song
	 * where it is; the second (PREV) goes back to the song's start.
	 */
	public void onButtonOneClicked()
	{
		controller.startPlayback(false, true, false);
	}

	/**
	 * The PREV button moves the controller's position back without changing play state here.
	 */
	public void onButtonTwoClicked()
	{
		controller.resetPosition();
	}
	
	/**
	 * Opens a four-option dialog for choosing the active tab; the current tab's option is shown
	 * disabled.
	 */
	public void showChoiceDialog()
	{
		View view = inflateInfoView(LayoutIds.LAY_5_SECTIONS);
		// If the layout can't be inflated, no dialog is shown and the selection stays as it is.
		if(view == null) return;
		
		// The dialog is taken from the inherited infoDialog field after inflateInfoView has run.
		final Dialog dialog = infoDialog;
		
		// Choice indices are positional, not letters: A is 0, B is 1, E is 2 and the global
		// section is 3.
		setupDialogChoice(ViewIds.CHKBOX_TRACK_A, 0, view, dialog);
		setupDialogChoice(ViewIds.CHKBOX_TRACK_B, 1, view, dialog);
		setupDialogChoice(ViewIds.CHKBOX_TRACK_E, 2, view, dialog);
		setupDialogChoice(ViewIds.CHKBOX_GLOBAL, 3, view, dialog);
		dialog.show();
	}
	
	/**
	 * The view must contain a CustomButton with viewId; the cast and the calls on it assume one is
	 * found.
	 */
	public final void setupDialogChoice(int viewId, final int choice, View view, final Dialog d)
	{
		CustomButton cb = (CustomButton)view.findViewById(viewId);
		
		// The same nine-patch is used for the first and third states, and the same fill colour for
		// the first and third text states.
		cb.setBackground(BackgroundFactory.layered(ButtonDrawables.threeStateNinePatch("rbutton_on.9.png", "rbutton_off.9.png", "rbutton_on.9.png", false), null));
		cb.setTextColors(AppTheme.fillColors[0], AppTheme.borderColors[0], AppTheme.fillColors[0]);
		cb.setGravity(android.view.Gravity.CENTER_VERTICAL | android.view.Gravity.LEFT);
		cb.setUseDefaultPaddingX(true);
		
		// The already active channel can't be chosen again: its button is disabled and given no
		// listener, so tapping it does nothing.
		if(controller.activeChannel == choice)
		{
			cb.setEnabled(false);
		}
		else
		{
			cb.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View view)
				{
					// The tab is switched before dismissing, so the new selection is in effect
					// once the dialog closes.
					controller.setSelectedTab(choice);
					d.dismiss();
				}
			});
		}
	}
	
	@Override
	public void release()
	{
		// The base class releases first; the controller is then checked for null because release
		// may run when the controller was never set.
		super.release();
		if(controller != null)
		{
			// The sequencer and voices are only detached when AppTheme.ready is false; views are
			// cleared in both cases.
			if(!AppTheme.ready)
			{
				controller.detachSequencer();
				controller.clearVoices();
			}
			controller.clearViews();
		}
	}
	
	@Override
	public void setContainer(ViewGroup container)
	{
		// The base container is set before any findView lookup below.
		super.setContainer(container);

		Resources resources = getResources();
		
		// The order below matters: margins and keyboards come first, then track strips, then panel
		// buttons (which binds header and bottom buttons), then the theme-specific banners, and
		// finishLayout last.
		setupViews();
		
		// SPC_TEMP_1 gets its inset here even though the ready branch below removes it from the
		// layout afterwards.
		BaseScreen.setMarginsScaled(findView(ViewIds.SPC_TEMP_1), 0.0F, DialogScreenController.edgeInset, 0.0F, 0.0F);
		BaseScreen.setMarginsScaled(findView(ViewIds.LAY_SQUARE_SURFACE), 0.0F, 0.0F, 0.0F, DialogScreenController.hairline);
		BaseScreen.setMarginsScaled(findView(ViewIds.LAY_KEYB_LEFT), 0.0F, BaseScreen.scaleToDesign(3.0F), 0.0F, 0.0F);
		BaseScreen.setMarginsScaled(findView(ViewIds.LAY_KEYB_RIGHT), 0.0F, BaseScreen.scaleToDesign(4.0F), 0.0F, 0.0F);
		
		DialogScreenController.applyBottomLabelBox(findView(ViewIds.VERTWHEEL_CUTOFF));
		
		// The keyboards are built before the track strips and panel buttons, so the controller
		// receives the linked keyboard views first.
		setupKeyboards();
		initTrackButtons();
		setupPanelButtons();
		
		// With AppTheme.ready set, the spacer is dropped and both banner buttons are shown with
		// disabled artwork and no click listener.
		if(AppTheme.ready)
		{
			// The removal assumes SPC_TEMP_1 is a direct child of LAY_SQUARE_MIDDLE_MAIN.
			LinearLayout thisView = (LinearLayout)findView(ViewIds.LAY_SQUARE_MIDDLE_MAIN);
			View unwantedView = findView(ViewIds.SPC_TEMP_1);
			thisView.removeView(unwantedView);
			
			CustomPaddingButton cpb = null;
			cpb = (CustomPaddingButton)findView(ViewIds.BT_CTRL_BANNER_CHECK);
			cpb.setBackground(BackgroundFactory.layered(ButtonDrawables.ninePatch("rbutton_disabled.9.png"), BackgroundFactory.icon(2, "rbutton_cmnland_tmixer.png", 4)));
			DialogScreenController.setupSmallButton(cpb, resources.getString(StringIds.STR_BANNER_MIXER));
			cpb.setEnabled(false);
			
			cpb = (CustomPaddingButton)findView(ViewIds.BT_CTRL_BANNER_1);
			cpb.setBackground(BackgroundFactory.layered(ButtonDrawables.ninePatch("rbutton_disabled_lc.9.png"), BackgroundFactory.icon(2, "rbutton_cmnland_tefxedit.png", 4)));
			DialogScreenController.setupSmallButton(cpb, resources.getString(StringIds.STR_BANNER_EDITOR));
			cpb.setEnabled(false);
		}
		else
		{
			// Otherwise both banners get state-aware backgrounds and switch the activity's step
			// indicator: the mixer banner to the tracks view, the editor banner to the patch
			// screen.
			CustomPaddingButton cpb = null;
			cpb = (CustomPaddingButton)findView(ViewIds.BT_CTRL_BANNER_CHECK);
			cpb.setBackground(BackgroundFactory.layered(ButtonDrawables.stateNinePatch("rbutton_on.9.png", "rbutton_off.9.png", false), BackgroundFactory.stateIcon(2, "rbutton_cmnland_tmixer.png", false)));
			DialogScreenController.setupSmallButton(cpb, resources.getString(StringIds.STR_BANNER_MIXER));
			cpb.setOnClickListener(new View.OnClickListener()
			{
			    public void onClick(View view)
			    {
			    	activity.updateStepIndicator(ScreenFactory.SCR_TRACKSVIEW);
			    }
			});
			
			cpb = (CustomPaddingButton)findView(ViewIds.BT_CTRL_BANNER_1);
			cpb.setBackground(BackgroundFactory.layered(ButtonDrawables.stateNinePatch("rbutton_on_lc.9.png", "rbutton_off_lc.9.png", false), BackgroundFactory.stateIcon(2, "rbutton_cmnland_tefxedit.png", false)));
			DialogScreenController.setupSmallButton(cpb, resources.getString(StringIds.STR_BANNER_EDITOR));
			cpb.setOnClickListener(new View.OnClickListener()
			{
			    public void onClick(View view)
			    {
			    	activity.updateStepIndicator(ScreenFactory.SCR_PATCH);
			    }
			});
			
			// The section and panel colours are applied only in this branch, where SPC_TEMP_1 is
			// still attached.
			setSectionBackground(findView(ViewIds.SPC_TEMP_1), sectionColor);
			setPanelBackground(findView(ViewIds.LAY_RIGHT_SIDE), panelColor);
		}
		
		// Runs after every button and background above has been set up.
		finishLayout();
	}

    /**
     * Wraps one keyboard key view in a holder that keeps both its pressed and idle drawables so
     * the key can be swapped between them later. A null note marks a half-note key: it keeps the
     * default text colours and gets no label prefix.
     */
    public final PaddingButtonHolder createNoteKey(int viewid, Drawable pressedDecoration, Drawable defaultDecoration, String note, View view)
    {
    	PaddingButtonHolder h = new PaddingButtonHolder();
		ReleaseAwarePaddingButton kb = (ReleaseAwarePaddingButton)view.findViewById(viewid);
		
		h.pressedBackground = pressedDecoration;
		h.idleBackground = defaultDecoration;
		
		// Keys start in their idle look.
		kb.setBackground(h.idleBackground);
		
		// The same factor is stored on the holder and applied as the button's bottom padding, so
		// both agree.
		h.paddingFactor = 0.027f;
		
		kb.setCustomWidthTextBoxFactor(0.27f);
		kb.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
		kb.setBottomPaddingFactor(h.paddingFactor);
		
		h.button = kb;
		h.labelPrefix = note;
		
		// Only labelled (full-note) keys get the theme's three text colours.
		if(h.labelPrefix != null) kb.setTextColors(AppTheme.secondaryColor, AppTheme.primaryColor, AppTheme.tertiaryColor);
		
		return h;
    }
    
    /**
     * Builds one on-screen keyboard inside the layout resid. It creates 17 keys spanning C to the
     * E above the next C, plus either the top row of wheels and buttons (useTopRow) or three spare
     * buttons in its place; the latch, all-notes and octave label are built in both cases.
     */
    public final KeyboardPanel createKeyboardPanel(int resid, boolean useTopRow)
    {
    	// The index layout follows a piano: full notes at 0, 2, 4, 5, 7, 9, 11, 12, 14, 16 and
    	// half notes at 1, 3, 6, 8, 10, 13, 15, which registerNoteKeys relies on.
    	PaddingButtonHolder[] keyboardKeys = new PaddingButtonHolder[17];
		
		Resources resources = getResources();
		KeyboardPanel vkb = new KeyboardPanel();
		View view = findView(resid);
		
		View layout = null;
		PaddingButtonHolder key1 = null;
		PaddingButtonHolder key2 = null;
		PaddingButtonHolder key3 = null;
		PaddingButtonHolder key4 = null;
		PaddingButtonHolder key5 = null;
		PaddingButtonHolder key6 = null;
		PaddingButtonHolder key7 = null;
		
		// The seven half-note keys are created first with no label and slotted into the array
		// below between the full notes.
		key1 = createNoteKey(ViewIds.KB_KEY_W, ButtonDrawables.scaledNinePatch("pkey_halfnote_on.9.png", true), ButtonDrawables.scaledNinePatch("pkey_halfnote_off.9.png", true), null, view);
		key2 = createNoteKey(ViewIds.KB_KEY_R, ButtonDrawables.scaledNinePatch("pkey_halfnote_on.9.png", true), ButtonDrawables.scaledNinePatch("pkey_halfnote_off.9.png", true), null, view);
		key3 = createNoteKey(ViewIds.KB_KEY_T, ButtonDrawables.scaledNinePatch("pkey_halfnote_on.9.png", true), ButtonDrawables.scaledNinePatch("pkey_halfnote_off.9.png", true), null, view);
		key4 = createNoteKey(ViewIds.KB_KEY_Z, ButtonDrawables.scaledNinePatch("pkey_halfnote_on.9.png", true), ButtonDrawables.scaledNinePatch("pkey_halfnote_off.9.png", true), null, view);
		key5 = createNoteKey(ViewIds.KB_KEY_ENTER, ButtonDrawables.scaledNinePatch("pkey_halfnote_on.9.png", true), ButtonDrawables.scaledNinePatch("pkey_halfnote_off.9.png", true), null, view);
		key6 = createNoteKey(ViewIds.KB_KEY_I, ButtonDrawables.scaledNinePatch("pkey_halfnote_on.9.png", true), ButtonDrawables.scaledNinePatch("pkey_halfnote_off.9.png", true), null, view);
		key7 = createNoteKey(ViewIds.KB_KEY_O, ButtonDrawables.scaledNinePatch("pkey_halfnote_on.9.png", true), ButtonDrawables.scaledNinePatch("pkey_halfnote_off.9.png", true), null, view);
		
		// Full-note keys take their letter label from resources; indices 12, 14 and 16 repeat the
		// C, D and E labels for the upper octave.
		keyboardKeys[0] = createNoteKey(ViewIds.KB_KEY_C, ButtonDrawables.scaledNinePatch("pkey_fullnote_on.9.png", true), ButtonDrawables.scaledNinePatch("pkey_fullnote_off.9.png", true), resources.getString(StringIds.STR_MIDINOTE_C), view);
		keyboardKeys[1] = key1; 
		keyboardKeys[2] = createNoteKey(ViewIds.KB_KEY_D, ButtonDrawables.scaledNinePatch("pkey_fullnote_on.9.png", true), ButtonDrawables.scaledNinePatch("pkey_fullnote_off.9.png", true), resources.getString(StringIds.STR_MIDINOTE_D), view);
		keyboardKeys[3] = key2; 
		keyboardKeys[4] = createNoteKey(ViewIds.KB_KEY_E, ButtonDrawables.scaledNinePatch("pkey_fullnote_on.9.png", true), ButtonDrawables.scaledNinePatch("pkey_fullnote_off.9.png", true), resources.getString(StringIds.STR_MIDINOTE_E), view);
		keyboardKeys[5] = createNoteKey(ViewIds.KB_KEY_F, ButtonDrawables.scaledNinePatch("pkey_fullnote_on.9.png", true), ButtonDrawables.scaledNinePatch("pkey_fullnote_off.9.png", true), resources.getString(StringIds.STR_MIDINOTE_F), view);
		keyboardKeys[6] = key3; 
		keyboardKeys[7] = createNoteKey(ViewIds.KB_KEY_G, ButtonDrawables.scaledNinePatch("pkey_fullnote_on.9.png", true), ButtonDrawables.scaledNinePatch("pkey_fullnote_off.9.png", true), resources.getString(StringIds.STR_MIDINOTE_G), view);
		keyboardKeys[8] = key4; 
		keyboardKeys[9] = createNoteKey(ViewIds.KB_KEY_A, ButtonDrawables.scaledNinePatch("pkey_fullnote_on.9.png", true), ButtonDrawables.scaledNinePatch("pkey_fullnote_off.9.png", true), resources.getString(StringIds.STR_MIDINOTE_A), view);
		keyboardKeys[10] = key5; 
		keyboardKeys[11] = createNoteKey(ViewIds.KB_KEY_H, ButtonDrawables.scaledNinePatch("pkey_fullnote_on.9.png", true), ButtonDrawables.scaledNinePatch("pkey_fullnote_off.9.png", true), resources.getString(StringIds.STR_MIDINOTE_B), view);
		keyboardKeys[12] = createNoteKey(ViewIds.KB_KEY_C_1, ButtonDrawables.scaledNinePatch("pkey_fullnote_on.9.png", true), ButtonDrawables.scaledNinePatch("pkey_fullnote_off.9.png", true), resources.getString(StringIds.STR_MIDINOTE_C), view);
		keyboardKeys[13] = key6; 
		keyboardKeys[14] = createNoteKey(ViewIds.KB_KEY_D_1, ButtonDrawables.scaledNinePatch("pkey_fullnote_on.9.png", true), ButtonDrawables.scaledNinePatch("pkey_fullnote_off.9.png", true), resources.getString(StringIds.STR_MIDINOTE_D), view);
		keyboardKeys[15] = key7; 
		keyboardKeys[16] = createNoteKey(ViewIds.KB_KEY_E_1, ButtonDrawables.scaledNinePatch("pkey_fullnote_on.9.png", true), ButtonDrawables.scaledNinePatch("pkey_fullnote_off.9.png", true), resources.getString(StringIds.STR_MIDINOTE_E), view);
		vkb.keys = keyboardKeys;
		
		// With the top row, the three wheels, the press and latch toggles and three small buttons
		// are filled into the panel; without it those panel fields stay null.
		if(useTopRow)
		{
	        VerticalWheel wheelOne = null;
			wheelOne = (VerticalWheel)view.findViewById(ViewIds.SBAR_WHEEL_BEND);
			layout = view.findViewById(ViewIds.LAY_NBEND);
			// Each wheel is stored on the panel by the assignment inside the call, styled with its
			// label layout and centre layout, then registered for touch-off.
			styleVerticalWheel(vkb.wheelOne=wheelOne, layout, view.findViewById(ViewIds.LAY_CENTER_BEND));
			registerTouchOff(vkb.wheelOne);
			
	        VerticalWheel wheelTwo = null;
			wheelTwo = (VerticalWheel)view.findViewById(ViewIds.SBAR_WHEEL_FILTERPPAN);
			layout = view.findViewById(ViewIds.LAY_NPPAN);
			styleVerticalWheel(vkb.wheelTwo=wheelTwo, layout, view.findViewById(ViewIds.LAY_CENTER_PPAN));
			registerTouchOff(vkb.wheelTwo);
	
	        VerticalWheel wheelThree = null;
			wheelThree = (VerticalWheel)view.findViewById(ViewIds.SBAR_WHEEL_FILTERCUTOFF);
			layout = view.findViewById(ViewIds.LAY_NFILTERCUTOFF);
			styleVerticalWheel(vkb.wheelThree=wheelThree, layout, view.findViewById(ViewIds.LAY_CENTER_CUTOFF));
			registerTouchOff(vkb.wheelThree);
	        
	        // switchView is the same centre layout used for the cutoff wheel's styling.
	        vkb.switchView = view.findViewById(ViewIds.LAY_CENTER_CUTOFF);
	        
			ReleaseAwareButton raButton = (ReleaseAwareButton)view.findViewById(ViewIds.BTN_KEYBOARD);
			raButton.setBackground(BackgroundFactory.layered(ButtonDrawables.stateNinePatch("rbutton_on.9.png", "rbutton_off.9.png", false), null));
			raButton.setCustomWidthTextBoxFactor(0.35f);
			raButton.setText(resources.getString(StringIds.STR_KEYB_PRESS_BTN));
			// The press button is the only top-row control registered with registerTouchOn; the
			// wheels, toggle and small buttons use registerTouchOff.
			registerTouchOn(vkb.pressButton=raButton);
			
			// The toggle's nine-patch passes true where the plain buttons pass false.
			CustomToggleButton ctButton = (CustomToggleButton)view.findViewById(ViewIds.BTN_MOD_LATCH);
			ctButton.setBackground(BackgroundFactory.layered(ButtonDrawables.stateNinePatch("rbutton_on.9.png", "rbutton_off.9.png", true), null));
			ctButton.setCustomWidthTextBoxFactor(0.35f);
			ctButton.setText(resources.getString(StringIds.STR_KEYB_KP_BTN));
			registerTouchOff(vkb.checkToggle=ctButton);

			// Buttons one and two receive click listeners later in setupWheelButtons; button three
			// is only labelled and registered here.
			CustomButton cButton = (CustomButton)view.findViewById(ViewIds.BTN_KEYB_BUTTON_1);
	        cButton.setBackground(BackgroundFactory.layered(ButtonDrawables.stateNinePatch("rbutton_small_on.9.png", "rbutton_small_off.9.png", false), null));
	        cButton.setCustomTextBoxFactor(0.67f);
	        cButton.setText(resources.getString(StringIds.STR_11));
	        registerTouchOff(vkb.buttonOne=cButton);
	        
	        cButton = (CustomButton)view.findViewById(ViewIds.BTN_KEYB_BUTTON_2);
	        cButton.setBackground(BackgroundFactory.layered(ButtonDrawables.stateNinePatch("rbutton_small_on.9.png", "rbutton_small_off.9.png", false), null));
	        cButton.setCustomTextBoxFactor(0.67f);
	        cButton.setText(resources.getString(StringIds.STR_PREV));
	        registerTouchOff(vkb.buttonTwo=cButton);

	        cButton = (CustomButton)view.findViewById(ViewIds.BTN_KEYB_BUTTON_3);
	        cButton.setBackground(BackgroundFactory.layered(ButtonDrawables.stateNinePatch("rbutton_small_on.9.png", "rbutton_small_off.9.png", false), null));
	        cButton.setCustomTextBoxFactor(0.67f);
	        cButton.setText(resources.getString(StringIds.STR_DEL));
	        registerTouchOff(vkb.buttonThree=cButton);
		}
		else
		{
			// Without the top row, its three layouts are hidden and three spare buttons are shown
			// instead with a plain off background.
			view.findViewById(ViewIds.LAY_MODWHEEL).setVisibility(View.GONE);
			view.findViewById(ViewIds.LAY_KEYBBUTTONS).setVisibility(View.GONE);
			view.findViewById(ViewIds.LAY_BUTTONSWITCH).setVisibility(View.GONE);
			
			View eb = view.findViewById(ViewIds.BTN_SPARE_1);
			eb.setVisibility(View.VISIBLE);
			eb.setBackground(ButtonDrawables.ninePatch("rbutton_off.9.png"));
			registerTouchOff(eb);
			
			eb = view.findViewById(ViewIds.BTN_SPARE_2);
			eb.setVisibility(View.VISIBLE);
			eb.setBackground(ButtonDrawables.ninePatch("rbutton_off.9.png"));
			registerTouchOff(eb);

			eb = view.findViewById(ViewIds.BTN_SPARE_3);
			eb.setVisibility(View.VISIBLE);
			eb.setBackground(ButtonDrawables.ninePatch("rbutton_off.9.png"));
			registerTouchOff(eb);
		}
	
		// The latch and all-notes buttons exist on both keyboards and differ only in their small
		// icon.
		CustomButton cButton = (CustomButton)view.findViewById(ViewIds.BTN_KEYB_BUTTON_4);
		registerTouchOff(vkb.latchButton=cButton);
		vkb.latchButton.setBackground(BackgroundFactory.layered(
    			ButtonDrawables.pressableNinePatch("rbutton_on.9.png", "rbutton_off.9.png", false, false),
    			BackgroundFactory.smallIcon("rbutton_ppansmall_tdown.png", false)
    		));

        cButton = (CustomButton)view.findViewById(ViewIds.BTN_KEYB_BUTTON_5);
        registerTouchOff(vkb.allNotesButton=cButton);
        vkb.allNotesButton.setBackground(BackgroundFactory.layered(
        		ButtonDrawables.pressableNinePatch("rbutton_on.9.png", "rbutton_off.9.png", false, false),
        		BackgroundFactory.smallIcon("rbutton_ppansmall_tup.png", false)
        	));

        // The octave label is styled as its own screen button, passing the same view for both
        // style arguments.
        CustomTextView sp = (CustomTextView)view.findViewById(ViewIds.SPC_VKB_LABEL);
        vkb.octaveText = sp;
		DialogScreenController.applyScreenButtonStyle(sp, sp, 0);
		vkb.octaveText.setCustomWidthTextBoxFactor(0.5f);

		// Keys are registered last, after every key holder is in the array.
		registerNoteKeys(keyboardKeys);
		
		return vkb;
    }
	
	/**
	 * The right keyboard is built without the top row and the left one with it; setupWheelButtons
	 * depends on this order of arguments.
	 */
	public final void setupKeyboards()
	{
		KeyboardPanel vkba = createKeyboardPanel(ViewIds.LAY_KEYB_RIGHT, false);
		KeyboardPanel vkbb = createKeyboardPanel(ViewIds.LAY_KEYB_LEFT, true);
		
		setupWheelButtons(vkba, vkbb);
	}

    /**
     * Builds one track strip around the button buttonId and the tooltip label tooltipId. It keeps
     * one prebuilt layered drawable for each state (disabled, off, on, solo, mute and the
     * on-plus-solo and on-plus-mute combinations), and the button starts on offBackground.
     */
    public final ChannelStrip createTrackButton(int buttonId, String text, int tooltipId)
    {
    	// The strip is constructed with the argument 10.
    	ChannelStrip ts = new ChannelStrip(10);
    	
    	// Before the button is looked up, removeView2 is called on the button view and notifyView
    	// on the tooltip view.
    	removeView2(findView(buttonId));
    	
    	notifyView(findView(tooltipId));
    	
		// The button comes from findViewForTouchOff and is made not pressed-state aware, so its
		// look follows only the backgrounds set on it.
		CustomButton cb = (CustomButton)findViewForTouchOff(buttonId);
		cb.setPressedStateAware(false);
		ts.button = cb;
		cb.setText(text);
		ts.toolTipView = (DynamicSolidTwWithToolTip)findView(tooltipId);
		
		// Fill style 0 is used both for the tooltip's solid text style and for the default track
		// label box, keeping the two consistent.
		int fillStyle = 0;
		ts.textStyle = styleSolidText(ts.toolTipView, fillStyle);
		ts.defaultTextStyle = DialogScreenController.getTrackLabelBoxDrawable(fillStyle);
    	
        ts.disabledBackground = BackgroundFactory.layered(ButtonDrawables.ninePatch("rbutton_disabled_lc.9.png"), null);
        ts.offBackground = BackgroundFactory.layered(ButtonDrawables.ninePatch("rbutton_off_lc.9.png"), null);
        ts.onBackground = BackgroundFactory.layered(ButtonDrawables.ninePatch("rbutton_on_lc.9.png"), null);
        
        ts.soloBackground = BackgroundFactory.layered(ButtonDrawables.ninePatch("rbutton_solo_lc.9.png"), null);
        ts.muteBackground = BackgroundFactory.layered(ButtonDrawables.ninePatch("rbutton_mute_lc.9.png"), null);
        
        ts.onAndSoloBackground = BackgroundFactory.layered(ButtonDrawables.ninePatch("rbutton_on_and_solo_lc.9.png"), null);
        ts.onAndMuteBackground = BackgroundFactory.layered(ButtonDrawables.ninePatch("rbutton_on_and_mute_lc.9.png"), null);

        ts.button.setBackground(ts.offBackground);
        
        return ts;
    }

    /**
     * Fills the header selector and the bottom humanise and panic buttons, then passes both sets
     * to setupSelectorButtons, which hooks the selector and binds them.
     */
    public void setupPanelButtons()
    {
		Resources resources = getResources();
		
		HeaderButtons hbs = new HeaderButtons();
		// The selector is looked up for touch-off, made not pressed-state aware, and given a
		// tooltip attached to the container.
		hbs.selectorButton = (CustomButton)findViewForTouchOff(ViewIds.BTN_SELECTOR_LEFT);
		hbs.selectorButton.setPressedStateAware(false);
		hbs.selectorButton.initToolTip(container, getTypeface());
		hbs.soloBackground = BackgroundFactory.layered(ButtonDrawables.ninePatch("rbutton_solo_lc.9.png"), null);
		hbs.muteBackground = BackgroundFactory.layered(ButtonDrawables.ninePatch("rbutton_mute_lc.9.png"), null);
		hbs.onBackground = BackgroundFactory.layered(ButtonDrawables.ninePatch("rbutton_on_lc.9.png"), null);
		hbs.onSelectedBackground = BackgroundFactory.layered(ButtonDrawables.ninePatch("rbutton_on_lc_lcsel.9.png"), null);
		// The four banner labels are stored on the header set for later use; none is shown here.
		hbs.envLabel = resources.getString(StringIds.STR_BANNER_ENV);
		hbs.generalLabel = resources.getString(StringIds.STR_BANNER_GENERAL);
		hbs.arpLabel = resources.getString(StringIds.STR_BANNER_ARP);
		hbs.lfoLabel = resources.getString(StringIds.STR_BANNER_LFO);
		
		BottomButtons bbs = new BottomButtons();
		bbs.humaniseButton = (CustomPaddingButton)findViewForTouchOff(ViewIds.BT_CTRL_FX_LEVEL);
		bbs.humaniseButton.setPressedStateAware(false);
		DialogScreenController.setupSmallButton(bbs.humaniseButton, resources.getString(StringIds.STR_BANNER_HUMANISE));
		bbs.humaniseButton.initToolTip(container, getTypeface());
		
		// Icon index 0 is the no-humanisation icon and indices 1 to 3 the level icons; each level
		// has a normal and a selected (lcsel) background.
		Drawable frontLayerDecraw = BackgroundFactory.icon(2, "rbutton_cmnland_tefxnone.png", 3);
		Drawable humLevelDecraw1 = BackgroundFactory.icon(2, "rbutton_cmnland_tefx1.png", 0);
		Drawable humLevelDecraw2 = BackgroundFactory.icon(2, "rbutton_cmnland_tefx2.png", 0);
		Drawable humLevelDecraw3 = BackgroundFactory.icon(2, "rbutton_cmnland_tefx3.png", 0);
		Drawable[] humanisationLevelDecraws = new Drawable[]{frontLayerDecraw, humLevelDecraw1, humLevelDecraw2, humLevelDecraw3};
		
		// Level none sits on the off nine-patch, while levels one to three use the on nine-patch.
		bbs.levelNoneBackground = BackgroundFactory.layered(ButtonDrawables.ninePatch("rbutton_off_lc.9.png"), humanisationLevelDecraws[0]);
		bbs.levelNoneSelectedBackground = BackgroundFactory.layered(ButtonDrawables.ninePatch("rbutton_off_lc_lcsel.9.png"), humanisationLevelDecraws[0]);
        bbs.levelOneBackground = BackgroundFactory.layered(ButtonDrawables.ninePatch("rbutton_on_lc.9.png"), humanisationLevelDecraws[1]);
        bbs.levelOneSelectedBackground = BackgroundFactory.layered(ButtonDrawables.ninePatch("rbutton_on_lc_lcsel.9.png"), humanisationLevelDecraws[1]);
        bbs.levelTwoBackground = BackgroundFactory.layered(ButtonDrawables.ninePatch("rbutton_on_lc.9.png"), humanisationLevelDecraws[2]);
        bbs.levelTwoSelectedBackground = BackgroundFactory.layered(ButtonDrawables.ninePatch("rbutton_on_lc_lcsel.9.png"), humanisationLevelDecraws[2]);
        bbs.levelThreeBackground = BackgroundFactory.layered(ButtonDrawables.ninePatch("rbutton_on_lc.9.png"), humanisationLevelDecraws[3]);
        bbs.levelThreeSelectedBackground = BackgroundFactory.layered(ButtonDrawables.ninePatch("rbutton_on_lc_lcsel.9.png"), humanisationLevelDecraws[3]);

		// Unlike the selector and humanise buttons, the panic button is found with plain findView,
		// keeps its pressed-state behaviour, and gets its normal background immediately.
		bbs.panicButton = (CustomPaddingButton)findView(ViewIds.BT_CTRL_BANNER_2);
		bbs.panicBackground = BackgroundFactory.layered(ButtonDrawables.stateNinePatch("rbutton_on_lc.9.png", "rbutton_off_lc.9.png", false), BackgroundFactory.stateIcon(2, "rbutton_cmnland_tpanic.png", false));
		bbs.panicSelectedBackground = BackgroundFactory.layered(ButtonDrawables.stateNinePatch("rbutton_on_lc_lcsel.9.png", "rbutton_off_lc_lcsel.9.png", false), BackgroundFactory.stateIcon(2, "rbutton_cmnland_tpanic.png", false));
		bbs.panicButton.setBackground(bbs.panicBackground);
		DialogScreenController.setupSmallButton(bbs.panicButton, resources.getString(StringIds.STR_BANNER_PANIC));
		bbs.panicButton.initToolTip(container, getTypeface());
		
		// Called last so every field of both sets is filled before they are bound.
		setupSelectorButtons(bbs, hbs);
    }
}
