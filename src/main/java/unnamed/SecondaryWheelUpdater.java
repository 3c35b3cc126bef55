/*
 * Relabels the wheel from its own progress minus 100 and refreshes the first wheel of
 * footerOverlay when it exists; SecondaryWheelRepeatTask posts it after each tick.
 */
package unnamed;

public class SecondaryWheelUpdater implements Runnable
{
	private final SecondaryWheelListener listener;

	public SecondaryWheelUpdater(SecondaryWheelListener listener)
	{
		this.listener = listener;
	}

	@Override
	public void run()
	{
		int value = listener.wheel.getProgress();
		listener.wheel.setLabel(FormatUtils.format(value - 100));
		
		KeyboardPanel footerPanel = listener.panel.footerOverlay;
		if(footerPanel != null)	footerPanel.wheelOne.refresh(); 
	}
}
