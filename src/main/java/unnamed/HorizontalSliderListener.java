/*
 * Drives a coarse offset from a horizontal slider centred at progress 100, so progress 103 sets an
 * offset of 3 on the panel. Touch start creates a repeating timer that runs
 * HorizontalSliderRepeatTask, and touch release cancels it. Whenever controls.slidersEnabled is
 * false, a touch callback instead resets the panel offset to 0 and the slider to centre.
 */
package unnamed;

import com.jalvilix.android.common.seekbar.HorizontalSeekBar;

public class HorizontalSliderListener extends SeekBarListenerAdapter
{
	public RepeatingTimer repeatTimer;
	public final ParameterPanel panel;
	public final HorizontalSeekBar slider;
	public final OscillatorControls controls;
	public Runnable updater = new HorizontalSliderUpdater(this);
	public TickListener repeatTask = new HorizontalSliderRepeatTask(this);	
	
	public HorizontalSliderListener(ParameterPanel panel, HorizontalSeekBar slider, OscillatorControls controls)
	{
		this.panel = panel;
		this.slider = slider;
		this.controls = controls;
	}
	
	@Override
	public void onStartTrackingTouch(HorizontalSeekBar seekBar)
	{
		if(!controls.slidersEnabled)
		{
			resetSlider();	
			return;
		}
		
		startRepeat();
	}
	
	@Override
	public void onProgressChanged(HorizontalSeekBar seekBar, int progress, boolean fromUser)
	{
		if(fromUser)
		{
			if(!controls.slidersEnabled)
			{
				resetSlider();
				return;
			}
			
			int coarseOffset = progress - 100;
			panel.octaveOffset(coarseOffset, true);
		
			if(!panel.labelVisible)	panel.showTrackLabel();
			slider.setLabel(FormatUtils.format(coarseOffset));
		}
	}
	
	@Override
	public void onStopTrackingTouch(HorizontalSeekBar seekBar)
	{
		if(!controls.slidersEnabled)
		{
			resetSlider();
			return;
		}
		
		stopRepeat();
	}
	
	/**
	 * The task checks repeatTimer on each tick, so stopRepeat setting it to null also makes any
	 * late tick do nothing.
	 */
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
	
	public void resetSlider()
	{
		panel.octaveOffset(0, false);
		slider.setProgress(100);				
	}
}
