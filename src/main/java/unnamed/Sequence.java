package unnamed;

import java.util.Vector;

/**
 * A MIDI sequence made of tracks.
 */
public class Sequence
{
	/**
	 * Timing division type.
	 */
	public float divisionType;

	/**
	 * Resolution.
	 */
	public int resolution;

	/**
	 * Container for the tracks that belong to this {@code Sequence}.
	 */
	public Vector tracks;

	/**
	 * Creates a new {@code Sequence} instance.
	 * @param divisionType timing division type to use,
	 * one of 0, 24, 25, 30 or 29.97
	 * @param resolution resolution of the sequence
	 * @throws MessageException if {@code divisionType} is not supported
	 */
	public Sequence(float divisionType, int resolution) throws MessageException
	{
		// Validated before any field is set.
		if (!isValidDivisionType(divisionType))
		{
			throw new MessageException("Unsupported division type: " + divisionType);
		}
		this.divisionType = divisionType;
		this.resolution = resolution;
		this.tracks = new Vector();
	}

	/**
	 * Exact float comparison: only the literal 29.97F matches, not a computed near value.
	 */
	public static boolean isValidDivisionType(float divisionType)
	{
		return (divisionType == 0.0F || divisionType == 24.0F ||
			divisionType == 25.0F || divisionType == 30.0F ||
			divisionType == 29.97F);
	}

	public PatternEvent addTrack()
	{
		PatternEvent track = new PatternEvent();
		tracks.add(track);
		return track;
	}

	/**
	 * Returns the division type used for this {@code Sequence}.
	 * @return timing division type used for this {@code Sequence}
	 */
	public float getDivisionType()
	{
		return divisionType;
	}

	/**
	 * Returns the resolution of this {@code Sequence}.
	 * @return resolution of this {@code Sequence}
	 */
	public int getResolution()
	{
		return resolution;
	}

	/**
	 * Returns an array containing all tracks managed by this
	 * {@code Sequence}.
	 * @return array of tracks from this {@code Sequence},
	 * or an empty array if there are no tracks in this {@code Sequence}
	 */
	public PatternEvent[] getTrackArray()
	{
		// The array is sized exactly, so toArray fills it in insertion order.
		PatternEvent[] result = new PatternEvent[tracks.size()];
		tracks.toArray(result);
		return result;
	}
}
