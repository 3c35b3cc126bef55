package unnamed;

import java.io.IOException;
import java.io.InputStream;

/**
 * Static helpers for reading events out of PatternEvent tracks.
 */
public abstract class MidiUtils
{
	/**
	 * Returns a {@link MetaMessage} contained in a {@link PatternEvent}.
	 * @param x the {@code PatternEvent} to inspect
	 * @param index the index of the event in the {@code PatternEvent}
	 * @return the {@code MetaMessage} at the specified position,
	 * or {@code null} if the event at the specified position
	 * is not a {@code MetaMessage}
	 * @throws NullPointerException if {@code x} is {@code null}
	 */
	public static MetaMessage getMetaEvent(PatternEvent x, int index)
	{
		ByteMessage msg = x.get(index).getValue();
		if (msg instanceof MetaMessage)
		{
			return (MetaMessage) msg;
		}
		return null;
	}

	/**
	 * Returns a {@link ChannelEvent} contained in a {@link PatternEvent}.
	 * @param x the {@code PatternEvent} to inspect
	 * @param index the index of the event in the {@code PatternEvent}
	 * @return the {@code ChannelEvent} at the specified position,
	 * or {@code null} if the event at the specified position
	 * is not a {@code ChannelEvent}
	 * @throws NullPointerException if {@code x} is {@code null}
	 */
	public static ChannelEvent getChannelEvent(PatternEvent x, int index)
	{
		ByteMessage msg = x.get(index).getValue();
		if (msg instanceof ChannelEvent)
		{
			return (ChannelEvent) msg;
		}
		return null;
	}

	/**
	 * Guesses a track name, based on the first {@link TimestampedValue} in the event array.
	 * @param x track to inspect
	 * @return the track name, or {@code "<unnamed track>"} if none is found
	 */
	public static String getTrackName(PatternEvent x)
	{
		String name = null;
		MetaMessage meta = getMetaEvent(x, 0);
		// Only the first event is checked. Meta type 3 is the standard track name event.
		if (meta != null && meta.getType() == 3)
		{
			byte[] data = meta.getData();
			if (meta.getLength() > 0)
			{
				// Decoded with the platform default charset; empty data falls back to the
				// placeholder.
				name = new String(data);
			}
		}
		if (name == null)
		{
			name = "<unnamed track>";
		}
		return name;
	}

	/**
	 * Checks if a {@code TimestampedValue} contains a NOTE OFF event.
	 * @param value {@code TimestampedValue} to check
	 * @return {@code true} if the {@code TimestampedValue} contains
	 * a NOTE OFF event, {@code false} otherwise
	 * @throws NullPointerException if {@code value} is {@code null}
	 */
	public static boolean isNoteOff(TimestampedValue value)
	{
		ByteMessage msg = value.getValue();
		if (msg instanceof ChannelEvent)
		{
			ChannelEvent cm = (ChannelEvent) msg;
			int command = cm.getCommand();
			// By MIDI convention, NOTE ON with velocity 0 also counts as NOTE OFF.
			return (command == 0x80 || (command == 0x90 && cm.getData2() == 0));
		}
		return false;
	}

	/**
	 * Checks if a {@code TimestampedValue} contains a NOTE ON event
	 * with non-zero velocity.
	 * @param value {@code TimestampedValue} to check
	 * @return {@code true} if the {@code TimestampedValue} contains
	 * a NOTE ON event with non-zero velocity, {@code false} otherwise
	 * @throws NullPointerException if {@code value} is {@code null}
	 */
	public static boolean isNoteOn(TimestampedValue value)
	{
		ByteMessage msg = value.getValue();
		if (msg instanceof ChannelEvent)
		{
			ChannelEvent cm = (ChannelEvent) msg;
			return (cm.getCommand() == 0x90 && cm.getData2() > 0);
		}
		return false;
	}

	/**
	 * Creates a {@link Sequence} from a MIDI file.
	 * @param source path of the MIDI file
	 * @return {@code Sequence} decoded from {@code source}
	 * @throws RuntimeException if {@code source} cannot be parsed
	 */
	public static Sequence loadSequence(String source)
	{
		// Parse failures are rethrown unchecked. The stream is closed on both paths.
		InputStream in = ServiceHolder.eventBus.openResource(source);
		Sequence sequence;
		try
		{
			sequence = ParserRegistry.parseStream(in);
		}
		catch (IOException | MessageException e)
		{
			throw new RuntimeException(e);
		}
		finally
		{
			// Close errors are dropped so they cannot replace the result or the parse error.
			try
			{
				in.close();
			}
			catch (IOException e)
			{
			}
		}
		return sequence;
	}

	/**
	 * Find the first channel for the given track
	 * @param x track to retrieve channel from
	 * @return first channel, or -1 if no channel information is found for this track
	 * @throws NullPointerException if {@code x} is {@code null}
	 */
	public static int findChannel(PatternEvent x)
	{
		for (int i = 0, len = x.size(); i < len; i++)
		{
			ChannelEvent cm = getChannelEvent(x, i);
			if (cm != null)
			{
				int cmd = cm.getCommand();
				// Only channel voice commands carry a channel; other messages are skipped.
				if ((cmd == 0x80) || (cmd == 0x90) || (cmd == 0xA0) || (cmd == 0xB0) ||
					(cmd == 0xC0) || (cmd == 0xD0) || (cmd == 0xE0))
				{
					return cm.getChannel();
				}
			}
		}
		return -1;
	}

	/**
	 * Finds the next NOTE OFF event that shuts off a NOTE ON for the specified key.
	 * @param x {@code PatternEvent} to inspect
	 * @param offset index of the first event to inspect
	 * @param key the key to find the NOTE OFF event for
	 * @return {@code TimestampedValue} containing the NOTE OFF event for the specified key, or
	 * {@code null} if no matching NOTE OFF event was found
	 */
	public static TimestampedValue findNoteOff(PatternEvent x, int offset, int key)
	{
		// Matches the first NOTE OFF for the key on any channel. An offset past the end returns
		// null.
		for (int i = offset, len = x.size(); i < len; i++)
		{
			TimestampedValue value = x.get(i);
			if (isNoteOff(value))
			{
				ChannelEvent cm = (ChannelEvent) value.getValue();
				if (cm.getData1() == key)
				{
					return value;
				}
			}
		}
		return null;
	}

	/**
	 * Counts the number of times a NOTE ON event occurs.
	 * @param x PatternEvent to inspect
	 * @return number of times a NOTE ON event occurs in the specified
	 * {@code PatternEvent}
	 */
	public static int countNoteOns(PatternEvent x)
	{
		int c = x.size();
		int numNoteOns = 0;
		for (int i = 0; i < c; i++)
		{
			if (isNoteOn(x.get(i)))
			{
				numNoteOns++;
			}
		}
		return numNoteOns;
	}

	public static TimeBase getTimeBase(Sequence sequence)
	{
		float divisionType = sequence.getDivisionType();
		int res = sequence.getResolution();
		return new TimeBase(divisionType, res);
	}

	/**
	 * Converts microseconds to BPM.
	 * @param ms microseconds value to convert
	 * @return BPM corresponding to {@code ms} microseconds
	 */
	public static float microsecondsToBpm(int ms)
	{
		// Microseconds per quarter note to BPM: 500000 gives 120. Zero gives Infinity.
		return 60000000F / (float) ms;
	}

	public static float getTempo(PatternEvent x)
	{
		for (int i = 0, len = x.size(); i < len; i++)
		{
			MetaMessage mm = getMetaEvent(x, i);
			if (mm != null && mm.getType() == 0x51)
			{
				byte[] data = mm.getData();
				// 24-bit big-endian value; masks stop sign extension. Bytes 07 A1 20 give 500000,
				// which is 120 BPM. Returns -1 when absent.
				return microsecondsToBpm(((data[0] & 0xFF) << 16)
					| ((data[1] & 0xFF) << 8)
					| (data[2] & 0xFF));
			}
		}
		return -1f;
	}

	public static TimeSignature getTimeSignature(PatternEvent x)
	{
		for (int i = 0, len = x.size(); i < len; i++)
		{
			MetaMessage mm = getMetaEvent(x, i);
			// Reads four data bytes; the denominator is stored as a power of two, so 3 means 8.
			if (mm != null && mm.getType() == 0x58)
			{
				byte[] data = mm.getData();
				TimeSignature ts = new TimeSignature();
				ts.numerator = data[0] & 0xFF;
				ts.denominatorExponent = data[1] & 0xFF;
				ts.clocksPerClick = data[2] & 0xFF;
				ts.thirtySecondsPerQuarter = data[3] & 0xFF;
				return ts;
			}
		}
		return null;
	}
}
