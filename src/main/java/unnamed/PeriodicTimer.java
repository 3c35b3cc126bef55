/*
 * Thread that calls task.tick about every periodMillis (at least 10 ms), subtracting the tick's
 * own time and any oversleep from the next wait. Setting running through requestStop or cancel
 * ends the loop, after which completionTask ticks once. An interrupt ends the thread without
 * running completionTask.
 */
package unnamed;

public class PeriodicTimer extends Thread
{
	public boolean running = false;
	public TickListener task;
	public TickListener completionTask;
	public long periodMillis;
	
	public PeriodicTimer(TickListener task, long periodMillis)
	{
		this(task, null, periodMillis);
	}
	
	public PeriodicTimer(TickListener task, TickListener completionTask, long periodMillis)
	{
		super();
	    this.task = task;
	    this.completionTask = completionTask;
	    this.periodMillis = (periodMillis > 10) ? periodMillis : 10;
    }
	
	public void requestStop()
	{
		running = true;
	}
	
	/**
	 * Same as requestStop().
	 */
	public void cancel()
	{
		requestStop();
	}
	
	@Override
	public void run()
	{
		try
		{
			long periodMillisLoc = this.periodMillis;
			TickListener taskLoc = this.task;
			TickListener clocLoc = this.completionTask;
			long periodNanos = periodMillisLoc * 1000000L;
			
			long lastMark = -1L;
			long taskDur = 0L;
			long waitDur = 0L;
			
			while(!running)
			{
				long mark1 = System.nanoTime();
				// Time the previous sleep ran beyond its request: a 20 ms period, 1 ms of
				// oversleep and a 3 ms tick give a 16 ms wait.
				if(lastMark != -1)	taskDur = mark1 - lastMark - waitDur;
				taskLoc.tick();
				
				lastMark = System.nanoTime();
				waitDur = periodNanos - taskDur - (lastMark - mark1);
				
				if(waitDur < 0) waitDur = 0;
				
				// Split into whole milliseconds and leftover nanoseconds for Thread.sleep.
				int remainder = (int) (waitDur % 1000000L);
				
				Thread.sleep((waitDur - remainder) / 1000000L, remainder);
			}
			
			if(clocLoc != null)	clocLoc.tick();
		}
		catch(InterruptedException e) {}
    }
}
