/*
 * Maps a vertical wheel centred at progress 100 onto parameter 41 of the panel's secondary slot,
 * so progress 104 sets 4, and labels the wheel with that value. When footerOverlay exists, its
 * first wheel and progress bar are refreshed too. Touching starts a repeating timer running
 * SecondaryWheelRepeatTask unless altProgressMode is set, and releasing cancels it.
 */
package unnamed;

import com.jalvilix.android.common.seekbar.VerticalWheel;

public class SecondaryWheelListener extends WheelListener
{
	public RepeatingTimer repeatTimer;
	public final ParameterPanel panel;
	public final VerticalWheel wheel;
	public Runnable updater = new SecondaryWheelUpdater(this);
	public TickListener repeatTask = new SecondaryWheelRepeatTask(this);
	
	public SecondaryWheelListener(ParameterPanel panel, VerticalWheel wheelA)
	{
		this.panel = panel;
		wheel = wheelA;
	}
		
	@Override
	public void onStartTrackingTouch(VerticalWheel seekBar)
	{
		if(!panel.altProgressMode)	startRepeat();
	}
	
	@Override
	public void onProgressChanged(VerticalWheel seekBar, int progress, boolean fromUser)
	{
		if(fromUser)
		{
			// The byte cast wraps values outside -128 to 127.
			byte fineOffset = (byte)(progress - 100);
			ParameterPanel panel = this.panel;
			panel.applyParamChange(ParameterPanel.getSecondarySlotOf(panel), 41, fineOffset, false, -999);
			wheel.setLabel(FormatUtils.format(fineOffset));
			
			KeyboardPanel footerPanel = panel.footerOverlay;
			if(footerPanel != null)
			{
				footerPanel.wheelOne.refresh();
				panel.updateProgressBar(panel.footerOverlay);
			}
		}
	}
	
	@Override
	public void onStopTrackingTouch(VerticalWheel seekBar)
	{
		stopRepeat();
	}
	
	public void startRepeat()
	{
		repeatTimer = new RepeatingTimer(10, 1, repeatTask, true);
	}
	
	public void stopRepeat()
	{
		if(repeatTimer != null)
		{
			repeatTimer.cancel();
			repeatTimer = null;			
		}
	}
}
