/*
 * Sets the slider label to the panel's current coarse offset; HorizontalSliderRepeatTask posts it
 * after each tick.
 */
package unnamed;

public class HorizontalSliderUpdater implements Runnable
{
	private final HorizontalSliderListener listener;

	public HorizontalSliderUpdater(HorizontalSliderListener listener)
	{
		this.listener = listener;
	}

	@Override
	public void run()
	{
		listener.slider.setLabel(FormatUtils.format(listener.panel.coarseOffset));
	}
}
