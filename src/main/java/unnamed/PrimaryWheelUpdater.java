/*
 * Relabels the wheel from its own progress minus 100 and refreshes the first wheel of altPanel
 * when it exists; PrimaryWheelRepeatTask posts it after each tick.
 */
package unnamed;

public class PrimaryWheelUpdater implements Runnable
{
	private final PrimaryWheelListener listener;

	public PrimaryWheelUpdater(PrimaryWheelListener listener)
	{
		this.listener = listener;
	}

	@Override
	public void run()
	{
		int value = listener.wheel.getProgress();
		listener.wheel.setLabel(FormatUtils.format(value - 100));
		
		KeyboardPanel rightPanel = listener.panel.altPanel;
		if(rightPanel != null)
			rightPanel.wheelOne.refresh(); 
	}
}
