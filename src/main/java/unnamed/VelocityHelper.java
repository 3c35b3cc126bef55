/*
 * Tracks fling velocity for one input device and pointer and feeds it into a ValueControl.
 * addMovement first reloads the minimum and maximum fling limits when source, device or pointer
 * changes. It then computes the velocity, scales it by the control's value, clamps it and stores
 * it. The two interfaces let callers replace the limit lookup and the velocity computation; the
 * two-argument constructor uses the static helpers.
 */
package unnamed;

import android.content.Context;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

public class VelocityHelper {
	public final VelocityCalculator calculator;
	public final ValueControl settings;
	public final ScrollConfigurer configurer;
	/**
	 * -1 guarantees the first updateDevice call fetches limits.
	 */
	public int pointerId = -1;
	public float velocity;
	public final Context context;
	public VelocityTracker velocityTracker;
	public final int[] limits;

	public VelocityHelper(Context context, ValueControl settings) {
		this(context, settings, new ScrollConfigurer() {
			@Override
			public void configure(Context x, int[] out, MotionEvent event, int y) 
			{
				computeFlingLimits(x, out, event, y);
			}
		}, new VelocityCalculator() {
			@Override
			public float calculate(VelocityTracker tracker, MotionEvent x, int y) 
			{
				return computeVelocity(tracker, x, y);
			}
		});
	}

	public VelocityHelper(Context context, ValueControl settings, ScrollConfigurer configurer,
			VelocityCalculator calculator) 
	{
		super();
		this.settings = settings;
		// limits[0] is the minimum and limits[1] the maximum; a minimum of Integer.MAX_VALUE makes
		// addMovement treat flinging as unavailable.
		this.limits = new int[] { Integer.MAX_VALUE, 0 };
		this.context = context;
		this.configurer = configurer;
		this.calculator = calculator;
	}

	public static void computeFlingLimits(Context context, int[] out, MotionEvent event, int pointerId)
	{
		ViewConfiguration conf = ViewConfiguration.get(context);
		out[0] = FlingVelocityUtils.getMinFlingVelocity(context, conf, event.getDeviceId(), pointerId,
				event.getSource());
		out[1] = FlingVelocityUtils.getMaxFlingVelocity(context, conf, event.getDeviceId(), pointerId,
				event.getSource());
	}

	/**
	 * Adds the event before computing, so the current sample counts.
	 */
	public static float computeVelocity(VelocityTracker tracker, MotionEvent event, int pointerId)
	{
		VelocityTrackers.addMovement(tracker, event);
		VelocityTrackers.computeVelocity(tracker, 1000);
		return VelocityTrackers.getVelocity(tracker, pointerId);
	}

	public final boolean updateDevice(MotionEvent e, int curId) 
	{
		boolean changed = false;		
		
		int source = e.getSource();
		int device = e.getDeviceId();
		// Limits reload only when source, device or pointer differ from the last event; a true
		// result makes addMovement reset the control.
		if (this.source != source || this.deviceId != device || this.pointerId != curId) 
		{
			this.configurer.configure(this.context, this.limits, e, curId);
			this.source = source;
			this.deviceId = device;
			this.pointerId = curId;
			changed = true;
		}

		return changed;
	}

	public final float calculateVelocity(MotionEvent e, int curId) 
	{
		if (this.velocityTracker == null) 
		{
			this.velocityTracker = VelocityTracker.obtain();
		}

		float vel = this.calculator.calculate(this.velocityTracker, e, curId);
		return vel;
	}

	public void addMovement(MotionEvent e, int curId) 
	{
		boolean changed = this.updateDevice(e, curId);
		// With no usable minimum, the tracker is released; calculateVelocity obtains a new one on
		// demand.
		if (this.limits[0] == Integer.MAX_VALUE) 
		{
			if (this.velocityTracker != null) 
			{
				this.velocityTracker.recycle();
				this.velocityTracker = null;
			}
		} 
		else {
			float v = this.calculateVelocity(e, curId) * this.settings.getValue();
			float sign = Math.signum(v);
			// Resets on a device change or a direction flip, and a zero velocity never counts as a
			// flip: stored 120 followed by -40 resets.
			boolean shouldReset = changed
					|| sign != Math.signum(this.velocity) && sign != 0.0F;
			if (shouldReset) 
			{
				this.settings.reset();
			}

			float absV = Math.abs(v);

			// Speeds below the minimum leave the stored velocity unchanged. Others are clamped to
			// plus or minus the maximum, e.g. max 8000 turns -9500 into -8000, and become 0 if the
			// control rejects them.
			if (!(absV < (float) this.limits[0])) 
			{
				v = Math.max((float) (-this.limits[1]),
						Math.min(v, (float) this.limits[1]));
				if (!this.settings.accepts(v)) {
					v = 0.0F;
				}

				this.velocity = v;
			}
		}
	}

	/**
	 * Same -1 starting value as pointerId, so the first event always counts as a device change.
	 */
	public int source = -1;
	public int deviceId = -1;

	public interface ScrollConfigurer
	{
		void configure(Context x, int[] out, MotionEvent event, int y);
	}
	
	public interface VelocityCalculator 
	{
		float calculate(VelocityTracker tracker, MotionEvent x, int y);
	}
}
