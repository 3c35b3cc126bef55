/*
 * Runs a RepeatingTimer's tick on its own thread at a fixed period. Each sleep is shortened by the
 * tick's run time and by any oversleep in the previous cycle, so ticks stay near the period on
 * average. The loop ends after requestStop, after the pacer reports cancelled, or on interrupt.
 */
package unnamed;

public class PacedThread extends Thread
{
	public long periodMillis;
	public RepeatingTimer pacer;
	public boolean stopped = false;
	
	public PacedThread(RepeatingTimer pacer, long periodMillis)
	{
		this.pacer = pacer;
		// Periods of 10 ms or less are raised to 10 ms.
		this.periodMillis = periodMillis<=10? 10 : periodMillis;
	}
	
	public void requestStop()
	{
		stopped = true;
	}
	
	@Override
	public void run()
	{
		try
		{
			long periodNanos = periodMillis*1000000L;
			
			long startTime = 0;
			long currentTime = -1;
			long sleepTime = 0;
			long delayCompensation = 0;
			
			while(!stopped)
			{
				startTime = System.nanoTime();
				
				// time lost beyond the planned sleep of the previous cycle
				if(currentTime != -1) delayCompensation = startTime-currentTime-sleepTime;

				if(!pacer.cancelled)
				{
					pacer.tick();
				}
				// A cancelled pacer still gets one more sleep before the loop condition ends the
				// thread.
				if(pacer.cancelled) requestStop();

				sleepTime = periodNanos-delayCompensation;
				
				currentTime = System.nanoTime();
				// For example, with a 20 ms period, a 5 ms tick and a 1 ms oversleep last cycle,
				// the sleep is 20 − 1 − 5 = 14 ms.
				sleepTime-=(currentTime-startTime);
				sleepTime = (sleepTime<0)? 0 : sleepTime;
				
				// The nanosecond remainder stays within 0 to 999999, as Thread.sleep requires;
				// 14,300,000 ns splits into 14 ms and 300000 ns.
				int nanoPart = (int)(sleepTime%1000000L);
				long milliPart = (sleepTime-(long)nanoPart)/1000000L;
				
				Thread.sleep(milliPart, nanoPart);
			}
		}
		catch(InterruptedException ie) {}
	}
}
