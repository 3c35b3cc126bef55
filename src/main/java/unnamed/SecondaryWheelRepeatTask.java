/*
 * On each tick, moves parameter 41 of the secondary slot toward zero by at most 5, updates the
 * wheel and the footer overlay's bar, and stops the timer once the stored value reads zero.
 */
package unnamed;

public class SecondaryWheelRepeatTask implements TickListener
{
	private final SecondaryWheelListener listener;

	public SecondaryWheelRepeatTask(SecondaryWheelListener listener)
	{
		this.listener = listener;
	}

	@Override
	public void tick()
	{
		if(listener.repeatTimer != null)
		{
			// Stops the timer but still completes this tick's step.
			if(listener.panel.altProgressMode)	listener.stopRepeat();
			
			AudioSource source = (AudioSource)listener.panel.partSource();
			byte paramValue = source.getParameter(41);
			
			int checkVal = (paramValue < 0) ? -paramValue : paramValue;
			// Values under 5 reach zero in one step, so -8 goes to -3, then 0.
			if(checkVal >= 5)	checkVal = 5;
			
			if(paramValue > 0)
			{
				paramValue = (byte)(paramValue - checkVal);
			}
			else if(paramValue < 0)
			{
				paramValue = (byte)(paramValue + checkVal);
			}
			
			ParameterPanel panel = listener.panel;
			panel.applyParamChange(ParameterPanel.getSecondarySlot(panel), 41, paramValue, false, -999);
			
			listener.wheel.setProgress(paramValue + 100);
			listener.wheel.post(listener.updater);
			
			KeyboardPanel footerPanel = panel.footerOverlay;	
			if(footerPanel != null)	panel.updateProgressBar(footerPanel);
			
			if(source.getParameter(41) == 0)	listener.stopRepeat(); 
		}
	}
}
