/*
 * Each tick pulls the panel's coarse offset one step toward zero and mirrors it on the slider,
 * then ends the timer once the offset reaches zero.
 */
package unnamed;

public class HorizontalSliderRepeatTask implements TickListener
{
	private final HorizontalSliderListener listener;

	public HorizontalSliderRepeatTask(HorizontalSliderListener listener)
	{
		this.listener = listener;
	}

	@Override
	public void tick()
	{
		if(!listener.controls.slidersEnabled)
		{
			listener.stopRepeat();
			listener.resetSlider();
			return;
		}
		
		if(listener.repeatTimer != null)
		{
			ParameterPanel panel = listener.panel;
			int coarseOffset = panel.coarseOffset;
			// Steps are 2, or 1 when starting from ±1, so 5 goes to 3, then 1, then 0.
			if(coarseOffset > 0)	panel.octaveOffset(coarseOffset - ((coarseOffset == 1) ? 1 : 2), true);
			else if(coarseOffset < 0)	panel.octaveOffset(coarseOffset + ((coarseOffset == -1) ? 1 : 2), true);
			
			if(!panel.labelVisible)	panel.showTrackLabel();
			
			listener.slider.setProgress(panel.coarseOffset + 100);
			// The label is refreshed through the slider's post queue rather than set directly.
			listener.slider.post(listener.updater);
			
			if(panel.coarseOffset == 0)	listener.stopRepeat();
		}
	}
}
