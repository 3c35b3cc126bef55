/*
 * Plays one track of patterns against a nanosecond position inside the current pattern. initType
 * builds the instrument, processors, buffers and event pool for the track type and must run before
 * initTracks, which fills the pattern slots. During playback renderBlock calls advancePosition,
 * which asks nextEventDelay how far off the next swung or straight step is. nextEventDelay also
 * handles bar ends, pending pattern switches and loop counts, and updateDisplayPosition follows
 * the heard position to move recorded values and send MIDI queued per step.
 */
package unnamed;

import com.jalvilix.audio.composer.MidiEvent;
import com.jalvilix.audio.composer.SequencerEvent;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * ModulationController sequencer.
 *
 * Manages playback state, timing, pattern switching and MIDI event queueing.
 */
public class Sequencer
{
	/**
	 * Window in nanoseconds within which nextEventDelay treats an ending bar or step as already
	 * ended; the step then starts early, and stepEarlyNanos records by how much.
	 */
	public static int stepLookaheadNanos = 50000;
	/**
	 * When set, syncToBeat skips snapping whole-beat differences and corrects the full difference.
	 */
	public static boolean driftSnapDisabled;
	// Longest gap in samples, set by the engine from its block size
	public static int maxGapSamples;
	/**
	 * One result object shared by every Sequencer; renderBlock fills it through advancePosition
	 * and reads frames and nanos right after.
	 */
	public static final RenderResult RENDER_RESULT = new RenderResult();
	public static final MidiPort NO_PORT = MidiPort.NONE;
	// Playback position inside the pattern in nanoseconds
	public long samplePosition;
	/**
	 * Sample rate and latency source set by initType; isLowLatency and the latency getters read
	 * it, so they need initType first.
	 */
	public ResampledAudioSource audioConfig;
	// Sample rate in Hz
	public int sampleRate;
	// Length of one bar in nanoseconds
	public long barLength;
	/**
	 * Samples in one straight step, computed by updateTiming and passed to every loadSample call.
	 */
	public int samplesPerStep;
	public long halfStepMillis;
	/**
	 * Set per track type by initType: 51, 24, 28 or 4, or the key row size plus 14 for type 1.
	 */
	public int eventPoolSize;
	/**
	 * Record buffer of the main grid, sized per type by initType; fxRecordBuffers holds one buffer
	 * per effect processor and stays null for type 4.
	 */
	public SampleBuffers mainRecordBuffer;
	public SampleBuffers[] fxRecordBuffers;
	public AudioSource fxSource;
	// Length of the whole pattern in beats
	public double loopLengthBeats;
	/**
	 * Loop-count stop. While stopAfterLoops is set, nextEventDelay counts loopsUntilStop down at
	 * each pattern end. When restartOnLoop is set, one loop end is spent on a tempo sync and a
	 * counter reset instead of counting.
	 */
	public boolean restartOnLoop;
	public int loopsUntilStop;
	public boolean stopAfterLoops;
	/**
	 * Running is playing with paused false; paused alone is a held position that startPlayback
	 * resumes from; both false is stopped (isStopped).
	 */
	public boolean playing;
	public boolean recording;
	public boolean paused;
	public boolean stepsPerBeatChangePending;
	/**
	 * Set by closeTake so that a following start opens no take; activatePattern and resetTransport
	 * clear it.
	 */
	public boolean takeHandled;
	/**
	 * Tempo in beats per minute as setTempo stored it, already clamped there; readers use
	 * getClampedTempo.
	 */
	public float tempo;
	/**
	 * Bar and step indices of the play position as nextEventDelay last computed them, one step
	 * index for each step grid.
	 */
	public int bar;
	public int swungStep;
	public int straightStep;
	// 0: swung step due, 1: straight step due, 2: both due
	public int pendingRender;
	/**
	 * Shown bar, step and fractional step of the heard position (play position minus latency),
	 * changed only through setDisplayedBar and setDisplayedPosition.
	 */
	public int displayedBar;
	public int displayedStep;
	public float displayedPosition;
	/**
	 * Set by startPlayback. While it is set, the shown bar and step stay put and no queued MIDI is
	 * sent, until a reported bar or step equals the shown one.
	 */
	public boolean seekPending;
	/**
	 * Steps last seen by updateDisplayPosition; a change from these values triggers recorded-value
	 * moves and MIDI flushing.
	 */
	public int lastSwungStep;
	/**
	 * Created by initType. queueMidi takes events from it, and the events go back through recycle
	 * when sent or after a stop.
	 */
	public ObjectPool midiEventPool;
	public int lastStraightStep;
	/**
	 * pattern is the one playing, patterns holds one pattern per slot, and patternIndex is the
	 * slot in use (-1 while restoreStoredPattern waits). Once storePatternTask has put a copy in
	 * the slot, pattern differs from patterns[patternIndex].
	 */
	public ModulationController pattern;
	public ModulationController[] patterns;
	public int patternIndex;
	public TakeLog takeLog;
	// Song mode: plays the takes of takeLog at the song position
	public final TakeScheduler scheduler = new TakeScheduler();
	/**
	 * When set, edits go to a copy: activatePattern and setStoreEdits schedule storePatternTask,
	 * markEdited is ignored, and clearing the flag restores the stored copy.
	 */
	public boolean storeEdits = false;
	/**
	 * With queueing on, pattern requests line up in patternQueue. With it off, a request replaces
	 * the single pending switch, or switches at once when stopped.
	 */
	public boolean queueEnabled = false;
	/**
	 * Open take from startTake; finishTake always clears it.
	 */
	public TakeMarker.Span currentTake = null;
	public boolean coreInitialized = false;
	/**
	 * Set at the end of initTracks; before that, switchTrack does not rescale the position.
	 */
	public boolean initialized = false;
	/**
	 * Loops counted since the last reset, advanced at each pattern end and each jump; a reset
	 * asked for while playing waits in cycleCounterResetPending.
	 */
	public int cycleCounter = 0;
	public boolean cycleCounterResetPending = false;
	/**
	 * Step lengths in nanoseconds for one swing cycle, filled by updateTiming; stepLength indexes
	 * them modulo the cycle.
	 */
	public long[] swungStepLengths = new long[12];
	public long[] straightStepLengths = new long[12];
	/**
	 * Sequencer events waiting for the next rendered block; renderBlock moves them all into it and
	 * empties the list.
	 */
	public final ObjectArrayList pendingEvents = new ObjectArrayList(SequencerEvent.class, 100);
	public boolean reservedFlag = false;
	public boolean reservedSwitch = false;
	/**
	 * When set, syncToBeat skips the whole-beat snap for this instance, as driftSnapDisabled does
	 * for all of them.
	 */
	public boolean driftCorrectionSuspended = false;
	/**
	 * Drift state from syncToBeat. driftTotal sums the deltas until it passes 10 ms, and
	 * driftPending is the delta to apply. The sign of driftRemainder (the part below one step)
	 * picks which advancePosition pass applies it, and driftBars is the whole-bar part.
	 */
	public long driftTotal = 0L;
	public long driftPending = 0L;
	public long driftRemainder = 0L;
	public int driftBars = 0;
	/**
	 * Track type from initType: 0 builds a DrumInstrument, 1 a KeyInstrument, 2 an FxSource with
	 * three send processors, 3 two master processors, and 4 plays the engine itself. It stays -1
	 * until initType runs.
	 */
	public int type = -1;
	public Instrument instrument = null;
	/**
	 * Channel given to initType; it goes with program changes and with drum and pad values sent to
	 * the engine.
	 */
	public int channel = -1;
	/**
	 * Recorded synth notes still held, keyed by note number; a repeated note replaces its earlier
	 * entry.
	 */
	public SparseArrayCompat heldNotes = new SparseArrayCompat(20);
	/**
	 * How far ahead of its exact time nextEventDelay took the last step or bar end;
	 * advancePosition subtracts it in the pass after the step.
	 */
	public long stepEarlyNanos = 0L;
	/**
	 * Set by requestResync and cleared by syncTempo, which the next bar end inside the lookahead
	 * calls.
	 */
	public boolean resyncPending = false;
	/**
	 * An unforced start waiting for syncToBeat to start it on the beat.
	 */
	public boolean startPending = false;
	/**
	 * Whether the drum step light is on; setDisplayedPosition turns it on and off.
	 */
	public boolean stepLit = false;
	/**
	 * The resolution the timing was last applied with; during playback a change waits for
	 * renderBlock.
	 */
	public int stepsPerBeat = 0;
	public boolean unsavedEdits = false;
	/**
	 * patternQueue holds switches waiting behind the pending one; queuedPattern is the pending
	 * switch, valid only while patternQueued is set.
	 */
	public ObjectQueue patternQueue = new ObjectQueue(32);
	public QueuedPattern queuedPattern = new QueuedPattern();
	public boolean patternQueued = false;
	// Stores a copy of the current pattern into its slot
	public final TimerCallback storePatternTask = new TimerCallback()
	{
		@Override
		public void onTimer()
		{
			try
			{
				// patternIndex is -1 while a restore is pending, and then nothing is stored.
				Sequencer sequencer = Sequencer.this;
				int index = sequencer.patternIndex;
				if(index != -1)
				{
					sequencer.patterns[index] = SequenceCopier.duplicatePattern(sequencer.pattern);
				}
			}
			catch(Exception e)
			{
			}
		}
	};
	public boolean reservedMode = false;
	public int reservedIndex = -1;
	public QueuedPattern reservedRequest = null;
	public int[] reservedValues = null;
	// Sample-accurate MIDI events waiting for their step
	public ObjectQueue swungMidiQueue = new ObjectQueue(512);
	public ObjectQueue straightMidiQueue = new ObjectQueue(512);
	/**
	 * The owning engine. It receives MIDI, transport output and track notifications, and it
	 * supplies the position, beat times and the record and sync flags.
	 */
	public final SequencerBase engine;
	// Track state the engine and the panel set: armed for recording (startedFlag), muted, soloed,
	// a stop asked for at the next boundary (pendingStop, stopRequested) and the repeat timer's
	// hold (stopping, cleared by the engine's tick listener)
	public boolean startedFlag;
	public boolean muted;
	public boolean soloed;
	public boolean pendingStop;
	public boolean stopRequested;
	public boolean stopping;
	// The unit's on switch, set from the panel (setVoiceFlag) and shown on its meter and switch
	public boolean enabled = true;
	// The patterns the panel edits step by step (writeStepValue, setStepNote)
	public PatternSet track;

	public Sequencer(SequencerBase engine)
	{
		this.engine = engine;
	}

	// Moves values recorded around the step boundary into the step cells (-128 marks an empty value)
	public static void applyRecordedValues(TileGrid track, int barIndex, int stepIndex)
	{
		// Called on every swung step change while recording. For each parameter only the first
		// non-empty entry of primary, secondary and tertiary acts: primary is written into the
		// reached cell, secondary is only emptied, and tertiary is written back. The entry acted
		// on becomes -128. Every buffer row must be as long as primary.
		SampleBuffers buffer = track.buffers;
		byte[] ahead = buffer.primary;
		byte[] current = buffer.secondary;
		byte[] next = buffer.tertiary;
		int length = ahead.length;
		for(int i = 0; i < length; i++)
		{
			byte value = ahead[i];
			if(value != -128)
			{
				track.cells[barIndex][stepIndex].markers[i] = value;
				ahead[i] = -128;
			}
			else if(current[i] != -128)
			{
				current[i] = -128;
			}
			else
			{
				byte nextValue = next[i];
				if(nextValue != -128)
				{
					track.cells[barIndex][stepIndex].markers[i] = nextValue;
					next[i] = -128;
				}
			}
		}
	}

	/**
	 * Start of step count within a bar, as the sum of the lengths of steps 0 to count-1. Example:
	 * with 1.25e8 ns steps, count 3 gives 3.75e8 ns.
	 */
	public long sumStepLengths(int count, long[] lengths)
	{
		long sum = 0L;
		for(int i = 0; i < count; i++)
		{
			sum += stepLength(i, lengths);
		}
		return sum;
	}

	/**
	 * Step -1 makes queueMidi send at once instead of queueing.
	 */
	public void sendDrumNote(int track, int note, int velocity)
	{
		sendNoteEvent(track, note, velocity, -1, -1, false);
	}

	/**
	 * Lengths repeat every swing cycle; if swingCycle returns 2, step 13 reads lengths[1].
	 */
	public long stepLength(int index, long[] lengths)
	{
		return lengths[index % MidiSettings.swingCycle(getPeriodCount())];
	}

	/**
	 * Bit 0x10 of the flag set enables each kind of output. The selected channel is also echoed,
	 * and with the effect port open the note is mirrored as a mapped controller.
	 */
	public void sendNoteEvent(int track, int note, int velocity, int offset, int step, boolean swung)
	{
		if(MidiSettings.outputEnabled && (MidiSettings.midiNoteData & 0x10) == 16)
		{
			queueMidi(MidiSettings.drumPorts[track], track == engine.primaryTrack ? MidiSettings.drumEchoPort : NO_PORT, 2, note, velocity, offset, step, swung);
			if(MidiSettings.fxPort.isOpen())
			{
				// The mirrored controller comes from noteMap for the track's mapped note; -1 there
				// skips it.
				int mapped = MidiMapping.drumTrackNote(track);
				int controller = MidiMapping.noteMap.lookup(mapped);
				if(controller != -1)
				{
					queueMidi(MidiSettings.fxPort, NO_PORT, 2, controller, velocity, offset, step, swung);
				}
			}
		}
	}

	/**
	 * Example: 1.25e8 ns at 44100 Hz gives 5512 samples.
	 */
	public int stepOffsetSamples(int index, long[] lengths)
	{
		return (int) (stepLength(index, lengths) * sampleRate / 1000000000L);
	}

	public void sendFxTrackParam(int track, byte value, int offset, int step)
	{
		// Controller path shared by the fx senders. A track or slot maps to a parameter and the
		// parameter to a controller; -1 at either stage drops the message. Values go through
		// fxValue and are never swung.
		if(MidiSettings.outputEnabled && (MidiSettings.midiCtrlData & 0x10) == 16)
		{
			int param = MidiMapping.fxTrackParam(track);
			if(param != -1)
			{
				int controller = MidiMapping.fxControllers.lookup(param);
				if(controller != -1)
				{
					queueMidi(MidiSettings.fxPort, NO_PORT, 3, controller, MidiMapping.fxValue(param, value), offset, step, false);
				}
			}
		}
	}

	public final void resetCycleCounter()
	{
		// Unlike requestCycleCounterReset, this resets at once, even while playing.
		cycleCounter = 0;
	}

	public void sendFxSendParam(int track, byte value, int offset, int step)
	{
		if(MidiSettings.outputEnabled && (MidiSettings.midiCtrlData & 0x10) == 16)
		{
			int param = MidiMapping.fxSendParam(track);
			if(param != -1)
			{
				int controller = MidiMapping.fxControllers.lookup(param);
				if(controller != -1)
				{
					queueMidi(MidiSettings.fxPort, NO_PORT, 3, controller, MidiMapping.fxValue(param, value), offset, step, false);
				}
			}
		}
	}

	public boolean isTakeActive()
	{
		return currentTake != null;
	}

	public void sendKeyPressure(int track, byte value, int slot, int offset, int step)
	{
		if(MidiSettings.outputEnabled && (MidiSettings.midiCtrlData & 0x10) == 16)
		{
			int param = MidiMapping.fxSlotParam(track, slot);
			if(param != -1)
			{
				int controller = MidiMapping.fxControllers.lookup(param);
				if(controller != -1)
				{
					queueMidi(MidiSettings.fxPort, NO_PORT, 3, controller, MidiMapping.fxValue(param, value), offset, step, false);
				}
			}
		}
	}

	// Counts how long recorded synth notes are held and drops stale ones
	public final void ageHeldNotes()
	{
		// Runs once per rendered straight step while recording, so length counts straight steps,
		// and a note held past 128 is dropped unwritten. After removeAt the next note sits at the
		// same index, so i is not advanced. A failed cast or a null value ends the pass for the
		// remaining notes.
		int i = 0;
		try
		{
			while(i < heldNotes.size())
			{
				if(++((HeldNote) heldNotes.valueAt(i)).length > 128)
				{
					heldNotes.removeAt(i);
					continue;
				}
				i++;
			}
		}
		catch(ClassCastException | NullPointerException e)
		{
		}
	}

	public void sendProgramChange(int track, byte value, int slot, int offset, int step)
	{
		if(MidiSettings.outputEnabled && (MidiSettings.midiCtrlData & 0x10) == 16)
		{
			int param = MidiMapping.fxSlotOption(track, slot);
			if(param != -1)
			{
				int controller = MidiMapping.fxControllers.lookup(param);
				if(controller != -1)
				{
					queueMidi(MidiSettings.fxPort, NO_PORT, 3, controller, MidiMapping.fxValue(param, value), offset, step, false);
				}
			}
		}
	}

	/**
	 * Sets the index and resets the mode to a switch at the loop end.
	 */
	public void setQueuedPattern(QueuedPattern entry, int index)
	{
		entry.index = index;
		entry.switchImmediately = false;
		entry.keepPosition = false;
	}

	/**
	 * Unlike the fx senders above, this takes an already mapped parameter and passes swung on.
	 */
	public void sendSustain(int param, byte value, int offset, int step, boolean swung)
	{
		if(MidiSettings.outputEnabled && (MidiSettings.midiCtrlData & 0x10) == 16)
		{
			int controller = MidiMapping.fxControllers.lookup(param);
			if(controller != -1)
			{
				queueMidi(MidiSettings.fxPort, NO_PORT, 3, controller, MidiMapping.fxValue(param, value), offset, step, swung);
			}
		}
	}

	/**
	 * Opens a take on the pattern at time; its end stays -1 until finishTake.
	 */
	public void startTake(int index, double time)
	{
		currentTake = TakeMarker.span(index, time, -1.0);
	}

	public void sendFxProgramChange(int program, int offset, int step)
	{
		// The program change and its controller copy (mapped parameter 93) are gated by separate
		// flag sets, so either, both or neither may go out.
		if(MidiSettings.outputEnabled && (MidiSettings.midiProgramChangeData & 0x10) == 16)
		{
			queueMidi(MidiSettings.fxPort, NO_PORT, 4, program, -1, offset, step, false);
		}
		if(MidiSettings.outputEnabled && (MidiSettings.midiCtrlData & 0x10) == 16)
		{
			int controller = MidiMapping.fxControllers.lookup(93);
			if(controller != -1)
			{
				queueMidi(MidiSettings.fxPort, NO_PORT, 3, controller, program, offset, step, false);
			}
		}
	}

	// Initialize sequencer based on sequencer type
	public void initType(ResampledAudioSource config, int type, int channel)
	{
		// Sets sampleRate and audioConfig, registers the type's instrument, source and processors
		// with the session, and sizes the buffers and the event pool; initTracks and rendering
		// need it first.
		audioConfig = config;
		sampleRate = config.getSampleRate();
		this.type = type;
		this.channel = channel;
		switch(type)
		{
			case 0:
			{
				fxRecordBuffers = new SampleBuffers[2];
				DrumInstrument drums = new DrumInstrument();
				EfxProvider[] processors = new EfxProvider[2];
				for(int i = 0; i < 2; i++)
				{
					EfxProvider processor = new EfxProvider();
					processor.init(config, false, 2);
					processors[i] = processor;
					ServiceHolder.session.addProcessor(processor);
					fxRecordBuffers[i] = new SampleBuffers(5);
				}
				drums.processors = processors;
				// drums.setup gets 1 when monoDrums is set and 2 otherwise; the two insert
				// processors each have their own five-entry record buffer.
				drums.setup(MidiSettings.monoDrums ? 1 : 2, 37, config);
				ServiceHolder.session.addInstrument(drums);
				instrument = drums;
				mainRecordBuffer = new SampleBuffers(33);
				eventPoolSize = 51;
				break;
			}
			case 1:
			{
				int voices = MidiSettings.keyVoices;
				// Buffer size needed for one key row
				int rowSize = voices * 2 + 62 + voices * 2;
				fxRecordBuffers = new SampleBuffers[2];
				KeyInstrument keys = new KeyInstrument();
				EfxProvider[] processors = new EfxProvider[2];
				for(int i = 0; i < 2; i++)
				{
					EfxProvider processor = new EfxProvider();
					processor.init(config, false, 2);
					processors[i] = processor;
					ServiceHolder.session.addProcessor(processor);
					fxRecordBuffers[i] = new SampleBuffers(5);
				}
				keys.processors = processors;
				keys.setup(MidiSettings.keyVoices, rowSize, config);
				ServiceHolder.session.addInstrument(keys);
				instrument = keys;
				mainRecordBuffer = new SampleBuffers(62);
				// Example: 8 voices give setup a row of 8*2+62+8*2 = 94, then an event count of
				// 108, so the pool holds 216.
				rowSize += 14;
				eventPoolSize = rowSize;
				break;
			}
			case 2:
			{
				FxSource source = new FxSource(this);
				source.init();
				// The sends run in the session (addFxProcessor); the source has no inserts
				source.providers = new EfxProvider[0];
				ServiceHolder.session.addSource(source);
				fxSource = source;
				mainRecordBuffer = new SampleBuffers(1);
				// The three send processors are registered as fx processors, each with a
				// five-entry record buffer; the main buffer has a single entry.
				fxRecordBuffers = new SampleBuffers[3];
				for(int i = 0; i < 3; i++)
				{
					EfxProvider processor = new EfxProvider();
					processor.init(config, true, 0);
					ServiceHolder.session.addFxProcessor(processor);
					fxRecordBuffers[i] = new SampleBuffers(5);
				}
				eventPoolSize = 24;
				break;
			}
			case 3:
			{
				mainRecordBuffer = new SampleBuffers(12);
				AudioOutputCore session = ServiceHolder.session;
				// The session is registered as its own processor; the two processors below are
				// added as master processors.
				session.addProcessor(session);
				fxRecordBuffers = new SampleBuffers[2];
				for(int i = 0; i < 2; i++)
				{
					EfxProvider processor = new EfxProvider();
					processor.init(config, false, 1);
					ServiceHolder.session.addMasterProcessor(processor);
					fxRecordBuffers[i] = new SampleBuffers(5);
				}
				eventPoolSize = 28;
				break;
			}
			case 4:
				// The engine itself is the audio source; no fx record buffers are made, so
				// fxRecordBuffers stays null.
				mainRecordBuffer = new SampleBuffers(2);
				ServiceHolder.session.addSource(engine);
				eventPoolSize = 4;
				break;
			default:
				// An unknown type returns before the pool is made, leaving coreInitialized false,
				// so initTracks then fails.
				ErrorLog.error("ERROR: Unsupported ParamSet type : ", type);
				return;
		}
		// Pool capacity is twice the per-type event count.
		midiEventPool = new ObjectPool(eventPoolSize * 2, MidiEvent.class);
		coreInitialized = true;
	}

	public void sendFxMixParam(int track, byte value, int offset, int step)
	{
		if(MidiSettings.outputEnabled && (MidiSettings.midiCtrlData & 0x10) == 16)
		{
			int param = MidiMapping.fxMixParam(track);
			if(param != -1)
			{
				int controller = MidiMapping.fxControllers.lookup(param);
				if(controller != -1)
				{
					queueMidi(MidiSettings.fxPort, NO_PORT, 3, controller, MidiMapping.fxValue(param, value), offset, step, false);
				}
			}
		}
	}

	// Initialize patterns for all slots
	public void initTracks()
	{
		if(coreInitialized)
		{
			// A new take log each time, so earlier takes are dropped.
			takeLog = new TakeLog();
			int count = MidiSettings.patternCount;
			patterns = new ModulationController[count];
			patternIndex = 0;
			for(int i = 0; i < count; i++)
			{
				patterns[i] = createPattern();
			}
			// Switched before the passes so that switchTrack has a current pattern to compare
			// with.
			switchTrack(patterns[patternIndex], 0, 0);
			// Only the first 16 slots at most go through the speed setting, the passes and the
			// replacement below; higher slots keep the patterns made above.
			if(16 <= count)
			{
				count = 16;
			}
			for(int i = 0; i < count; i++)
			{
				// Slot i gets speed i + 1, so slot 0 gets 1 and slot 15 gets 16.
				patterns[i].setSpeed(i + 1);
			}
			// Seven passes switch through each of these slots in turn; each switch flushes the
			// previous stored pattern and rebuilds the timing for the next one.
			for(int pass = 0; pass < 7; pass++)
			{
				for(int i = 0; i < count; i++)
				{
					switchTrack(patterns[i], 0, 0);
				}
			}
			// The patterns used in the passes are cleared and replaced by fresh ones; only slot
			// patternIndex is stopped first.
			for(int i = 0; i < count; i++)
			{
				ModulationController current = patterns[i];
				if(i == patternIndex)
				{
					current.stop();
				}
				current.clearAll();
				patterns[i] = createPattern();
			}
			// The previous pattern is no longer in patterns, so switchTrack stops and clears it
			// before the fresh slot takes over.
			switchTrack(patterns[patternIndex], 0, 0);
			syncTempo();
			resetPosition();
			clearEdited();
			initialized = true;
			return;
		}
		// Reached only without a successful initType; nothing is created.
		ErrorUtil.fail("ERROR: Audio Core must be initialized before the ParamSet can be initialized!");
	}

	public void sendModulation(int track, byte value, int offset, int step)
	{
		if(MidiSettings.outputEnabled && (MidiSettings.midiCtrlData & 0x10) == 16)
		{
			int param = MidiMapping.fxMasterParam(track);
			if(param != -1)
			{
				int controller = MidiMapping.fxControllers.lookup(param);
				if(controller != -1)
				{
					queueMidi(MidiSettings.fxPort, NO_PORT, 3, controller, MidiMapping.fxValue(param, value), offset, step, false);
				}
			}
		}
	}

	// The effect track's own knobs (its PatternTrack's base values)
	public void sendPitchBend(int param, byte value, int offset, int step)
	{
		if(MidiSettings.outputEnabled && (MidiSettings.midiCtrlData & 0x10) == 16)
		{
			int mapped = ParamIdTable.getPerformanceKnobParamId(param);
			if(mapped != -1)
			{
				int controller = MidiMapping.fxControllers.lookup(mapped);
				if(controller != -1)
				{
					queueMidi(MidiSettings.fxPort, NO_PORT, 3, controller, MidiMapping.fxValue(mapped, value), offset, step, false);
				}
			}
		}
	}

	// The effect track's own switches (its PatternTrack's alt values)
	public void sendChannelPressure(int param, byte value, int offset, int step)
	{
		if(MidiSettings.outputEnabled && (MidiSettings.midiCtrlData & 0x10) == 16)
		{
			int mapped = ParamIdTable.getPerformanceSwitchParamId(param);
			if(mapped != -1)
			{
				int controller = MidiMapping.fxControllers.lookup(mapped);
				if(controller != -1)
				{
					queueMidi(MidiSettings.fxPort, NO_PORT, 3, controller, MidiMapping.fxValue(mapped, value), offset, step, false);
				}
			}
		}
	}

	// The master's switches, as sendModulation sends its knobs (SequenceTrackPlayer's high values)
	public void sendVolume(int track, byte value, int offset, int step)
	{
		if(MidiSettings.outputEnabled && (MidiSettings.midiCtrlData & 0x10) == 16)
		{
			int param = ParamIdTable.getMasterSwitchParamId(track);
			if(param != -1)
			{
				int controller = MidiMapping.fxControllers.lookup(param);
				if(controller != -1)
				{
					queueMidi(MidiSettings.fxPort, NO_PORT, 3, controller, MidiMapping.fxValue(param, value), offset, step, false);
				}
			}
		}
	}

	public boolean hasUnsavedEdits()
	{
		return unsavedEdits;
	}

	public void sendContinue()
	{
		// Continue and stop go to onTransportCommand at once; only sendStart can wait in the queue
		// for its step.
		if(MidiSettings.outputEnabled && (MidiSettings.midiStartStopContData & 0x10) == 16)
		{
			engine.onTransportCommand(103);
		}
	}

	public boolean isPaused()
	{
		return !playing && paused;
	}

	// Sends a MIDI message now, or queues it for its step when sample-accurate output is active
	public void queueMidi(MidiPort port, MidiPort echoPort, int type, int data1, int data2, int offset, int step, boolean swung)
	{
		// Queued only with a real step (0 or more), latency compensation on and playback running;
		// otherwise the message goes straight to the engine and offset and step are unused.
		if(step >= 0 && MidiSettings.midiLatencyComp && playing)
		{
			// Events come from midiEventPool, which initType sizes at twice eventPoolSize.
			MidiEvent event = (MidiEvent) midiEventPool.obtain();
			event.offset = offset;
			event.step = step;
			event.port = port;
			event.echoPort = echoPort;
			event.type = type;
			event.data1 = data1;
			event.data2 = data2;
			// The swung queue is flushed on swung step changes and the straight one on straight
			// step changes.
			if(swung)
			{
				swungMidiQueue.add(event);
				return;
			}
			straightMidiQueue.add(event);
			return;
		}
		engine.sendEvent((MidiAddress) port, (MidiAddress) echoPort, type, data1, data2);
	}

	public boolean isLowLatency()
	{
		// Uses latencyMs alone, without MidiSettings.extraLatencyMs.
		return audioConfig.latencyMs <= 60;
	}

	public void queueSystemMessage(int type, int offset, int step)
	{
		// System messages always use the straight queue; only offset, step and type are set on the
		// pooled event.
		if(step >= 0 && MidiSettings.midiLatencyComp && playing)
		{
			MidiEvent event = (MidiEvent) midiEventPool.obtain();
			event.offset = offset;
			event.step = step;
			event.type = type;
			straightMidiQueue.add(event);
			return;
		}
		engine.onTransportCommand(type);
	}

	public boolean isStopped()
	{
		return !playing && !paused;
	}

	// Playing or paused
	public boolean isActive()
	{
		return !isStopped();
	}

	// The playhead has not yet passed the middle of the first step of the pattern
	public boolean isNearStart()
	{
		return displayedBar == 0 && displayedPosition < 0.5F;
	}

	public void sendStart(int offset, int step)
	{
		if(MidiSettings.outputEnabled && (MidiSettings.midiStartStopContData & 0x10) == 16)
		{
			queueSystemMessage(101, offset, step);
		}
	}

	public void scheduleStorePattern()
	{
		// Runs storePatternTask through a zero-delay DelayedTask rather than calling it directly.
		new DelayedTask(0, storePatternTask);
	}

	public void sendStop()
	{
		if(MidiSettings.outputEnabled && (MidiSettings.midiStartStopContData & 0x10) == 16)
		{
			engine.onTransportCommand(102);
		}
	}

	/**
	 * patternIndex is -1 while restoreStoredPattern waits for a switch, and then the queued index
	 * is reported.
	 */
	public int getActivePatternIndex()
	{
		if(patternQueued && patternIndex == -1)
		{
			return queuedPattern.index;
		}
		return patternIndex;
	}

	public void sendPatternProgramChange(int index, int offset, int step)
	{
		// Only drum (type 0) and key (type 1) tracks send a program change, with the index as the
		// program. The offset and step arguments are not used, and 0, 0 is passed instead.
		int currentType = type;
		if(currentType != 0)
		{
			if(currentType != 1)
			{
				return;
			}
			sendSynthProgramChange(channel, index, 0, 0);
			return;
		}
		sendDrumProgramChange(channel, index, 0, 0);
	}

	/**
	 * A take still on its starting pattern is dropped. Otherwise it is finished at the current
	 * play position.
	 */
	public void closeTake()
	{
		// takeHandled is set even without a take, so a start right after this opens none.
		takeHandled = true;
		TakeMarker.Span take = this.currentTake;
		if(take != null)
		{
			if(take.start.patternIndex == getActivePatternIndex())
			{
				this.currentTake = null;
				return;
			}
			// The take ends on its own start pattern, as finishTake requires, and is logged only
			// if the position is past its start.
			double time = engine.getPosition();
			finishTake(take.start.patternIndex, time);
		}
	}

	public void sendExpression(int track, byte value, int slot, int offset, int step)
	{
		if(MidiSettings.outputEnabled && (MidiSettings.midiCtrlData & 0x10) == 16)
		{
			int param = MidiMapping.fxInsertParam(track, slot);
			if(param != -1)
			{
				int controller = MidiMapping.fxControllers.lookup(param);
				if(controller != -1)
				{
					queueMidi(MidiSettings.fxPort, NO_PORT, 3, controller, MidiMapping.fxValue(param, value), offset, step, false);
				}
			}
		}
	}

	public void resetTransport(boolean clearRecording)
	{
		// Rewinds to bar 0, step 0 and ends any pending start; callers use it once the transport
		// has stopped.
		if(clearRecording)
		{
			recording = false;
		}
		paused = false;
		clearTakeHandled();
		startPending = false;
		resetPosition();
		resetHold(0);
		// A queued pattern is activated in place of repositioning the current one.
		if(patternQueued)
		{
			int index = queuedPattern.index;
			activatePattern(index, 0, 0);
			sendPatternProgramChange(index, 0, 0);
			return;
		}
		// Without a queued switch, the current pattern restarts at the rewound bar and step, and
		// the cycle counter resets (at once when not playing).
		requestCycleCounterReset();
		patternQueue.clear();
		pattern.configure(bar, straightStep);
	}

	public void sendReverb(int track, byte value, int slot, int offset, int step)
	{
		if(MidiSettings.outputEnabled && (MidiSettings.midiCtrlData & 0x10) == 16)
		{
			int param = MidiMapping.fxInsertOption(track, slot);
			if(param != -1)
			{
				int controller = MidiMapping.fxControllers.lookup(param);
				if(controller != -1)
				{
					queueMidi(MidiSettings.fxPort, NO_PORT, 3, controller, MidiMapping.fxValue(param, value), offset, step, false);
				}
			}
		}
	}

	// Stop Sequencer
	public void stopPlayback(final boolean releaseNotes)
	{
		// Leaves paused set, so the sequencer counts as paused until resetTransport clears it;
		// stop and stopAt go on to do that.
		playing = false;
		paused = true;
		// Held notes and buffered values of the take being recorded are dropped.
		if(recording)
		{
			clearHeldNotes();
			clearRecordBuffers();
		}
		// The shown bar and step jump to the play position, and the last steps are synced so the
		// next updateDisplayPosition sees no change.
		setDisplayedBar(bar);
		setDisplayedPosition(straightStep);
		lastSwungStep = swungStep;
		lastStraightStep = straightStep;
		// The queues are cleared and the events recycled 25 ms later, not at once.
		new DelayedTask(25, new TimerCallback()
		{
			@Override
			public void onTimer()
			{
				Sequencer.this.swungMidiQueue.clear();
				Sequencer.this.straightMidiQueue.clear();
				// releaseNotes sets looping on; otherwise only key tracks (type 1) set it off.
				if(releaseNotes)
				{
					Sequencer.this.pattern.setLooping(true);
				}
				else if(Sequencer.this.type == 1)
				{
					Sequencer.this.pattern.setLooping(false);
				}
				// Every event still active in the pool is recycled, including any that were just
				// cleared from the queues.
				Iterator iterator = Sequencer.this.midiEventPool.activeIterator();
				while(iterator.hasNext())
				{
					((MidiEvent) iterator.next()).recycle();
				}
			}
		});
		// A loop-count stop ends with this stop.
		if(stopAfterLoops)
		{
			stopAfterLoops = false;
			restartOnLoop = false;
		}
	}

	public void sendPolyPressure(int track, int slot, byte value, int param, int offset, int step, boolean swung)
	{
		if(MidiSettings.outputEnabled && (MidiSettings.midiCtrlData & 0x10) == 16)
		{
			int mapped = MidiMapping.synthSlotParam(slot, param);
			if(mapped != -1)
			{
				int controller = MidiMapping.synthControllers.lookup(mapped);
				if(controller != -1)
				{
					queueMidi(MidiSettings.synthPorts[track], track == engine.secondaryTrack ? MidiSettings.synthEchoPort : NO_PORT, 3, controller, MidiMapping.synthValue(mapped, value), offset, step, swung);
				}
			}
		}
	}

	// A track that is not playing takes the paused state where it stands (no seek), so the
	// engine's next start resumes it with the others; releaseNotes lets its notes go
	public void startWithoutSeek(boolean releaseNotes)
	{
		startPending = false;
		paused = true;
		if(releaseNotes)
		{
			pattern.setLooping(true);
		}
	}

	// Start Sequencer
	public void startPlayback(boolean force)
	{
		// Drift from an earlier sync is dropped before any start.
		resetDrift();
		// A start while playing does not restart. It posts stopPlayback(true) to the UI thread and
		// returns, which leaves the transport paused.
		if(playing)
		{
			UiThread.post(new Runnable()
			{
				@Override
				public void run()
				{
					Sequencer.this.stopPlayback(true);
				}
			});
			return;
		}
		QueuedPattern next;
		// Peeked only when nothing is pending yet and queueing is on; a NoSuchElementException
		// counts as an empty queue.
		if(!patternQueued && queueEnabled && patternQueue.size() > 0)
		{
			try
			{
				next = (QueuedPattern) patternQueue.peekFirst();
			}
			catch(NoSuchElementException e)
			{
				next = null;
			}
		}
		else
		{
			next = null;
		}
		// Starting from a pause at the very beginning resets the tempo state. Starting from a
		// pause elsewhere resyncs instead.
		if(this.paused)
		{
			if(bar == 0 && straightStep == 0)
			{
				syncTempo();
			}
			else
			{
				requestResync();
			}
		}
		else
		{
			syncTempo();
		}
		boolean wasPaused = this.paused;
		if(force)
		{
			startPending = false;
		}
		else
		{
			// An unforced start from stop, or from position 0, only sets startPending. syncToBeat
			// then starts it on the beat.
			if(!wasPaused || samplePosition == 0L)
			{
				startPending = true;
				return;
			}
			// A pause away from position 0 with a start already pending keeps waiting; without
			// one, it starts at once.
			if(wasPaused && startPending)
			{
				return;
			}
		}
		// seekPending keeps the display and MIDI queues still until the shown position has caught
		// up.
		seekPending = true;
		playing = true;
		this.paused = false;
		SequencerBase base = engine;
		// recording takes the engine's arm state at the start; with flagF set and no closed take,
		// a take opens at the nearest beat.
		boolean recordEnabled = recording = base.armed;
		if(base.flagF && recordEnabled && !takeHandled)
		{
			double time = base.getNearestBeatTime();
			startTake(getActivePatternIndex(), time);
		}
		// A pattern taken from the queue becomes pending only once playback really starts.
		if(next != null)
		{
			patternQueue.removeFirst();
			queuedPattern = next;
			patternQueued = true;
		}
	}

	public void sendChorus(int track, int slot, byte value, int param, int offset, int step, boolean swung)
	{
		if(MidiSettings.outputEnabled && (MidiSettings.midiCtrlData & 0x10) == 16)
		{
			int mapped = MidiMapping.synthSlotOption(slot, param);
			if(mapped != -1)
			{
				int controller = MidiMapping.synthControllers.lookup(mapped);
				if(controller != -1)
				{
					queueMidi(MidiSettings.synthPorts[track], track == engine.secondaryTrack ? MidiSettings.synthEchoPort : NO_PORT, 3, controller, MidiMapping.synthValue(mapped, value), offset, step, swung);
				}
			}
		}
	}

	// Parameter -999 is sent as pitch bend
	public void sendPan(int track, int param, byte value, int offset, int step, boolean swung)
	{
		if(MidiSettings.outputEnabled && (MidiSettings.midiCtrlData & 0x10) == 16)
		{
			if(param == -999)
			{
				queueMidi(MidiSettings.synthPorts[track], track == engine.secondaryTrack ? MidiSettings.synthEchoPort : NO_PORT, 5, MidiMapping.scale((short) value, -100, 100), -1, offset, step, swung);
				return;
			}
			int controller = MidiMapping.synthControllers.lookup(param);
			if(controller != -1)
			{
				queueMidi(MidiSettings.synthPorts[track], track == engine.secondaryTrack ? MidiSettings.synthEchoPort : NO_PORT, 3, controller, MidiMapping.synthValue(param, value), offset, step, swung);
			}
		}
	}

	public void setRecording(boolean enabled)
	{
		// While playing with flagF, turning recording off closes the take at the nearest beat, or
		// at the position rounded up when timing is off, and drops held notes and buffered values.
		// Turning it on opens a take unless one was just closed.
		if(playing)
		{
			if(!enabled && recording)
			{
				SequencerBase base = engine;
				if(base.flagF)
				{
					double time = SequencerBase.timingEnabled ? base.getNearestBeatTime() : Math.ceil(base.getPosition());
					finishTake(getActivePatternIndex(), time);
					((TakeLog.Editor) null).commit(takeLog);
				}
				clearHeldNotes();
				clearRecordBuffers();
			}
			else if(enabled && !recording)
			{
				SequencerBase base = engine;
				if(base.flagF && !takeHandled)
				{
					double time = base.getNearestBeatTime();
					startTake(getActivePatternIndex(), time);
				}
			}
			recording = enabled;
			return;
		}
		// Arming while stopped also marks the sequencer as paused.
		if(enabled && !recording)
		{
			recording = enabled;
			paused = true;
			return;
		}
		// Disarming while stopped changes only the flag; paused is left as it was.
		if(!enabled && recording)
		{
			recording = enabled;
		}
	}

	public void sendTremolo(int track, int param, byte value, int offset, int step, boolean swung)
	{
		if(MidiSettings.outputEnabled && (MidiSettings.midiCtrlData & 0x10) == 16)
		{
			int mapped = MidiMapping.synthMappedParam(param);
			if(mapped != -1)
			{
				if(mapped == -999)
				{
					queueMidi(MidiSettings.synthPorts[track], track == engine.secondaryTrack ? MidiSettings.synthEchoPort : NO_PORT, 5, MidiMapping.scale((short) value, -100, 100), -1, offset, step, swung);
					return;
				}
				int controller = MidiMapping.synthControllers.lookup(mapped);
				if(controller != -1)
				{
					queueMidi(MidiSettings.synthPorts[track], track == engine.secondaryTrack ? MidiSettings.synthEchoPort : NO_PORT, 3, controller, MidiMapping.synthValue(mapped, value), offset, step, swung);
				}
			}
		}
	}

	public void recordDrumHit(byte note, byte velocity, boolean external, boolean retrigger)
	{
		// Only drum tracks (type 0) record hits; other types ignore the call.
		if(type == 0)
		{
			int barIndex = this.displayedBar;
			ChannelSection drumPattern = (ChannelSection) this.pattern;
			TileGrid track = drumPattern.module;
			// Rounded to the nearest step. One past the last step of the last bar wraps to bar 0,
			// step 0.
			int stepIndex = (int) (displayedPosition + 0.5F);
			int width = drumPattern.lastValue;
			// Example: displayedPosition 7.4 rounds to step 7, and 7.5 to step 8.
			if(stepIndex < 0)
			{
				stepIndex = width - 1;
				if(--barIndex < 0)
				{
					barIndex = drumPattern.step - 1;
				}
			}
			else if(stepIndex == width)
			{
				barIndex++;
				if(barIndex == drumPattern.step)
				{
					barIndex = 0;
					stepIndex = 0;
				}
				else
				{
					stepIndex = 0;
				}
			}
			try
			{
				// A missing row or an index out of range is ignored, and the hit is lost.
				NoteSlot cell = track.cells[barIndex][stepIndex];
				cell.locked = true;
				// dirty is the step's gate: a recorded hit sounds
				cell.dirty = true;
				cell.setLevel(velocity);
				// Note -128 keeps the cell's note marker as it was; any other note sets marker 14.
				if(note != -128)
				{
					cell.markers[14] = note;
				}
				// The engine is told only at 60 ms latency or less.
				if(isLowLatency())
				{
					engine.setNoteValue(channel, note, velocity, external, retrigger);
				}
			}
			catch(NullPointerException | IndexOutOfBoundsException e)
			{
			}
		}
	}

	public void sendBreath(int track, int param, byte value, int offset, int step, boolean swung)
	{
		if(MidiSettings.outputEnabled && (MidiSettings.midiCtrlData & 0x10) == 16)
		{
			int mapped = MidiMapping.synthVoiceParam(param);
			if(mapped != -1)
			{
				int controller = MidiMapping.synthControllers.lookup(mapped);
				if(controller != -1)
				{
					queueMidi(MidiSettings.synthPorts[track], track == engine.secondaryTrack ? MidiSettings.synthEchoPort : NO_PORT, 3, controller, MidiMapping.synthValue(mapped, value), offset, step, swung);
				}
			}
		}
	}

	/**
	 * early shifts the position back by a quarter step instead of rounding, and the step then
	 * wraps across bar and loop ends.
	 */
	public void recordShortParam(TileGrid track, int param, short value, boolean early)
	{
		int barIndex = this.displayedBar;
		ModulationController current = this.pattern;
		float position = this.displayedPosition;
		// Example: position 3.2 gives step 2 when early and 3 otherwise; 3.6 gives 3 and 4.
		int stepIndex = (int) (early ? position - 0.25F : position + 0.5F);
		int width = current.lastValue;
		if(stepIndex < 0)
		{
			stepIndex = width - 1;
			if(--barIndex < 0)
			{
				barIndex = current.step - 1;
			}
		}
		else if(stepIndex == width)
		{
			barIndex++;
			if(barIndex == current.step)
			{
				stepIndex = 0;
				barIndex = 0;
			}
			else
			{
				stepIndex = 0;
			}
		}
		// The value is written at once. Unlike recordByteParam, nothing is parked in the record
		// buffers, and a missing cell throws.
		track.cells[barIndex][stepIndex].writeShort(param, value);
	}

	public void sendSynthNoteOff(int track, int note)
	{
		sendTrackEvent(track, note, -1, -1, false);
	}

	// -32640 marks an empty value; the first write fills the whole pattern with the default
	public void writeShortParam(TileGrid track, int param, short value, int barIndex, int stepIndex, boolean fill)
	{
		// A step index below 0 means the last step of the previous bar, wrapping to the last bar
		// from bar 0, using the current pattern's width and height.
		if(stepIndex < 0)
		{
			stepIndex = getWidth() - 1;
			if(--barIndex < 0)
			{
				barIndex = getHeight() - 1;
			}
		}
		if(fill)
		{
			ModulationController current = this.pattern;
			int bars = current.step;
			int steps = current.lastValue;
			// fill acts only when findPreviousShort finds no value for this step. track.load then
			// supplies the default, which is copied into every cell before the new value goes in.
			if(track.findPreviousShort(param, barIndex, stepIndex, bars, steps) == -32640)
			{
				track.load();
				short defaultValue = track.readShort(param);
				for(int b = 0; b < bars; b++)
				{
					for(int s = 0; s < steps; s++)
					{
						track.cells[b][s].writeShort(param, defaultValue);
					}
				}
			}
		}
		track.cells[barIndex][stepIndex].writeShort(param, value);
		// With interpolation on, the track interpolates this parameter around the written step,
		// using interpolationMode.
		if(MidiSettings.interpolateParams)
		{
			track.interpolateShortParam(barIndex, this.pattern.step, stepIndex, param, MidiSettings.interpolationMode);
		}
	}

	public void sendTrackEvent(int track, int note, int offset, int step, boolean swung)
	{
		// Kind 1 with velocity 0 on the synth port; sendSynthNoteOff and sendAllNotesOff go
		// through here.
		if(MidiSettings.outputEnabled && (MidiSettings.midiNoteData & 0x10) == 16)
		{
			queueMidi(MidiSettings.synthPorts[track], track == engine.secondaryTrack ? MidiSettings.synthEchoPort : NO_PORT, 1, note, 0, offset, step, swung);
		}
	}

	// Values recorded ahead of a step are kept in the record buffer until the step is reached
	public void recordByteParam(TileGrid track, int param, byte value, boolean early)
	{
		int barIndex = this.displayedBar;
		ModulationController current = this.pattern;
		float position = this.displayedPosition;
		// Outside early mode the position is rounded to the nearest step. Example: at 3.6 the step
		// is 4, which is still ahead, so the value waits in buffer.primary and the cell stays empty.
		// At 3.3 the value goes straight into step 3.
		int stepIndex = (int) (early ? position - 0.25F : 0.5F + position);
		// nextBar stays 0 when the following step lies past the last bar, which wraps it to bar 0.
		int nextBar = 0;
		boolean recordedAhead;
		if(stepIndex > (int) position)
		{
			SampleBuffers buffer = track.buffers;
			buffer.primary[param] = value;
			buffer.secondary[param] = -128;
			recordedAhead = true;
		}
		else
		{
			recordedAhead = false;
		}
		int width = current.lastValue;
		if(stepIndex < 0)
		{
			stepIndex = width - 1;
			if(--barIndex < 0)
			{
				barIndex = current.step - 1;
			}
		}
		else if(stepIndex == width)
		{
			barIndex++;
			if(barIndex == current.step)
			{
				stepIndex = 0;
				barIndex = 0;
			}
			else
			{
				stepIndex = 0;
			}
		}
		// From here on, null cells and indices out of range are ignored.
		try
		{
			if(recordedAhead)
			{
				track.cells[barIndex][stepIndex].markers[param] = -128;
			}
			else
			{
				track.cells[barIndex][stepIndex].markers[param] = value;
				SampleBuffers buffer = track.buffers;
				buffer.secondary[param] = value;
				buffer.primary[param] = -128;
			}
			// The following cell's value is moved into buffer.tertiary and the cell is emptied.
			// applyRecordedValues restores it if nothing new is recorded there. An already saved
			// value is only overwritten by a non-empty one.
			int nextStep = stepIndex + 1;
			// Example with 16 steps and 8 bars: step 15 of bar 7 parks bar 0, step 0, while step
			// 15 of bar 2 parks bar 3, step 0.
			if(nextStep == width)
			{
				barIndex++;
				int bars = current.step;
				nextStep = 0;
				if(barIndex != bars)
				{
					nextBar = barIndex;
				}
			}
			else
			{
				nextBar = barIndex;
			}
			byte[] next = track.buffers.tertiary;
			if(next[param] == -128 || track.cells[nextBar][nextStep].markers[param] != -128)
			{
				next[param] = track.cells[nextBar][nextStep].markers[param];
			}
			track.cells[nextBar][nextStep].markers[param] = -128;
		}
		catch(NullPointerException | IndexOutOfBoundsException e)
		{
		}
	}

	/**
	 * Same kind-0 path as queueNoteEvent with step -1, so it goes out at once.
	 */
	public void sendSynthNoteOn(int track, int note, int velocity)
	{
		queueNoteEvent(track, note, velocity, -1, -1, false);
	}

	// -128 marks an empty value; the first write fills the whole pattern with the default
	public void writeByteParam(TileGrid track, int param, byte value, int barIndex, int stepIndex, boolean fill)
	{
		if(stepIndex < 0)
		{
			stepIndex = getWidth() - 1;
			if(--barIndex < 0)
			{
				barIndex = getHeight() - 1;
			}
		}
		if(fill)
		{
			ModulationController current = this.pattern;
			int bars = current.step;
			int steps = current.lastValue;
			// Same fill rule as writeShortParam, with -128 as the empty marker and the track's
			// baseBytes as the default.
			if(track.findPreviousByte(param, barIndex, stepIndex, bars, steps) == -128)
			{
				track.load();
				byte defaultValue = track.baseBytes[param];
				for(int b = 0; b < bars; b++)
				{
					for(int s = 0; s < steps; s++)
					{
						track.cells[b][s].markers[param] = defaultValue;
					}
				}
			}
		}
		track.cells[barIndex][stepIndex].markers[param] = value;
		if(MidiSettings.interpolateParams)
		{
			track.interpolateByteParam(barIndex, this.pattern.step, stepIndex, param, MidiSettings.interpolationMode);
		}
	}

	public void queueNoteEvent(int track, int note, int velocity, int offset, int step, boolean swung)
	{
		if(MidiSettings.outputEnabled && (MidiSettings.midiNoteData & 0x10) == 16)
		{
			queueMidi(MidiSettings.synthPorts[track], track == engine.secondaryTrack ? MidiSettings.synthEchoPort : NO_PORT, 0, note, velocity, offset, step, swung);
		}
	}

	public void releaseSynthNote(byte note, boolean external)
	{
		// Only key tracks keep held notes; a note not in heldNotes (never recorded, or dropped by
		// ageHeldNotes) is ignored. Example: a note pressed at 4.7 starts at length 0 and,
		// released before the next straight step, is written with length 1.
		int currentType = type;
		short minLength = 1;
		if(currentType == 1)
		{
			int index = heldNotes.indexOfKey(note);
			if(index >= 0)
			{
				HeldNote held = (HeldNote) heldNotes.valueAt(index);
				heldNotes.removeAt(index);
				NoteSlot cell = held.cell;
				short length = held.length;
				// A note is written with a length of at least 1.
				cell.add(length >= 1 ? length : minLength, note, held.velocity, (byte) 0);
			}
		}
	}

	public final void sendSynthProgramChange(int track, int program, int offset, int step)
	{
		// Same split as sendFxProgramChange, on the track's synth port with mapped parameter 202.
		if(MidiSettings.outputEnabled && (MidiSettings.midiProgramChangeData & 0x10) == 16)
		{
			queueMidi(MidiSettings.synthPorts[track], track == engine.secondaryTrack ? MidiSettings.synthEchoPort : NO_PORT, 4, program, -1, offset, step, false);
		}
		if(MidiSettings.outputEnabled && (MidiSettings.midiCtrlData & 0x10) == 16)
		{
			int controller = MidiMapping.synthControllers.lookup(202);
			if(controller != -1)
			{
				queueMidi(MidiSettings.synthPorts[track], track == engine.secondaryTrack ? MidiSettings.synthEchoPort : NO_PORT, 3, controller, program, offset, step, false);
			}
		}
	}

	/**
	 * A note played on the second half of a step rounds to the next step, which has not started,
	 * so its length counts from 0. Otherwise the current step already counts as 1.
	 */
	public void recordSynthNote(byte note, byte velocity, boolean external)
	{
		// Only key tracks (type 1) record notes.
		if(type == 1)
		{
			int barIndex = this.displayedBar;
			SynthVoice3 synthPattern = (SynthVoice3) this.pattern;
			TileGrid track = synthPattern.engine3;
			float position = this.displayedPosition;
			float fraction = position - (int) position;
			// Example: position 3.6 gives fraction 0.6 and step 4 with a starting length of 0;
			// position 3.3 gives step 3 with length 1.
			int stepIndex = (int) (position + 0.5F);
			int width = synthPattern.lastValue;
			if(stepIndex < 0)
			{
				stepIndex = width - 1;
				if(--barIndex < 0)
				{
					barIndex = synthPattern.step - 1;
				}
			}
			else if(stepIndex == width)
			{
				barIndex++;
				if(barIndex == synthPattern.step)
				{
					barIndex = 0;
					stepIndex = 0;
				}
				else
				{
					stepIndex = 0;
				}
			}
			SparseArrayCompat notes = this.heldNotes;
			try
			{
				// put replaces a held entry for the same note, so a repeated press restarts it at
				// the new cell.
				if(fraction >= 0.5F)
				{
					notes.put(note, new HeldNote(track.cells[barIndex][stepIndex], velocity, (short) 0));
				}
				else
				{
					notes.put(note, new HeldNote(track.cells[barIndex][stepIndex], velocity, (short) 1));
				}
				if(isLowLatency())
				{
					engine.setDrumPadValue(channel, note, velocity, external);
				}
			}
			catch(IndexOutOfBoundsException e)
			{
			}
		}
	}

	/**
	 * The tempo is clamped to 20..999 and only applied when it changed.
	 */
	public void setTempo(float value, boolean apply)
	{
		// Example: 1500 is stored as 999, and 5 as 20.
		if(value > 999.0F)
		{
			value = 999.0F;
		}
		else if(value < 20.0F)
		{
			value = 20.0F;
		}
		// An unchanged tempo does nothing. With apply false the tempo is stored, but the position,
		// timing and pattern are left to the caller.
		if(getTempo() != value)
		{
			float oldTempo = getClampedTempo();
			this.tempo = value;
			if(apply)
			{
				applyTempoChange(getClampedTempo(), oldTempo);
			}
		}
	}

	public void applyTempoChange(float newTempo, float oldTempo)
	{
		// Types 0 and 1 set the rate of the renderer's engine, types 2 and 3 the host value of
		// every effect track, and type 4 nothing. Every type then rescales the position and
		// rebuilds the timing.
		int currentType = type;
		if(currentType != 0 && currentType != 1)
		{
			if(currentType == 2)
			{
				ParamEffect[] tracks = ((FxPattern) pattern).fxTracks;
				for(int i = 0; i < tracks.length; i++)
				{
					tracks[i].setHostValue(newTempo);
				}
			}
			else if(currentType == 3)
			{
				ParamEffect[] tracks = ((ChannelGroupRenderer) pattern).tracks;
				for(int i = 0; i < tracks.length; i++)
				{
					tracks[i].setHostValue(newTempo);
				}
			}
		}
		else
		{
			((AbstractRenderer) pattern).engine.setRate(newTempo);
		}
		rescaleSamplePosition(oldTempo, newTempo);
		updateTiming();
		// resyncPending makes the pattern take the tempo again at the next bar end.
		requestResync();
	}

	// Recalculates bar and step lengths from tempo, resolution and swing
	public final void updateTiming()
	{
		int previous = this.stepsPerBeat;
		int current = getPeriodCount();
		// A resolution change during playback is deferred to the next rendered step in
		// renderBlock, so the synth track can rescale its steps there.
		if(playing && previous > 0 && previous != current)
		{
			stepsPerBeatChangePending = true;
		}
		else if(previous != current)
		{
			this.stepsPerBeat = current;
		}
		// Example: tempo 120, 4 steps per beat and 16 steps per bar give 1.25e8 ns per step and a
		// 2e9 ns bar. halfStepMillis is then 62, and samplesPerStep at 44100 Hz is 5512.
		barLength = (long) (6E10F / getClampedTempo() / current * getWidth());
		// barLength above already uses the new resolution while stepsPerBeat still holds the old
		// one. Types 2 to 4 have swing 0 and no swing steps, so both arrays get plain step
		// lengths.
		int swing = getSwingAmount();
		long stepNanos = barLength / getWidth();
		halfStepMillis = stepNanos / 2000000L;
		samplesPerStep = (int) (sampleRate * stepNanos / 1000000000L);
		long pairNanos = stepNanos * 2L;
		boolean[] swingSteps = getSwingSteps();
		int cycle = MidiSettings.swingCycle(current);
		// The swing cycle must not exceed 12, the length of both step-length arrays.
		for(int i = 0; i < cycle; i++)
		{
			if(swingSteps == null)
			{
				swungStepLengths[i] = stepNanos;
			}
			else
			{
				int next = i + 1;
				if(next == cycle)
				{
					next = 0;
				}
				// Each step uses its own flag and the next one's; the last step of the cycle pairs
				// with step 0.
				swungStepLengths[i] = swungStepLength(swingSteps[i], swingSteps[next], pairNanos, swing);
			}
			straightStepLengths[i] = stepNanos;
		}
	}

	public void setQueueEnabled(boolean enabled)
	{
		// Turning queueing off drops every waiting switch, the pending one included; turning it on
		// keeps the pending one.
		if(enabled != this.queueEnabled)
		{
			this.queueEnabled = enabled;
			if(!enabled)
			{
				patternQueue.clear();
				patternQueued = false;
				queuedPattern.reset();
			}
		}
	}

	// Renders the due steps into the block and flushes pending sequencer events
	public long renderBlock(StreamCursor block, long start, long end)
	{
		// start is passed as the delay to the next step and end as the most time this call may
		// move. The return value is the time actually moved, or end unchanged when not playing.
		if(playing)
		{
			RenderResult result = Sequencer.RENDER_RESULT;
			advancePosition(true, result, start, end);
			// frames is 0 when a step is due now. That step is rendered before the position moves
			// on.
			if(result.frames == 0)
			{
				if(MidiSettings.outputEnabled)
				{
					// The pool is reset once per rendered step while MIDI output is enabled.
					midiEventPool.reset();
				}
				// lastBar tells loadSample that it renders in the pattern's final bar.
				boolean lastBar = this.bar == this.pattern.step - 1;
				// A deferred resolution change lands here; key tracks first rescale their note
				// times from the old steps per beat to the new.
				if(stepsPerBeatChangePending)
				{
					int previous = this.stepsPerBeat;
					int current = getPeriodCount();
					if(type == 1)
					{
						((SynthVoice3) this.pattern).engine3.scaleTimes(current, previous);
					}
					this.stepsPerBeat = current;
					stepsPerBeatChangePending = false;
				}
				switch(this.pendingRender)
				{
					case 0:
						pattern.loadSample(block, bar, swungStep, lastBar, true, samplesPerStep, stepOffsetSamples(swungStep, swungStepLengths));
						break;
					case 1:
						pattern.loadSample(block, bar, straightStep, lastBar, false, samplesPerStep, stepOffsetSamples(straightStep, straightStepLengths));
						if(recording)
						{
							ageHeldNotes();
						}
						break;
					case 2:
						pattern.loadSample(block, bar, swungStep, lastBar, true, samplesPerStep, stepOffsetSamples(swungStep, swungStepLengths));
						pattern.loadSample(block, bar, straightStep, lastBar, false, samplesPerStep, stepOffsetSamples(straightStep, straightStepLengths));
						if(recording)
						{
							ageHeldNotes();
						}
						break;
				}
				// After the step, the position moves toward the next one. nextEventDelay(false)
				// supplies the delay, end caps it, and stepEarlyNanos is taken back.
				advancePosition(false, result, end, end);
			}
			end = result.nanos;
		}
		// Waiting sequencer events go into the block's source even when not playing.
		ObjectArrayList buffer = pendingEvents;
		int count = buffer.size;
		if(count > 0)
		{
			SequencerEvent[] events = (SequencerEvent[]) buffer.elements;
			for(int i = 0; i < count; i++)
			{
				SequencerEvent event = events[i];
				if(event != null)
				{
					block.source.add(event);
				}
				// Slots are nulled after the copy so that delivered events are not held in the
				// buffer.
				events[i] = null;
			}
			pendingEvents.size = 0;
		}
		return end;
	}

	/**
	 * This keeps the musical position at a new tempo. Example: 1e9 ns at 120 becomes 5e8 ns at
	 * 240.
	 */
	public final void rescaleSamplePosition(float oldTempo, float newTempo)
	{
		samplePosition = (long) ((double) samplePosition * oldTempo / newTempo);
	}

	/**
	 * Stored patterns are only suspended. A pattern not held in patterns is stopped and released.
	 */
	public void switchTrack(ModulationController next, int barIndex, int stepIndex)
	{
		ModulationController previous = this.pattern;
		if(next == previous)
		{
			return;
		}
		// The cycle counter restarts with each new pattern, deferred while playing.
		requestCycleCounterReset();
		if(previous != null)
		{
			ModulationController[] all = this.patterns;
			int length = all.length;
			int i = 0;
			while(true)
			{
				if(i >= length)
				{
					// Not one of the stored patterns
					previous.stop();
					previous.clearAll();
					break;
				}
				if(all[i] == previous)
				{
					previous.flush();
					break;
				}
				i++;
			}
		}
		float oldTempo;
		if(initialized)
		{
			oldTempo = getClampedTempo();
		}
		else
		{
			// Before initialization there is no tempo to rescale from, so -1 marks that rescaling
			// is skipped.
			oldTempo = -1.0F;
		}
		if(playing && MidiSettings.outputEnabled)
		{
			// Queued MIDI step numbers are shifted by the difference in steps per bar between the
			// old and the new pattern. this.pattern is still the old one here.
			int delta = next.lastValue - this.pattern.lastValue;
			if(delta != 0)
			{
				Iterator iterator = swungMidiQueue.iterator();
				while(iterator.hasNext())
				{
					((MidiEvent) iterator.next()).step += delta;
				}
				Iterator straightIterator = straightMidiQueue.iterator();
				while(straightIterator.hasNext())
				{
					((MidiEvent) straightIterator.next()).step += delta;
				}
			}
		}
		this.pattern = next;
		float newTempo = getClampedTempo();
		// applyGain receives the tempo, the bar and step to start from, and whether MIDI
		// controller output is enabled.
		next.applyGain(newTempo, barIndex, stepIndex, MidiSettings.outputEnabled && (MidiSettings.midiCtrlData & 0x10) == 16);
		if(oldTempo != -1.0F && oldTempo != newTempo)
		{
			rescaleSamplePosition(oldTempo, newTempo);
		}
		// Timing is recalculated after the new pattern is set, because it reads that pattern's
		// resolution and swing.
		updateTiming();
		updateTrackSize();
		engine.onTrackNotDirty(this);
	}

	// Updates the displayed position, applies recorded values and sends queued MIDI events of the reached steps
	public final void updateDisplayPosition()
	{
		int shownBar = this.displayedBar;
		ModulationController current = this.pattern;
		// The position is shifted back by the output latency, so the display follows what is
		// heard. A position at or before 0 is wrapped to the end of the loop.
		long position = samplePosition - getLatencyNanos();
		if(position <= 0L)
		{
			position += barLength * current.step;
		}
		int barIndex = 0;
		while(true)
		{
			int nextBar = barIndex + 1;
			// A position exactly on a bar end counts as the earlier bar. Example: with 2e9 ns
			// bars, 4.5e9 is bar 2 at offset 0.5e9, which is straight step 4.0.
			if(position <= nextBar * barLength)
			{
				break;
			}
			barIndex = nextBar;
		}
		if(shownBar != barIndex)
		{
			setDisplayedBar(barIndex);
		}
		long offsetInBar = position - barLength * barIndex;
		// The shown position uses the straight grid; a value below 0 is clamped, and one a full
		// bar width or more past the start is wrapped once.
		float stepPosition = stepPositionAt(offsetInBar, straightStepLengths);
		int width = current.lastValue;
		if(stepPosition < 0.0F)
		{
			stepPosition = 0.0F;
		}
		else
		{
			float widthFloat = width;
			if(stepPosition >= widthFloat)
			{
				stepPosition -= widthFloat;
			}
		}
		setDisplayedPosition(stepPosition);
		// Swung and straight steps are tracked separately, and each is wrapped into 0..width-1
		// once.
		int swung = stepAt(offsetInBar, swungStepLengths);
		if(swung < 0)
		{
			swung = 0;
		}
		else if(swung >= width)
		{
			swung -= width;
		}
		boolean swungChanged;
		if(swung != this.lastSwungStep)
		{
			this.lastSwungStep = swung;
			swungChanged = true;
		}
		else
		{
			swungChanged = false;
		}
		int straight = stepAt(offsetInBar, straightStepLengths);
		if(straight < 0)
		{
			straight = 0;
		}
		else if(straight >= width)
		{
			straight -= width;
		}
		boolean straightChanged;
		if(straight != this.lastStraightStep)
		{
			this.lastStraightStep = straight;
			straightChanged = true;
		}
		else
		{
			straightChanged = false;
		}
		// Recorded values move only on swung step changes, for every parameter row the type has.
		// Types 0 and 1 use the main track and each effect with an effect loaded, type 2 the fx
		// tracks, type 3 the player and its tracks, and type 4 the engine.
		if(swungChanged && recording)
		{
			switch(type)
			{
				case 0:
				case 1:
				{
					TrackBase track = ((AbstractRenderer) current).engine;
					applyRecordedValues(track, barIndex, swung);
					ParamEffect[] effects = track.tracks;
					for(int i = 0; i < effects.length; i++)
					{
						ParamEffect effect = effects[i];
						if(effect.host.hasEffect())
						{
							applyRecordedValues(effect, barIndex, swung);
						}
					}
					break;
				}
				case 2:
				{
					ParamEffect[] tracks = ((FxPattern) current).fxTracks;
					for(int i = 0; i < tracks.length; i++)
					{
						applyRecordedValues(tracks[i], barIndex, swung);
					}
					break;
				}
				case 3:
				{
					ChannelGroupRenderer master = (ChannelGroupRenderer) current;
					applyRecordedValues(master.player, barIndex, swung);
					ParamEffect[] tracks = master.tracks;
					for(int i = 0; i < tracks.length; i++)
					{
						applyRecordedValues(tracks[i], barIndex, swung);
					}
					break;
				}
				case 4:
					applyRecordedValues(((EngineAdapter) current).engine, barIndex, swung);
					break;
			}
		}
		if(MidiSettings.outputEnabled)
		{
			// Queued events are sent in queue order while their step matches. The first event for
			// another step stops the sending, so each queue must hold its events in step order.
			// While a seek is pending nothing is sent.
			if(swungChanged && straightChanged && !seekPending && playing)
			{
				SequencerBase base = engine;
				ObjectQueue swungQueue = this.swungMidiQueue;
				while(swungQueue.size() > 0)
				{
					MidiEvent event = (MidiEvent) swungQueue.peekFirst();
					if(event.step != swung)
					{
						// Unlike the other loops this one only breaks, so the straight queue is
						// still sent.
						break;
					}
					swungQueue.removeFirst();
					base.sendEvent((MidiAddress) event.port, (MidiAddress) event.echoPort, event.type, event.data1, event.data2);
					event.recycle();
				}
				ObjectQueue straightQueue = this.straightMidiQueue;
				while(straightQueue.size() > 0)
				{
					MidiEvent event = (MidiEvent) straightQueue.peekFirst();
					if(event.step != straight)
					{
						return;
					}
					straightQueue.removeFirst();
					base.sendEvent((MidiAddress) event.port, (MidiAddress) event.echoPort, event.type, event.data1, event.data2);
					event.recycle();
				}
				return;
			}
			if(swungChanged && !seekPending && playing)
			{
				ObjectQueue swungQueue = this.swungMidiQueue;
				while(swungQueue.size() > 0)
				{
					MidiEvent event = (MidiEvent) swungQueue.peekFirst();
					if(event.step != swung)
					{
						return;
					}
					swungQueue.removeFirst();
					engine.sendEvent((MidiAddress) event.port, (MidiAddress) event.echoPort, event.type, event.data1, event.data2);
					event.recycle();
				}
				return;
			}
			if(straightChanged && !seekPending && playing)
			{
				ObjectQueue straightQueue = this.straightMidiQueue;
				while(straightQueue.size() > 0)
				{
					MidiEvent event = (MidiEvent) straightQueue.peekFirst();
					if(event.step != straight)
					{
						return;
					}
					straightQueue.removeFirst();
					engine.sendEvent((MidiAddress) event.port, (MidiAddress) event.echoPort, event.type, event.data1, event.data2);
					event.recycle();
				}
			}
		}
	}

	// Update the loop length after a size change
	public void updateTrackSize()
	{
		int width = getWidth();
		int periods = getPeriodCount();
		// Example: 8 bars of 16 steps at 4 steps per beat give 32 beats.
		loopLengthBeats = (double) (getHeight() * width) / periods;
	}

	/**
	 * The index wraps one step past either end. The offset within the bar is kept. Example: bar 1
	 * to 3 with 2e9 ns bars moves 2.5e9 to 6.5e9.
	 */
	public void setBar(int index)
	{
		int bars = pattern.step;
		if(index < 0)
		{
			index = bars - 1;
		}
		else if(index >= bars)
		{
			index = 0;
		}
		int previous = this.bar;
		if(index != previous)
		{
			long position = samplePosition;
			long length = barLength;
			samplePosition = position - previous * length + length * index;
			this.bar = index;
			// While stopped the display follows the new bar at once; during playback
			// updateDisplayPosition picks it up.
			if(!playing)
			{
				setDisplayedBar(index);
			}
		}
	}

	// Length of one step of a step pair, shifted by the swing amount in percent
	public final long swungStepLength(boolean swung, boolean nextSwung, long pairLength, int amount)
	{
		// Example: a 2.5e8 ns pair with amount 66, step 0 off and step 1 on, gives step 0 1.65e8
		// and step 1 0.85e8, so the pair still adds up to 2.5e8. Amount 50 gives each step 1.25e8.
		if(swung && !nextSwung)
		{
			return pairLength - amount * pairLength / 100L;
		}
		if(!swung && nextSwung)
		{
			return pairLength * amount / 100L;
		}
		return pairLength / 2L;
	}

	public void releaseAll()
	{
		// Clears every stored pattern and the current one, which may not be among them; nothing is
		// stopped.
		for(ModulationController stored : patterns)
		{
			if(stored != null)
			{
				stored.clearAll();
			}
		}
		ModulationController current = this.pattern;
		if(current != null)
		{
			current.clearAll();
		}
	}

	/**
	 * While a seek is pending the shown bar is kept, and the seek ends once the requested bar
	 * equals it. Only bars 0..7 are stored. Listeners hear about changes and about every repeated
	 * report of bar 0.
	 */
	public void setDisplayedBar(int index)
	{
		int previous = this.displayedBar;
		if(seekPending)
		{
			if(index == previous)
			{
				seekPending = false;
			}
		}
		else if(index >= 0 && index < 8)
		{
			this.displayedBar = index;
		}
		if(previous == this.displayedBar && (index != 0 || previous != 0))
		{
			return;
		}
		// onTrackParam gets the requested index, which during a seek may differ from the stored
		// one.
		engine.onTrackParam(this, index);
	}

	public void clearQueue(boolean clearPending)
	{
		// The pending switch is always dropped; the waiting queue is dropped only when
		// clearPending is set.
		if(clearPending)
		{
			patternQueue.clear();
		}
		patternQueued = false;
		queuedPattern.reset();
	}

	public void refresh()
	{
	}

	/**
	 * Same seek rule as setDisplayedBar, with only steps 0..15 stored.
	 */
	public void setDisplayedPosition(float position)
	{
		int previousStep = this.displayedStep;
		boolean wasSeeking = this.seekPending;
		int step = (int) position;
		if(wasSeeking)
		{
			if(step == previousStep)
			{
				this.seekPending = false;
			}
		}
		else if(step >= 0 && step < 16)
		{
			this.displayedStep = step;
			this.displayedPosition = position;
		}
		int currentStep = this.displayedStep;
		// A seek that ends on an unchanged step still counts as a change, so listeners hear
		// onTrackValue once.
		if(currentStep == previousStep && (!wasSeeking || this.seekPending))
		{
			// For drums, a lit step is turned off half a step later, or at once when stopped.
			if(stepLit && type == 0 && (!playing || position - step >= 0.5F))
			{
				engine.onTrackFlag(this, false);
				stepLit = false;
				return;
			}
		}
		else
		{
			engine.onTrackValue(this, previousStep, currentStep);
			// While playing, the step light is turned on when a new drum step holding an active
			// cell is reached.
			if(playing && !stepLit && type == 0 && engine.isAudible(this))
			{
				// Only the shown bar's row is checked, and a null row leaves the light off.
				NoteSlot[] cells = ((ChannelSection) pattern).module.cells[displayedBar];
				if(cells != null && cells[currentStep].locked)
				{
					engine.onTrackFlag(this, true);
					stepLit = true;
				}
			}
		}
	}

	public void resetHold(int step)
	{
		if(type == 0)
		{
			NoteTrack track = ((ChannelSection) pattern).module;
			// The hold is the track's flag 13 (lastIndex), locked by flag 14 (dirty), as
			// NoteTrack.sendAllParams sends them
			if(!track.dirty && track.lastIndex != 0)
			{
				track.lastIndex = 0;
				// The reset is sent as drum controller parameter 13 through sendVibrato; it is
				// queued for the given step when playing with latency compensation.
				sendVibrato(channel, 13, (byte) 0, -1, step, false);
				engine.onTrackStart(this);
			}
		}
	}

	public void clearRecordBuffers()
	{
		// Each type clears only the buffers initType gave it: type 2's main buffer is left alone,
		// and type 4 has no fx buffers.
		switch(type)
		{
			case 0:
			case 1:
			case 3:
				mainRecordBuffer.clearBuffers();
				for(int i = 0; i < fxRecordBuffers.length; i++)
				{
					fxRecordBuffers[i].clearBuffers();
				}
				break;
			case 2:
				for(int i = 0; i < fxRecordBuffers.length; i++)
				{
					fxRecordBuffers[i].clearBuffers();
				}
				break;
			case 4:
				mainRecordBuffer.clearBuffers();
				return;
		}
	}

	public void markEdited()
	{
		// While edits go to a stored copy, nothing counts as unsaved.
		if(storeEdits)
		{
			return;
		}
		unsavedEdits = true;
	}

	public void clearHeldNotes()
	{
		heldNotes.clear();
	}

	/**
	 * Clears resyncPending, because the tempo has just been pushed to the pattern.
	 */
	public void syncTempo()
	{
		resyncPending = false;
		pattern.setPitch(getClampedTempo());
	}

	public void setStoreEdits(boolean enabled)
	{
		// Turning it on copies the current pattern into its slot; turning it off goes back to that
		// copy if the pattern was replaced.
		if(enabled != this.storeEdits)
		{
			this.storeEdits = enabled;
			if(enabled)
			{
				scheduleStorePattern();
				return;
			}
			restoreStoredPattern();
		}
	}

	public void alignToLatency()
	{
		// After this the display position (play position minus latency) starts at exactly 0.
		samplePosition = getLatencyNanos();
	}

	public void resetDrift()
	{
		driftTotal = 0L;
		driftPending = 0L;
		driftRemainder = 0L;
		driftBars = 0;
	}

	/**
	 * While playing the reset is deferred to advanceCycleCounter.
	 */
	public final void requestCycleCounterReset()
	{
		if(playing)
		{
			cycleCounterResetPending = true;
			return;
		}
		cycleCounter = 0;
	}

	/**
	 * The mode cycles from end of loop, to immediate switch from bar 0, to immediate switch
	 * keeping the bar, and back to end of loop.
	 */
	public void toggleEntry(QueuedPattern entry)
	{
		boolean switchImmediately = entry.switchImmediately;
		if(switchImmediately && entry.keepPosition)
		{
			entry.switchImmediately = false;
			entry.keepPosition = false;
			return;
		}
		if(switchImmediately && !entry.keepPosition)
		{
			entry.switchImmediately = true;
			entry.keepPosition = true;
			return;
		}
		entry.switchImmediately = true;
		entry.keepPosition = false;
	}

	public void clearEdited()
	{
		unsavedEdits = false;
	}

	public void stop(boolean releaseNotes)
	{
		// Time -1 makes stopAt use the engine's current position, and recording is turned off as
		// well.
		stopAt(releaseNotes, -1.0, true);
	}

	public ModulationController createPattern()
	{
		// Every type starts with 8 bars of 16 steps from the constructor arguments, lastValue 16
		// (steps per bar, read by getWidth) and position 4 (steps per beat, read by
		// getPeriodCount), followed by setStep(1).
		int currentType = type;
		switch(currentType)
		{
			case 0:
			case 1:
			{
				Instrument source = instrument;
				AbstractRenderer created;
				if(currentType == 0)
				{
					ChannelSection drumPattern = new ChannelSection(8, 16, source.module, mainRecordBuffer, fxRecordBuffers, this, engine);
					created = drumPattern;
					// Drum patterns load SampleLibrary's rimshot sample as their starting
					// snapshot.
					SampleEntry kit = SampleLibrary.getRimshotSample();
					drumPattern.module.loadSnapshot(kit);
				}
				else
				{
					created = new SynthVoice3(8, 16, (AudioSource) source.module, mainRecordBuffer, fxRecordBuffers, this, engine);
				}
				// index 50 is the swing amount read by getSwingAmount, and at 50 swungStepLength
				// splits every pair evenly.
				created.lastValue = 16;
				created.position = 4;
				created.setStep(1);
				created.index = 50;
				// Odd steps become the swing steps that getSwingSteps returns.
				int length = created.channelEnabled.length;
				for(int i = 0; i < length; i++)
				{
					created.channelEnabled[i] = i % 2 != 0;
				}
				TrackBase track = created.engine;
				// The grid records into its instrument's event pool
				track.palette = track.settings.eventBuffer;
				track.initBaseData();
				track.initAltData();
				ParamEffect[] effects = track.tracks;
				for(ParamEffect effect : effects)
				{
					effect.initBaseData();
					effect.initAltData();
				}
				return created;
			}
			case 2:
			{
				FxPattern created = new FxPattern(8, 16, mainRecordBuffer, fxRecordBuffers, this, (FxSource) fxSource);
				created.lastValue = 16;
				created.position = 4;
				created.setStep(1);
				// The three fx tracks get effects looked up by display name, then fixed starting
				// parameters.
				ParamEffect first = created.fxTracks[0];
				first.index = first.host.findEffectIndex("Distortion");
				created.fxTracks[0].setPrimaryParams(100, 15, false, 50, 50);
				created.fxTracks[0].setSecondaryParams(false, false, false, 0);
				ParamEffect second = created.fxTracks[1];
				second.index = second.host.findEffectIndex("Single X-Delay");
				created.fxTracks[1].setPrimaryParams(85, 30, false, 50, 80);
				created.fxTracks[1].setSecondaryParams(true, false, false, 3);
				ParamEffect third = created.fxTracks[2];
				third.index = third.host.findEffectIndex("LP Filter 12dB");
				created.fxTracks[2].setPrimaryParams(32, 40, false, 18, 75);
				created.fxTracks[2].setSecondaryParams(true, false, false, 0);
				return created;
			}
			case 3:
			{
				ChannelGroupRenderer created = new ChannelGroupRenderer(8, 16, mainRecordBuffer, fxRecordBuffers, this);
				created.lastValue = 16;
				created.position = 4;
				created.setStep(1);
				created.player.initBaseData();
				created.player.initAltData();
				created.tracks[0].initBaseData();
				created.tracks[0].initAltData();
				created.tracks[1].initBaseData();
				created.tracks[1].initAltData();
				return created;
			}
			case 4:
			{
				EngineAdapter created = new EngineAdapter(8, 16, mainRecordBuffer, engine);
				created.lastValue = 16;
				created.position = 4;
				created.setStep(1);
				created.engine.initBaseData();
				created.engine.initAltData();
				return created;
			}
			default:
				// An unknown type logs an error and returns null.
				ErrorLog.error("ERROR: Unsupported ParamSet type : ", currentType);
				return null;
		}
	}

	public void resetPosition()
	{
		// The display goes back to 0 through the setters, which may notify listeners.
		samplePosition = 0L;
		stepEarlyNanos = 0L;
		resetDrift();
		bar = 0;
		setDisplayedBar(0);
		swungStep = 0;
		straightStep = 0;
		setDisplayedPosition(0.0F);
		lastSwungStep = 0;
		lastStraightStep = 0;
	}

	public void stopAt(boolean releaseNotes, double time, boolean clearRecording)
	{
		float oldTempo = getClampedTempo();
		// A running transport stops through stopPlayback, which also handles note release; a
		// stopped one only schedules the release.
		if(playing)
		{
			stopPlayback(releaseNotes);
		}
		else if(releaseNotes)
		{
			// When stopped, notes are released after the latency plus 10 ms.
			new DelayedTask((int) getLatencyMillis() + 10, new TimerCallback()
			{
				@Override
				public void onTimer()
				{
					Sequencer.this.pattern.setLooping(true);
				}
			});
		}
		SequencerBase base = engine;
		if(base.flagF && recording)
		{
			// A negative time means the engine's current position. The take end is quantized or
			// rounded up to whole beats.
			double end = SequencerBase.timingEnabled ? base.snapToBeat(!(time >= 0.0) ? base.getPosition() : time)
					: Math.ceil(!(time >= 0.0) ? base.getPosition() : time);
			finishTake(getActivePatternIndex(), end);
			((TakeLog.Editor) null).commit(takeLog);
		}
		resetTransport(clearRecording);
		// The tempo may differ after the reset, so the change is applied afterwards.
		float newTempo = getClampedTempo();
		if(oldTempo != newTempo)
		{
			applyTempoChange(newTempo, oldTempo);
		}
	}

	// Get steps per beat
	public int getPeriodCount()
	{
		return pattern.position;
	}

	public void clearTakeHandled()
	{
		takeHandled = false;
	}

	public void stopIfRunning(int reason)
	{
		// Does nothing when neither playing nor waiting to start, or while recording an active
		// take.
		if(!playing && !startPending || recording && isTakeActive())
		{
			return;
		}
		stop(false);
		engine.onTrackStop(this);
	}

	public float getTempo()
	{
		return tempo;
	}

	public void requestResync()
	{
		// The pattern is told now; resyncPending makes nextEventDelay push the tempo again at the
		// next bar end.
		pattern.requestResync();
		resyncPending = true;
	}

	public void selectPatternRecorded(int index, boolean force)
	{
		// previous is read before the jump. With flagF and recording, a real change closes the
		// take on the old pattern and opens one on the new, both at the engine's position.
		int previous = getActivePatternIndex();
		jumpToPattern(index, force);
		SequencerBase base = engine;
		if(base.flagF && recording)
		{
			double time = base.getPosition();
			if(index != previous)
			{
				finishTake(previous, time);
				startTake(index, time);
			}
		}
	}

	public long getLatencyMillis()
	{
		return audioConfig.latencyMs + MidiSettings.extraLatencyMs;
	}

	public void queuePattern(int index, boolean sendProgram)
	{
		// A plain request with no mode toggle and no keepMode.
		queuePatternToggle(index, false, sendProgram);
	}

	/**
	 * The same pattern is ignored unless forced. The position is zeroed without resetting the
	 * shown bar and step.
	 */
	public final void jumpToPattern(int index, boolean force)
	{
		if(!force && index == getActivePatternIndex())
		{
			return;
		}
		resetHold(0);
		activatePattern(index, 0, 0);
		sendPatternProgramChange(index, 0, 0);
		samplePosition = 0L;
		bar = 0;
		swungStep = 0;
		straightStep = 0;
		// After a switch to another pattern while playing, this spends the reset switchTrack
		// deferred and leaves 0; when stopped, the counter was already reset, so it ends at 1.
		advanceCycleCounter();
	}

	public long getLatencyNanos()
	{
		return audioConfig.latencyNs + MidiSettings.extraLatencyNanos;
	}

	public void queuePatternToggle(int index, boolean toggle, boolean sendProgram)
	{
		requestPattern(index, toggle, false, sendProgram);
	}

	public void jumpToPatternAndCloseTake(int index, boolean force)
	{
		jumpToPattern(index, force);
		closeTake();
	}

	public float getClampedTempo()
	{
		float value = getTempo();
		if(value > 999.0F)
		{
			return 999.0F;
		}
		if(value < 20.0F)
		{
			return 20.0F;
		}
		return value;
	}

	// Queues the pattern for the next loop, or switches at once when stopped and queueing is off
	public void requestPattern(int index, boolean toggle, boolean keepMode, boolean sendProgram)
	{
		// toggle asks to cycle the switch mode when the same pattern is asked for again; keepMode
		// blocks that and only resets the mode.
		boolean isPlaying = playing;
		boolean queueing = this.queueEnabled;
		QueuedPattern last = null;
		if(isPlaying)
		{
			// With queueing on and a switch already pending, requests line up behind it. A repeat
			// of the newest index changes that entry, and any other index is appended.
			if(queueing && patternQueued)
			{
				if(patternQueue.size() == 0)
				{
					QueuedPattern queued = this.queuedPattern;
					int queuedIndex = queued.index;
					if(index == queuedIndex && toggle && !keepMode)
					{
						toggleEntry(queued);
						return;
					}
					if(index == queuedIndex)
					{
						setQueuedPattern(queued, index);
						return;
					}
					QueuedPattern entry = new QueuedPattern();
					setQueuedPattern(entry, index);
					patternQueue.add(entry);
					return;
				}
				// The size is greater than 0 here, so last is the newest waiting entry.
				if(patternQueue.size() > 0)
				{
					try
					{
						last = (QueuedPattern) patternQueue.getLast();
					}
					catch(NoSuchElementException e)
					{
					}
				}
				if(last != null)
				{
					int lastIndex = last.index;
					if(index == lastIndex && toggle && !keepMode)
					{
						toggleEntry(last);
					}
					else if(index == lastIndex)
					{
						setQueuedPattern(last, index);
					}
					else
					{
						QueuedPattern entry = new QueuedPattern();
						setQueuedPattern(entry, index);
						patternQueue.add(entry);
					}
				}
			}
			else
			{
				// Without queueing, or before anything is pending, the request replaces the single
				// pending switch. Its mode is kept unless toggle resets it, and toggle also
				// empties the queue.
				if(patternQueued)
				{
					QueuedPattern queued = this.queuedPattern;
					if(index == queued.index && toggle && !keepMode)
					{
						toggleEntry(queued);
						return;
					}
				}
				this.queuedPattern.index = index;
				// Asking for the pattern already playing leaves nothing queued.
				patternQueued = index != patternIndex;
				if(toggle)
				{
					patternQueue.clear();
					QueuedPattern queued = this.queuedPattern;
					queued.switchImmediately = false;
					queued.keepPosition = false;
					return;
				}
			}
		}
		else if(queueing)
		{
			// Stopped with queueing on, requests go into the queue the same way.
			// queuedPattern.index is -1 after a reset, so a first request is appended, and
			// startPlayback takes it as the pending switch on a real start.
			if(patternQueue.size() == 0)
			{
				QueuedPattern queued = this.queuedPattern;
				int queuedIndex = queued.index;
				if(index == queuedIndex && toggle && !keepMode)
				{
					toggleEntry(queued);
					return;
				}
				if(index == queuedIndex)
				{
					setQueuedPattern(queued, index);
					return;
				}
				QueuedPattern entry = new QueuedPattern();
				setQueuedPattern(entry, index);
				patternQueue.add(entry);
				return;
			}
			if(patternQueue.size() > 0)
			{
				try
				{
					last = (QueuedPattern) patternQueue.getLast();
				}
				catch(NoSuchElementException e)
				{
				}
			}
			if(last != null)
			{
				int lastIndex = last.index;
				if(index == lastIndex && toggle && !keepMode)
				{
					toggleEntry(last);
				}
				else if(index == lastIndex)
				{
					setQueuedPattern(last, index);
				}
				else
				{
					QueuedPattern entry = new QueuedPattern();
					setQueuedPattern(entry, index);
					patternQueue.add(entry);
				}
			}
		}
		else if(index != patternIndex)
		{
			// Stopped without queueing, a different pattern is switched in at once, and the
			// program change goes out only with sendProgram.
			activatePattern(index, 0, 0);
			if(sendProgram)
			{
				sendPatternProgramChange(index, 0, 0);
			}
		}
	}

	// Computes the drift against an external beat position; it is applied in advancePosition
	public void syncToBeat(double time, double beat, boolean startIfPending)
	{
		// Drift is measured in beats inside the loop. Whole-beat offsets are snapped away below,
		// so only the phase within a beat gets corrected.
		long length = barLength;
		long stepNanos = length / getWidth();
		long position = samplePosition;
		long loopNanos = getHeight() * length;
		// Java's % keeps the sign of the dividend, so a negative beat is folded back into
		// 0..loopLengthBeats by the loop below.
		double target = beat % loopLengthBeats;
		double loopBeats;
		while(true)
		{
			loopBeats = loopLengthBeats;
			if(!(target < 0.0))
			{
				break;
			}
			target += loopBeats;
		}
		double loopNanosDouble = loopNanos;
		// Example: a 16-beat loop over 1.6e10 ns with the position at 4.2e9 gives current 4.2
		// beats.
		double current = loopBeats * position / loopNanosDouble;
		// A start that waited for the external beat is released here and forced, so it skips the
		// startPending check.
		if(startIfPending && startPending)
		{
			startPlayback(true);
			engine.onTrackStop(this);
		}
		if(!driftSnapDisabled && !engine.externalSync && !driftCorrectionSuspended)
		{
			double difference = target - current;
			// Example with a loop of 16 beats: target 5.3 and current 2.1 give a difference of
			// 3.2. That is snapped to 3, so the target becomes 2.3 and only 0.2 beat is corrected.
			// With a 14.5 beat loop the difference is snapped in steps of 0.5 instead.
			if(difference >= 1.0 || difference <= -1.0)
			{
				double signedDifference = difference;
				if(signedDifference < 0.0)
				{
					difference = -difference;
				}
				double loop = loopLengthBeats;
				double fraction = loop - (int) loop;
				double snapped;
				if(fraction > 0.0)
				{
					snapped = (int) (difference / fraction + 0.5) * fraction;
				}
				else
				{
					snapped = (int) (difference + 0.5);
				}
				for(target = (target - (signedDifference < 0.0 ? -snapped : snapped)) % loop; target < 0.0; target += loopLengthBeats)
				{
				}
			}
		}
		// The delta is kept within one loop minus one step in either direction, so the correction
		// takes the shorter way around the loop.
		long delta = (long) (loopNanosDouble * target / loopLengthBeats) - position;
		// Example: a 1.6e10 ns loop and 1.25e8 ns steps give a limit of 1.5875e10, so a delta of
		// 1.59e10 becomes -1e8.
		long limit = loopNanos - stepNanos;
		if(delta > limit)
		{
			delta -= loopNanos;
		}
		else if(delta < -limit)
		{
			delta += loopNanos;
		}
		long bars;
		// Integer division truncates toward zero, so the whole bars and the remainder keep the
		// sign of the delta. Example: with 2e9 ns bars, a delta of -4.5e9 gives -2 bars and -0.5e9
		// remaining.
		if(delta > length)
		{
			bars = delta / length;
		}
		else if(delta < -length)
		{
			bars = delta / length;
		}
		else
		{
			bars = 0L;
		}
		long remainder;
		if(bars == 0L)
		{
			remainder = delta;
		}
		else
		{
			remainder = delta - length * bars;
		}
		long steps;
		if(remainder > stepNanos)
		{
			steps = remainder / stepNanos;
		}
		else if(remainder < -stepNanos)
		{
			steps = remainder / stepNanos;
		}
		else
		{
			steps = 0L;
		}
		// Example: a remainder of 3e8 with 1.25e8 ns steps is 2 steps with 5e7 left, so the
		// correction waits for the pass after a step. The step count itself is not kept.
		long stepRemainder = steps != 0L ? remainder - steps * stepNanos : remainder;
		// Nothing is moved here. advancePosition applies a negative step remainder in its
		// look-ahead pass and a positive one in its after-step pass.
		driftTotal += delta;
		driftPending = delta;
		driftRemainder = stepRemainder;
		driftBars = (int) bars;
	}

	/**
	 * Returns the index of the step that contains the position. Step lengths must be positive for
	 * the loop to end.
	 */
	public final int stepAt(long position, long[] lengths)
	{
		// Lengths repeat through stepLength, so a position past a bar gives an index of width or
		// more, which callers wrap. Example: 1.25e8 ns steps and position 3.1e8 give step 2.
		int i = 0;
		long sum = 0L;
		while(true)
		{
			sum += stepLength(i, lengths);
			if(sum > position)
			{
				return i;
			}
			i++;
		}
	}

	/**
	 * The next queued entry becomes the pending pattern only while playing. When stopped, the
	 * queue state is cleared first, so resetTransport below does not activate a pattern again.
	 */
	public void activatePattern(int index, int barIndex, int stepIndex)
	{
		QueuedPattern next;
		// The waiting queue advances on every activation; its head is removed even when stopped,
		// and is then dropped.
		if(patternQueue.size() > 0)
		{
			try
			{
				next = (QueuedPattern) patternQueue.removeFirst();
			}
			catch(NoSuchElementException e)
			{
				next = null;
			}
		}
		else
		{
			next = null;
		}
		if(playing && next != null)
		{
			queuedPattern = next;
		}
		else
		{
			patternQueued = false;
			queuedPattern.reset();
		}
		this.patternIndex = index;
		switchTrack(patterns[index], barIndex, stepIndex);
		// With edits going to a copy, the newly active pattern is copied into its slot.
		if(this.storeEdits)
		{
			scheduleStorePattern();
		}
		if(!playing && !startPending)
		{
			resetTransport(true);
			// When the engine's record pause is on, the rewound transport stays paused.
			if(engine.isRecordPaused())
			{
				paused = true;
			}
		}
		clearTakeHandled();
	}

	// Returns the time in nanoseconds until the next step; 0 when a step is due now
	public long nextEventDelay(boolean advance)
	{
		long barEnd = barLength * (bar + 1);
		if(advance)
		{
			long position = samplePosition;
			// The bar end is taken early. The early amount is kept in stepEarlyNanos and
			// subtracted from the next advance.
			if(barEnd - position < Sequencer.stepLookaheadNanos)
			{
				stepEarlyNanos = barEnd - position;
				if(resyncPending)
				{
					resyncPending = false;
					syncTempo();
				}
				int nextBar = bar + 1;
				// At the pattern end the hold is reset, a pending switch is taken, the loop count
				// advances, and a loop-count stop may end playback.
				if(nextBar == getHeight())
				{
					resetHold(0);
					boolean keepPosition;
					if(patternQueued)
					{
						keepPosition = this.queuedPattern.keepPosition;
						int previous = getActivePatternIndex();
						int index = this.queuedPattern.index;
						activatePattern(index, 0, 0);
						sendPatternProgramChange(index, 0, 0);
						SequencerBase base = engine;
						if(base.flagF && recording)
						{
							double time = base.getPosition();
							if(index != previous)
							{
								finishTake(previous, time);
								startTake(index, time);
							}
						}
					}
					else
					{
						keepPosition = false;
					}
					// A queued pattern with keepPosition continues at the same bar only if it has
					// that many bars. Otherwise playback restarts at bar 0.
					if(keepPosition && nextBar < pattern.step)
					{
						samplePosition = barLength * nextBar;
					}
					else
					{
						samplePosition = 0L;
						nextBar = 0;
					}
					advanceCycleCounter();
					// While flagF is set, loops are not counted toward a stop.
					if(stopAfterLoops && !engine.flagF)
					{
						if(restartOnLoop)
						{
							restartOnLoop = false;
							syncTempo();
							resetCycleCounter();
						}
						else if(--loopsUntilStop <= 0)
						{
							stopAfterLoops = false;
							// The loop count ran out, so a fixed delay is returned instead of a
							// step.
							return 100000L;
						}
					}
				}
				else if(patternQueued)
				{
					// Mid-pattern, a pending switch marked switchImmediately happens at this bar
					// end; any other pending switch waits for the pattern end.
					QueuedPattern queued = this.queuedPattern;
					if(queued.switchImmediately)
					{
						boolean keepPosition = queued.keepPosition;
						int previous = getActivePatternIndex();
						int index = this.queuedPattern.index;
						// keepPosition starts the new pattern at the bar just reached, and the
						// check below falls back to bar 0 when the pattern has fewer bars.
						activatePattern(index, keepPosition ? nextBar : 0, 0);
						sendPatternProgramChange(index, keepPosition ? nextBar : 0, 0);
						SequencerBase base = engine;
						if(base.flagF && recording)
						{
							double time = base.getPosition();
							if(index != previous)
							{
								finishTake(previous, time);
								startTake(index, time);
							}
						}
						if(keepPosition && nextBar < pattern.step)
						{
							samplePosition = barLength * nextBar;
						}
						else
						{
							samplePosition = 0L;
							nextBar = 0;
						}
						advanceCycleCounter();
					}
					else
					{
						samplePosition = barLength * nextBar;
					}
				}
				else
				{
					samplePosition = barLength * nextBar;
				}
				bar = nextBar;
			}
		}
		long offsetInBar = samplePosition - barLength * bar;
		int swung = stepAt(offsetInBar, swungStepLengths);
		long swungOffset;
		// The offset inside the current step. If it is negative, whole bars are added until it is
		// not.
		for(swungOffset = offsetInBar - sumStepLengths(swung, swungStepLengths); swungOffset < 0L; swungOffset += barLength)
		{
		}
		int straight = stepAt(offsetInBar, straightStepLengths);
		long straightOffset;
		for(straightOffset = offsetInBar - sumStepLengths(straight, straightStepLengths); straightOffset < 0L; straightOffset += barLength)
		{
		}
		long swungLength = stepLength(swung, swungStepLengths);
		long straightLength = stepLength(straight, straightStepLengths);
		if(advance)
		{
			long swungRemaining = swungLength - swungOffset;
			int lookahead = Sequencer.stepLookaheadNanos;
			// A step ending within the lookahead counts as started now, with offset 0.
			if(swungRemaining < lookahead)
			{
				stepEarlyNanos = swungRemaining;
				swung++;
				swungOffset = 0L;
			}
			long straightRemaining = straightLength - straightOffset;
			if(straightRemaining < lookahead)
			{
				stepEarlyNanos = straightRemaining;
				straight++;
				straightOffset = 0L;
			}
		}
		if(this.swungStep != swung)
		{
			this.swungStep = swung;
		}
		if(straightStep != straight)
		{
			straightStep = straight;
		}
		if(advance)
		{
			// pendingRender tells renderBlock which step grid is due: 2 is both, 0 is swung only
			// and 1 is straight only.
			if(swungOffset == 0L && straightOffset == 0L)
			{
				pendingRender = 2;
				return 0L;
			}
			if(swungOffset == 0L)
			{
				pendingRender = 0;
				return 0L;
			}
			if(straightOffset == 0L)
			{
				pendingRender = 1;
				return 0L;
			}
		}
		// Between steps the display is brought up to date, and the shorter of the two remaining
		// times is returned. Example: 4e7 ns swung and 9e7 ns straight left give 4e7.
		updateDisplayPosition();
		long swungRemaining = swungLength - swungOffset;
		long straightRemaining = straightLength - straightOffset;
		if(swungRemaining < straightRemaining)
		{
			return swungRemaining;
		}
		return straightRemaining;
	}

	/**
	 * Example with 1.25e8 ns steps: 3.1e8 ns is 2.48.
	 */
	public final float stepPositionAt(long position, long[] lengths)
	{
		int i = 0;
		long start = 0L;
		while(true)
		{
			long length = stepLength(i, lengths);
			long end = start + length;
			if(end > position)
			{
				return (float) i + (float) ((double) (position - start) / length);
			}
			i++;
			start = end;
		}
	}

	public void sendAllNotesOff(int track)
	{
		// Sends a note-off for notes 0 to 126 on the track's synth port; the first runtime
		// exception ends the sweep.
		for(int note = 0; note < 127; note++)
		{
			try
			{
				sendSynthNoteOff(track, (byte) note);
			}
			catch(RuntimeException e)
			{
				break;
			}
		}
	}

	// Moves the playback position by up to the given time and applies pending drift corrections
	public final void advancePosition(boolean ahead, RenderResult result, long delay, long limit)
	{
		// In the pass after a step (ahead false) the delay comes from nextEventDelay without
		// advancing; in the look-ahead pass it is the caller's.
		if(!ahead)
		{
			delay = nextEventDelay(ahead);
		}
		// The move is capped by the smaller of the delay and limit.
		if(delay <= limit)
		{
			limit = delay;
		}
		// A step is due right now. The position is snapped to the exact start of that step so
		// rounding error does not build up. frames 0 tells renderBlock to render it.
		if(limit == 0L && ahead)
		{
			int kind = this.pendingRender;
			if(kind != 0)
			{
				if(kind == 1 || kind == 2)
				{
					samplePosition = sumStepLengths(straightStep, straightStepLengths) + bar * barLength;
				}
			}
			else
			{
				samplePosition = sumStepLengths(swungStep, swungStepLengths) + bar * barLength;
			}
			result.frames = 0;
			result.nanos = 0L;
			return;
		}
		int rate = sampleRate;
		// Time is rounded down to whole frames and converted back, so the position only moves in
		// frame units. Example at 44100 Hz: 1,000,000 ns gives 44 frames, which is 997,732 ns.
		int frames = (int) (limit * rate / 1000000000L);
		long nanos = frames * 1000000000L / rate;
		if(ahead)
		{
			// A negative drift correction lands here, in the look-ahead pass. The whole delta
			// moves the position, and the bar moves by driftBars, wrapped once within the pattern.
			if(driftRemainder < 0L)
			{
				nanos += driftPending;
				driftPending = 0L;
				driftRemainder = 0L;
				int bars = driftBars;
				if(bars != 0)
				{
					int target = bar + bars;
					int height = getHeight();
					if(target >= height)
					{
						target -= height;
					}
					else if(target < 0)
					{
						target += height;
					}
					bar = target;
					driftBars = 0;
				}
				long total = driftTotal;
				// Once the summed corrections exceed 10 ms, the pattern is resynced and the sum
				// starts again at 0.
				if((total < 0L ? -total : total) > 10000000L)
				{
					driftTotal = 0L;
					requestResync();
				}
			}
		}
		else
		{
			// The step was taken stepEarlyNanos before its exact time, so that time is taken back
			// here.
			nanos -= stepEarlyNanos;
			if(driftRemainder > 0L)
			{
				nanos += driftPending;
				driftPending = 0L;
				driftRemainder = 0L;
				int bars = driftBars;
				if(bars != 0)
				{
					int target = bar + bars;
					int height = getHeight();
					if(target >= height)
					{
						target -= height;
					}
					else if(target < 0)
					{
						target += height;
					}
					bar = target;
					driftBars = 0;
				}
				long total = driftTotal;
				if((total < 0L ? -total : total) > 10000000L)
				{
					driftTotal = 0L;
					requestResync();
				}
			}
		}
		samplePosition += nanos;
		result.frames = frames;
		result.nanos = nanos;
	}

	public short getShortParam(int param, TileGrid track, int barIndex, int stepIndex)
	{
		// Looks the value up with findPreviousShort across the current pattern's bars and steps.
		ModulationController current = this.pattern;
		return track.findPreviousShort(param, barIndex, stepIndex, current.step, current.lastValue);
	}

	public void sendNoteVelocity(int track, int slot, byte value, int param, int offset, int step, boolean swung)
	{
		// Drum controllers go to the track's drum port, echoed only for the engine's primary
		// track, and may be swung.
		if(MidiSettings.outputEnabled && (MidiSettings.midiCtrlData & 0x10) == 16)
		{
			int mapped = MidiMapping.drumSlotParam(slot, param);
			if(mapped != -1)
			{
				int controller = MidiMapping.drumControllers.lookup(mapped);
				if(controller != -1)
				{
					queueMidi(MidiSettings.drumPorts[track], track == engine.primaryTrack ? MidiSettings.drumEchoPort : NO_PORT, 3, controller, MidiMapping.drumValue(mapped, value), offset, step, swung);
				}
			}
		}
	}

	/**
	 * The current take is always cleared. It is only recorded when it ends on its own pattern and
	 * after its start.
	 */
	public void finishTake(int index, double end)
	{
		TakeMarker.Span take = this.currentTake;
		this.currentTake = null;
		if(take != null)
		{
			TakeMarker start = take.start;
			if(start.patternIndex == index && end > start.time)
			{
				take.end.time = end;
				((TakeLog.Editor) null).add(takeLog, take);
				// Listeners hear only about takes that were logged.
				engine.onTrackEvent(this, take);
			}
		}
	}

	public byte getByteParam(int param, TileGrid track, int barIndex, int stepIndex)
	{
		ModulationController current = this.pattern;
		return track.findPreviousByte(param, barIndex, stepIndex, current.step, current.lastValue);
	}

	public void sendNoteKey(int track, int slot, byte value, int param, int offset, int step, boolean swung)
	{
		if(MidiSettings.outputEnabled && (MidiSettings.midiCtrlData & 0x10) == 16)
		{
			int mapped = MidiMapping.drumSlotOption(slot, param);
			if(mapped != -1)
			{
				int controller = MidiMapping.drumControllers.lookup(mapped);
				if(controller != -1)
				{
					queueMidi(MidiSettings.drumPorts[track], track == engine.primaryTrack ? MidiSettings.drumEchoPort : NO_PORT, 3, controller, MidiMapping.drumValue(mapped, value), offset, step, swung);
				}
			}
		}
	}

	public void jumpAndStart(int index, boolean force)
	{
		jumpToPatternAndCloseTake(index, force);
		// samplePosition is 0 after the jump, so this unforced start only sets startPending and
		// syncToBeat starts it; jumpAndStartNow forces the start instead.
		if(!playing && !startPending)
		{
			startPlayback(false);
			engine.onTrackStop(this);
		}
	}

	// Get steps per bar
	public int getWidth()
	{
		return pattern.lastValue;
	}

	public void sendVibrato(int track, int param, byte value, int offset, int step, boolean swung)
	{
		if(MidiSettings.outputEnabled && (MidiSettings.midiCtrlData & 0x10) == 16)
		{
			int controller = MidiMapping.drumControllers.lookup(param);
			if(controller != -1)
			{
				queueMidi(MidiSettings.drumPorts[track], track == engine.primaryTrack ? MidiSettings.drumEchoPort : NO_PORT, 3, controller, MidiMapping.drumValue(param, value), offset, step, swung);
			}
		}
	}

	public void jumpAndStartNow(int index, boolean force)
	{
		jumpToPatternAndCloseTake(index, force);
		if(!playing)
		{
			startPlayback(true);
			engine.onTrackStop(this);
		}
	}

	// Get bar count
	public int getHeight()
	{
		return pattern.step;
	}

	public void sendBend(int track, int param, byte value, int offset, int step, boolean swung)
	{
		if(MidiSettings.outputEnabled && (MidiSettings.midiCtrlData & 0x10) == 16)
		{
			int mapped = MidiMapping.drumMixParam(param);
			if(mapped != -1)
			{
				int controller = MidiMapping.drumControllers.lookup(mapped);
				if(controller != -1)
				{
					queueMidi(MidiSettings.drumPorts[track], track == engine.primaryTrack ? MidiSettings.drumEchoPort : NO_PORT, 3, controller, MidiMapping.drumValue(mapped, value), offset, step, swung);
				}
			}
		}
	}

	// Goes back to the stored copy when the current pattern was replaced
	public void restoreStoredPattern()
	{
		try
		{
			int index = this.patternIndex;
			if(index != -1 && pattern != patterns[index])
			{
				// -1 makes the stored index differ from patternIndex, so queuePattern switches
				// back to the stored copy.
				this.patternIndex = -1;
				// Stopped without queueing, requestPattern switches to patterns[index] at once.
				// While playing with nothing pending, it becomes the pending switch at the loop
				// end.
				queuePattern(index, true);
			}
		}
		catch(Exception e)
		{
		}
	}

	public int getSwingAmount()
	{
		int currentType = type;
		if(currentType != 0 && currentType != 1)
		{
			return 0;
		}
		return ((AbstractRenderer) pattern).index;
	}

	public void sendPitch(int track, int param, byte value, int offset, int step, boolean swung)
	{
		if(MidiSettings.outputEnabled && (MidiSettings.midiCtrlData & 0x10) == 16)
		{
			int mapped = MidiMapping.drumVoiceParam(param);
			if(mapped != -1)
			{
				int controller = MidiMapping.drumControllers.lookup(mapped);
				if(controller != -1)
				{
					queueMidi(MidiSettings.drumPorts[track], track == engine.primaryTrack ? MidiSettings.drumEchoPort : NO_PORT, 3, controller, MidiMapping.drumValue(mapped, value), offset, step, swung);
				}
			}
		}
	}

	/**
	 * A reset requested during playback takes effect here, at the next loop start. The counter
	 * wraps to 0 before overflowing.
	 */
	public final void advanceCycleCounter()
	{
		if(cycleCounterResetPending)
		{
			cycleCounterResetPending = false;
			cycleCounter = 0;
			return;
		}
		if(++cycleCounter == Integer.MAX_VALUE)
		{
			cycleCounter = 0;
		}
	}

	public boolean[] getSwingSteps()
	{
		int currentType = type;
		if(currentType != 0 && currentType != 1)
		{
			return null;
		}
		return ((AbstractRenderer) pattern).channelEnabled;
	}

	public final void sendDrumProgramChange(int track, int program, int offset, int step)
	{
		// Same split as sendFxProgramChange, on the track's drum port with mapped parameter 202.
		if(MidiSettings.outputEnabled && (MidiSettings.midiProgramChangeData & 0x10) == 16)
		{
			queueMidi(MidiSettings.drumPorts[track], track == engine.primaryTrack ? MidiSettings.drumEchoPort : NO_PORT, 4, program, -1, offset, step, false);
		}
		if(MidiSettings.outputEnabled && (MidiSettings.midiCtrlData & 0x10) == 16)
		{
			int controller = MidiMapping.drumControllers.lookup(202);
			if(controller != -1)
			{
				queueMidi(MidiSettings.drumPorts[track], track == engine.primaryTrack ? MidiSettings.drumEchoPort : NO_PORT, 3, controller, program, offset, step, false);
			}
		}
	}

	// A recorded synth note that is waiting for its release
	public static class HeldNote
	{
		public NoteSlot cell;
		/**
		 * Straight steps held so far, counted by ageHeldNotes and written as the note length on
		 * release.
		 */
		public short length;
		public byte velocity;

		public HeldNote(NoteSlot cell, byte velocity, short length)
		{
			this.cell = cell;
			this.length = length;
			this.velocity = velocity;
		}
	}
}
