/*
 * Estimates scroll speed from a short history of MotionEvent scroll-axis values. addMovement
 * records each event's scroll amount and time in a 20-slot ring and starts over after a gap longer
 * than 40 ms. computeVelocity drops points more than 100 ms older than the newest and turns the
 * rest into a speed in scroll units per millisecond. limitVelocity stores that speed, signed and
 * clamped, for getVelocity to report.
 */
package unnamed;

import android.view.MotionEvent;

public class AxisVelocityTracker
{
	private static final int HISTORY_SIZE = 20;
	private static final int HORIZON = 100;
	private static final int ASSUME_POINTER_MOVE_STOPPED_TIME = 40;
	public final float[] positions = new float[HISTORY_SIZE];
	public final long[] timestamps = new long[HISTORY_SIZE];
	public float velocity = 0.0f;
	public int pointCount = 0;
	public int headIndex = 0;
	
	/**
	 * Inverse of energy = v * |v| / 2: an accumulator of 8 gives 4, and -8 gives -4.
	 */
	public static float signedSqrt(float valA)
	{
		return (valA < 0.0f ? -1.0f : 1.0f) * (float) Math.sqrt(2.0f * Math.abs(valA));
	}
	
	public void addMovement(MotionEvent eventObj)
	{
		long timestamp = eventObj.getEventTime();
		
		if(pointCount != 0)
		{
			long timeDelta = timestamp - timestamps[headIndex];
			if(timeDelta > ASSUME_POINTER_MOVE_STOPPED_TIME)	clear();
		}
		
		// clear leaves headIndex where it was, so a new run simply continues around the ring.
		headIndex = (headIndex + 1) % HISTORY_SIZE;
		
		if(pointCount != HISTORY_SIZE)	pointCount++;
		
		positions[headIndex] = eventObj.getAxisValue(MotionEvent.AXIS_SCROLL);
		timestamps[headIndex] = timestamp;		
	}
	
	public final void clear()
	{
		pointCount = 0;
		velocity = 0.0f;
	}
	
	public void limitVelocity(int direction, float maxVelocity)
	{
		velocity = computeVelocity() * direction;
		
		if(velocity < -Math.abs(maxVelocity))	velocity = -Math.abs(maxVelocity);
		else if(velocity > Math.abs(maxVelocity))	velocity = Math.abs(maxVelocity);
	}
	
	public float getVelocity(int id)
	{
		switch(id)
		{
			case MotionEvent.AXIS_SCROLL:
				return velocity;
			default:
				return 0;
		}
	}
	
	public final float computeVelocity()
	{
		if(pointCount < 2)	return 0.0f;
		
		// Oldest live slot: with head 2 and 5 points, (2 + 20 - 4) % 20 = 18.
		int originIndex = (headIndex + HISTORY_SIZE - (pointCount - 1)) % HISTORY_SIZE;
		long timestampOfLastPoint = timestamps[headIndex];
		
		// Dropping old points lowers pointCount itself, so later calls see the shortened history.
		while(timestampOfLastPoint - timestamps[originIndex] > HORIZON)
		{		
			pointCount--;
			originIndex++;
			originIndex %= HISTORY_SIZE;
		}
		
		if(pointCount < 2)	return 0.0f;
		
		if(pointCount == 2)
		{
			int index1 = (originIndex + 1) % HISTORY_SIZE;
			
			long duration = timestamps[index1] - timestamps[originIndex];
			
			if(timestamps[originIndex] == timestamps[index1])	return 0.0f;
			
			// Only the newer point's amount is divided by the gap; for example, 3 units over 10 ms
			// gives 0.3.
			float velocityAlt = (positions[index1]) / duration;
			return velocityAlt;
		}
				
		float accumulator = 0.0f;
		int scanState = 0;
		
		for(int index2 = 0; index2 < pointCount - 1; index2++)
		{
			int flipIndex = (index2 + originIndex);
			long tsNewer = timestamps[flipIndex % HISTORY_SIZE];
			long tsOlder = timestamps[(flipIndex + 1) % HISTORY_SIZE];
			
			if(tsOlder == tsNewer)	continue; //skip points where the time does not change
			
			scanState++;
			float velocity1 = signedSqrt(accumulator);
			float velocity2 = (positions[(flipIndex + 1) % HISTORY_SIZE]) / (timestamps[(flipIndex + 1) % HISTORY_SIZE] - tsNewer);
			
			// Each step adds the work needed to move from the current estimate to the segment's
			// speed, and the first step's contribution is halved.
			accumulator += (velocity2 - velocity1) * Math.abs(velocity2);
			if(scanState == 1)	accumulator = accumulator * 0.5f;
		}
		
		return signedSqrt(accumulator);
	}
}
