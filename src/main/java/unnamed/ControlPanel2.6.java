package unnamed;

import android.os.Handler;

import com.jalvilix.audio.efx.Effect;

// Control panel: level meters, spectrum and phase views, control-change handling and panel refreshes.
public class ControlPanel2 extends SequencerBase implements MidiEventListener, ProcessorListener, Listener
{
	public static final int[] filterModes = { 0, 1, 2, 3, 4 };
	public static final int[] envelopeModes = { 0, 1, 2, 3, 4 };
	public static final int[] lfoModes = { 0, 1, 2, 3, 4 };
	public static final int[] PROFILE_STEPS = { 1, 2, 3 };
	public static final int[] beatSizes = { 1, 2, 3 };

	// maps a level (0..1 in steps of 1/1000) to a progress bar value
	public static final float[] curveTable = MathTables2.levelCurve;

	public static boolean active = true;
	public TimedBinding activeBinding;
	public ChannelStrip[] keyStates;
	public Handler handler;
	public TimedBinding fastTimer;
	public TimedBinding laneTrackD;
	public Overlay currentOverlay;
	public ChannelStrip[] delayTimers;
	public ToggleButtonController listener;
	public PatchTrack[] dispatchers;
	public boolean batching;
	public int batchTarget;
	public KeyboardPanel leftPanelState;
	public VolumeControl mainTimer;
	public ButtonHolder[] deviceGroups;
	public RepeatingTimer pendingTask2;
	public VoiceParams[] keySlots;
	public VoiceParams[] filterArray;
	public VoiceParams[] altMeterBars;
	public VolumeControl filterTimer;
	public VolumeControl auxTimer;
	public VolumeControl sideTimer;
	public VolumeControl spareTimer;
	public SourceGroup[] sourceGroups;
	public KeyboardPanel rightPanelState;
	public VoiceParams[] auxUnits;
	public ControlPanel3 bottomPanel;
	public ChannelStrip[] filterTimers = null;
	public ChannelStrip[] auxEnvelopes = null;
	public boolean holdActive2 = false;
	public boolean enabled = true;
	public boolean dirtyFlag = false;
	public int loopStartBar = 1;
	public int loopEndBar = 1;
	public int batchOffset = 0;
	public boolean suspended = false;

	// runs every UI tick to refresh the meters
	public TickListener gestureReleaseTask = new TickListener()
	{
		@Override
		public void onTick()
		{
			updateProgressBars();
		}
	};

	public boolean gestureActive = false;
	public boolean hasFocus = false;
	public boolean holdActive = false;
	public boolean isPaused = false;

	public TickListener transportTask = new TickListener()
	{
		@Override
		public void onTick()
		{
			refreshTransport();
		}
	};

	public Runnable timeUpdateRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			updateTransport();
			updateTime();
		}
	};

	public boolean taskRunning = false;

	public TickListener taskFinishedListener = new TickListener()
	{
		@Override
		public void onTick()
		{
			// Clearing the reference lets a new task be stored once this one finishes.
			taskRunning = false;
			pendingTask2 = null;
		}
	};

	public boolean autoRedraw = true;

	public TickListener idleWatchTask = new TickListener()
	{
		public int idleTicks = 0;

		@Override
		public void onTick()
		{
			// idleTicks only counts while playback is stopped. The check passes on the sixth
			// stopped tick and on every tick after it, until playback resets the count to 0.
			if (!playing)
			{
				// reports after more than five ticks without playback
				if (++idleTicks > 5)
				{
					onIdleTimeout();
				}
			}
			else
			{
				idleTicks = 0;
			}
			if (autoRedraw)
			{
				redraw(false);
			}
		}
	};

	public TickListener redrawTask = new TickListener()
	{
		@Override
		public void onTick()
		{
			redraw(false);
		}
	};

	public TickTask tickTask = null;

	public TickListener finalizeTask = new TickListener()
	{
		@Override
		public void onTick()
		{
			onFinalize();
		}
	};

	public int modeFlag = 0;

	public TickListener busyClearTask = new TickListener()
	{
		@Override
		public void onTick()
		{
			// The busy flag is cleared before the task reference is dropped.
			setBusy(false);
			busyTask = null;
		}
	};

	public Runnable panelRefreshRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			// The main panel is refreshed last, after the voice, track, effect and mixer panels.
			updateVoicePanel();
			updateTrackPanel();
			updateEffectPanel();
			updateMixerPanel();
			updateMainPanel(true);
		}
	};

	/**
	 * Bank 0 holds track effect views, bank 1 voice effect views, bank 2 the main host's effect
	 * tracks and bank 3 the panel host's effect tracks.
	 */
	public ControlPanelView2[][] bankGroups = new ControlPanelView2[4][];
	public BankHeader[] bankHeaders = new BankHeader[4];
	/**
	 * Cell 0 follows a track meter, cell 1 a voice meter and cell 2 the main aux meter.
	 */
	public ToggleSeekControl[] cellStates = new ToggleSeekControl[3];
	/**
	 * Filled in the order track, voice, master, which differs from the order in which
	 * updateProgressBars reads them.
	 */
	public MeterPanelView[] meterStrips = new MeterPanelView[3];
	/**
	 * -1 means no voice has been chosen yet.
	 */
	public int pendingIndex = -1;

	// refreshes level meters, spectrum views and the phase scope
	public void updateProgressBars()
	{
		// Any RuntimeException, such as a failed cast or a missing view, ends this refresh for the
		// current tick only. The next tick starts again from the top.
		try
		{
			if (listener != null)
			{
				final ToggleButtonController controller = listener;
				final ChannelMixer meterA = ((AudioSourceBase2)((ChannelGroupRenderer)mainHost.engine).masterSection.source).mainMeter;
				// The level is scaled by 1000 to index curveTable, so a level of 0.5 reads entry
				// 500. Adding 0.5 before the int cast rounds to the nearest step for non-negative
				// values, so 37.6 becomes 38. A level outside the table's range throws, which the
				// catch below absorbs, and the rest of this tick's meters are skipped.
				controller.progressBar.setProgress((int)(curveTable[(int)(meterA.leftLevel * 1000.0f)] + 0.5f));
				controller.progressBar.setSecondaryProgress((int)(curveTable[(int)(meterA.rightLevel * 1000.0f)] + 0.5f));
			}
			if (bottomPanel != null)
			{
				final ControlPanel3 panel = bottomPanel;
				final ChannelMixer meterA = AudioEngine.master.meter;
				panel.levelBar.setProgress((int)(curveTable[(int)(meterA.leftLevel * 1000.0f)] + 0.5f));
				panel.levelBar.setSecondaryProgress((int)(curveTable[(int)(meterA.rightLevel * 1000.0f)] + 0.5f));
			}
			if (cellStates[0] != null)
			{
				final ToggleSeekControl cell = cellStates[0];
				final ChannelMixer meterA = ((RollAudioSource)((ChannelSection)trackSlots[cell.position].engine).section.source).meter;
				cell.progressBar.setProgress((int)(curveTable[(int)(meterA.leftLevel * 1000.0f)] + 0.5f));
				cell.progressBar.setSecondaryProgress((int)(curveTable[(int)(meterA.rightLevel * 1000.0f)] + 0.5f));
			}
			if (cellStates[1] != null)
			{
				final ToggleSeekControl cell = cellStates[1];
				final ChannelMixer meterA = ((AudioSource)((SynthVoice3)voiceSlots[cell.position].engine).section.source).meter;
				cell.progressBar.setProgress((int)(curveTable[(int)(meterA.leftLevel * 1000.0f)] + 0.5f));
				cell.progressBar.setSecondaryProgress((int)(curveTable[(int)(meterA.rightLevel * 1000.0f)] + 0.5f));
			}
			if (cellStates[2] != null)
			{
				final ToggleSeekControl cell = cellStates[2];
				final ChannelMixer meterA = ((AudioSourceBase2)((ChannelGroupRenderer)mainHost.engine).masterSection.source).auxMeter;
				cell.progressBar.setProgress((int)(curveTable[(int)(meterA.leftLevel * 1000.0f)] + 0.5f));
				cell.progressBar.setSecondaryProgress((int)(curveTable[(int)(meterA.rightLevel * 1000.0f)] + 0.5f));
			}
			final ControlPanelView2[] trackViews = bankGroups[0];
			if (trackViews != null)
			{
				for (int i = 0; i < trackViews.length; i++)
				{
					final ControlPanelView2 view = trackViews[i];
					// effects[i] uses the view's position in the bank, while view.index only picks
					// the track. Views must therefore stay in the same order as the effect slots.
					final SectionFX efx = ((ChannelSection)trackSlots[view.index].engine).section.effects[i].fx;
					view.inputBar.setProgress((int)(curveTable[(int)(efx.inputMeter.leftLevel * 1000.0f)] + 0.5f));
					view.inputBar.setSecondaryProgress((int)(curveTable[(int)(efx.inputMeter.rightLevel * 1000.0f)] + 0.5f));
					view.outputBar.setProgress((int)(curveTable[(int)(efx.outputMeter.leftLevel * 1000.0f)] + 0.5f));
					view.outputBar.setSecondaryProgress((int)(curveTable[(int)(efx.outputMeter.rightLevel * 1000.0f)] + 0.5f));
				}
			}
			final ControlPanelView2[] voiceViews = bankGroups[1];
			if (voiceViews != null)
			{
				for (int i = 0; i < voiceViews.length; i++)
				{
					final ControlPanelView2 view = voiceViews[i];
					final SectionFX efx = ((SynthVoice3)voiceSlots[view.index].engine).section.effects[i].fx;
					view.inputBar.setProgress((int)(curveTable[(int)(efx.inputMeter.leftLevel * 1000.0f)] + 0.5f));
					view.inputBar.setSecondaryProgress((int)(curveTable[(int)(efx.inputMeter.rightLevel * 1000.0f)] + 0.5f));
					view.outputBar.setProgress((int)(curveTable[(int)(efx.outputMeter.leftLevel * 1000.0f)] + 0.5f));
					view.outputBar.setSecondaryProgress((int)(curveTable[(int)(efx.outputMeter.rightLevel * 1000.0f)] + 0.5f));
				}
			}
			final ControlPanelView2[] groupViews = bankGroups[2];
			if (groupViews != null)
			{
				for (int i = 0; i < groupViews.length; i++)
				{
					final ControlPanelView2 view = groupViews[i];
					final SectionFX efx = ((ChannelGroupRenderer)mainHost.engine).effectTracks[i].fx;
					view.inputBar.setProgress((int)(curveTable[(int)(efx.inputMeter.leftLevel * 1000.0f)] + 0.5f));
					view.inputBar.setSecondaryProgress((int)(curveTable[(int)(efx.inputMeter.rightLevel * 1000.0f)] + 0.5f));
					view.outputBar.setProgress((int)(curveTable[(int)(efx.outputMeter.leftLevel * 1000.0f)] + 0.5f));
					view.outputBar.setSecondaryProgress((int)(curveTable[(int)(efx.outputMeter.rightLevel * 1000.0f)] + 0.5f));
				}
			}
			final ControlPanelView2[] panelViews = bankGroups[3];
			if (panelViews != null)
			{
				for (int i = 0; i < panelViews.length; i++)
				{
					final ControlPanelView2 view = panelViews[i];
					final SectionFX efx = ((PanelWrapper)panelHost.engine).effectTracks[i].fx;
					view.inputBar.setProgress((int)(curveTable[(int)(efx.inputMeter.leftLevel * 1000.0f)] + 0.5f));
					view.inputBar.setSecondaryProgress((int)(curveTable[(int)(efx.inputMeter.rightLevel * 1000.0f)] + 0.5f));
					// The effect bar only follows the meter when the active effect has autoGain.
					// Otherwise both of its values are held at zero.
					final Effect effect = efx.getActiveEffect();
					if (effect != null && effect.autoGain)
					{
						view.effectBar.setProgress((int)(curveTable[(int)(efx.effectMeter.leftLevel * 1000.0f)] + 0.5f));
						view.effectBar.setSecondaryProgress((int)(curveTable[(int)(efx.effectMeter.rightLevel * 1000.0f)] + 0.5f));
					}
					else
					{
						view.effectBar.setProgress(0);
						view.effectBar.setSecondaryProgress(0);
					}
					view.outputBar.setProgress((int)(curveTable[(int)(efx.outputMeter.leftLevel * 1000.0f)] + 0.5f));
					view.outputBar.setSecondaryProgress((int)(curveTable[(int)(efx.outputMeter.rightLevel * 1000.0f)] + 0.5f));
				}
			}
			if (dispatchers != null)
			{
				final PatchTrack first = dispatchers[0];
				throw null;
			}
			final ChannelMixer meterA = ((AudioSourceBase2)((ChannelGroupRenderer)mainHost.engine).masterSection.source).mainMeter;
			// The master meter's idle state is read once and applies to every strip. While it is
			// idle, all spectra and the scope are blanked, even when a track or voice has signal.
			final boolean idle = meterA.isIdle();
			final MeterPanelView[] strips = meterStrips;
			// The strip order differs from the array order. strips[2] shows the master meter,
			// strips[0] a track and strips[1] a voice.
			final MeterPanelView strip0 = strips[2];
			final MeterPanelView strip1 = strips[0];
			final MeterPanelView strip2 = strips[1];
			if (strip0 != null || strip1 != null || strip2 != null)
			{
				if (strip0 != null)
				{
					strip0.levelBar.setProgress((int)(curveTable[(int)(meterA.leftLevel * 1000.0f)] + 0.5f));
					strip0.levelBar.setSecondaryProgress((int)(curveTable[(int)(meterA.rightLevel * 1000.0f)] + 0.5f));
				}
				if (strip1 != null)
				{
					final ChannelMixer third = ((RollAudioSource)((ChannelSection)trackSlots[strip1.selectedIndex].engine).section.source).meter;
					strip1.levelBar.setProgress((int)(curveTable[(int)(third.leftLevel * 1000.0f)] + 0.5f));
					strip1.levelBar.setSecondaryProgress((int)(curveTable[(int)(third.rightLevel * 1000.0f)] + 0.5f));
				}
				if (strip2 != null)
				{
					final ChannelMixer meterC = ((AudioSource)((SynthVoice3)voiceSlots[strip2.selectedIndex].engine).section.source).meter;
					strip2.levelBar.setProgress((int)(curveTable[(int)(meterC.leftLevel * 1000.0f)] + 0.5f));
					strip2.levelBar.setSecondaryProgress((int)(curveTable[(int)(meterC.rightLevel * 1000.0f)] + 0.5f));
				}
				final AudioSourceBase2 master = (AudioSourceBase2)((ChannelGroupRenderer)mainHost.engine).masterSection.source;
				final FFTAnalyzer spectrumD = master.spectrum;
				final VectorScope phaseE = master.phaseScope;
				if (idle)
				{
					if (strip0 != null)
					{
						strip0.spectrumLeft.showSpectrum(null, false);
						strip0.spectrumRight.showSpectrum(null, false);
					}
					if (strip1 != null)
					{
						strip1.spectrumLeft.showComparison(null, null, false);
						strip1.spectrumRight.showComparison(null, null, false);
					}
					if (strip2 != null)
					{
						strip2.spectrumLeft.showComparison(null, null, false);
						strip2.spectrumRight.showComparison(null, null, false);
					}
				}
				else
				{
					if (spectrumD.hasData())
					{
						if (gestureActive)
						{
							// This reset to 32 runs before getSize is read, so the size used below
							// is taken after the reset.
							spectrumD.reset(32);
							gestureActive = false;
						}
						final int spectrumRef = spectrumD.getSize();
						// Any of the three flags resets the master analyzer, but only hasFocus is
						// cleared here. holdActive and isPaused are cleared further down, and only
						// when the track or voice strip exists and has data. Until then the master
						// analyzer is reset on every tick.
						if (hasFocus || holdActive || isPaused)
						{
							spectrumD.reset(spectrumRef);
							hasFocus = false;
						}
						spectrumD.process();
						if (strip0 != null)
						{
							spectrumD.prepare(spectrumRef);
							final float[] data = spectrumD.getBands(0, spectrumRef);
							final float[] data2 = spectrumD.getBands(1, spectrumRef);
							strip0.spectrumLeft.showSpectrum(data, true);
							strip0.spectrumRight.showSpectrum(data2, true);
						}
					}
					if (strip1 != null)
					{
						final FFTAnalyzer spectrumF = ((RollAudioSource)((ChannelSection)trackSlots[strip1.selectedIndex].engine).section.source).spectrum;
						if (spectrumF.hasData())
						{
							final int spectrumRef = spectrumF.getSize();
							if (holdActive)
							{
								spectrumF.reset(spectrumRef);
								holdActive = false;
							}
							spectrumF.process();
							spectrumF.prepare(spectrumRef);
							final float[] data = spectrumF.getBands(0, spectrumRef);
							final float[] data2 = spectrumF.getBands(1, spectrumRef);
							// The master analyzer is prepared again at its own size for the
							// comparison curve. That size can differ from the strip's size, and
							// the preparing happens even when the master had no new data this
							// tick.
							final int masterRef = spectrumD.getSize();
							spectrumD.prepare(masterRef);
							final float[] masterData = spectrumD.getBands(0, masterRef);
							final float[] masterData2 = spectrumD.getBands(1, masterRef);
							strip1.spectrumLeft.showComparison(data, masterData, true);
							strip1.spectrumRight.showComparison(data2, masterData2, true);
						}
					}
					if (strip2 != null)
					{
						final FFTAnalyzer spectrumG = ((AudioSource)((SynthVoice3)voiceSlots[strip2.selectedIndex].engine).section.source).spectrum;
						if (spectrumG.hasData())
						{
							final int spectrumRef = spectrumG.getSize();
							if (isPaused)
							{
								spectrumG.reset(spectrumRef);
								isPaused = false;
							}
							spectrumG.process();
							spectrumG.prepare(spectrumRef);
							final float[] data = spectrumG.getBands(0, spectrumRef);
							final float[] data2 = spectrumG.getBands(1, spectrumRef);
							final int masterRef = spectrumD.getSize();
							spectrumD.prepare(masterRef);
							final float[] masterData = spectrumD.getBands(0, masterRef);
							final float[] masterData2 = spectrumD.getBands(1, masterRef);
							strip2.spectrumLeft.showComparison(data, masterData, true);
							strip2.spectrumRight.showComparison(data2, masterData2, true);
						}
					}
				}
				if (idle)
				{
					if (strip0 != null)
					{
						strip0.balanceBar.setProgress(100);
						strip0.phaseScope.showPoints(null, false);
					}
				}
				else if (phaseE.hasData())
				{
					phaseE.process();
					if (strip0 != null)
					{
						// Correlation is expected in -1..1, which gives progress 0..200 with 100
						// as the centre. For example, 0.5 gives 150 and -1 gives 0. The idle
						// branch above sets the same centre value, 100.
						final int value = 100 + (int)(phaseE.correlation * 100.0f);
						strip0.balanceBar.setProgress(value);
						strip0.phaseScope.showPoints(phaseE.points, true);
					}
				}
			}
		}
		catch (final RuntimeException error)
		{
			// ignore
		}
	}

	public void refreshStatus()
	{
		AblLinkManager.notifyTempo(getClampedTempo());
	}

	public void handleControlChange(final int peer, final int channel, final byte data)
	{
		// The value is stored before the switch, so every case below refreshes from the new value.
		setUnitValue2(peer, channel, data, -1);

		switch (channel)
		{
			// Channel 0 releases the bank. Channels 51–53 and 65 also release the group, 54–55
			// only refresh cells, and any other channel refreshes settings only for the selected
			// peer.
			case 0:
				releaseBank(peer, 1);
				break;
			case 51:
			case 52:
			case 53:
			case 65:
				releaseGroup(peer, 1);
				updateCells(true, 1);
				break;
			case 54:
			case 55:
				updateCells(true, 1);
				break;
			default:
				if (peer == selectedIndex)
				{
					applySettings(true);
				}
				break;
		}
	}

	public void resetControls()
	{
		// The reset task and the full refresh are cancelled only when their flags say they are
		// pending.
		if (dirtyFlag)
		{
			cancelResetTask();
		}
		if (holdActive2)
		{
			cancelFullRefresh();
		}
		setMode(0, false, false);
		cancelPendingUpdates();
		stopTimers();
		// Syncing from the unit comes before the refresh and apply calls, so those calls see the
		// synced values.
		syncPitchFromUnit(true);
		syncVoiceFromUnit();
		refreshAll(true);
		refreshAll2();
		applyState(true);
		applyAll(true, true);
	}

	public void onSettingsChanged()
	{
	}

	public void pushVolumeLevels()
	{
		if (auxEnvelopes != null)
		{
			try
			{
				final int numVoices = AppLimits.voiceCount;
				// At most 12 slots are handled, and never more than voiceCount. auxEnvelopes and
				// voiceSlots must each hold at least that many entries, or the loop stops at the
				// first missing one.
				for (int i = 0; i < 12; i++)
				{
					if (i < numVoices)
					{
						final TrackBase track = ((SynthVoice3)voiceSlots[i].engine).track;
						auxEnvelopes[i].setLabel(track.getDisplayName());
					}
				}
			}
			catch (final RuntimeException error)
			{
				// ignore
			}
		}
	}

	public void releaseSampleBuffers()
	{
		try
		{
			currentTime();
			if (dispatchers != null && modeFlag == 0 && dispatchers.length > 0)
			{
				final PatchTrack first = dispatchers[0];
				throw null;
			}
			if (keySlots != null && keySlots.length > 0)
			{
				final VoiceParams first = keySlots[0];
				throw null;
			}
			if (altMeterBars != null && altMeterBars.length > 0)
			{
				final VoiceParams first = altMeterBars[0];
				throw null;
			}
			if (auxUnits != null && auxUnits.length > 0)
			{
				final VoiceParams first = auxUnits[0];
				throw null;
			}
			if (filterArray != null && filterArray.length > 0)
			{
				final VoiceParams first = filterArray[0];
				throw null;
			}
		}
		catch (final RuntimeException error)
		{
			// ignore
		}
	}

	public void selectVoice(final int voiceIndex)
	{
		setCurrentVoice(voiceIndex, false);
	}

	@Override
	public void onShow(final boolean visible)
	{
		super.onShow(visible);
		ViewRegistry.attach(attachTarget);
	}

	public void onTrackFlag(final int voice, final byte value)
	{
		// Only a byte of exactly 1 counts as true, and every other value is false.
		applyTrackFlag(voice, value == 1, -1);
	}

	public void refreshControls()
	{
		// During playback only the apply step runs. The full reset, which stops timers and
		// rebuilds views, runs only when stopped.
		if (playing)
		{
			applyAll(false, true);
			return;
		}
		resetControls();
	}

	public void onBeforeResume()
	{
	}

	public void refreshStripStates()
	{
		if (auxEnvelopes != null)
		{
			try
			{
				final int numVoices = AppLimits.voiceCount;
				// Uses the same 12-slot and voiceCount limit as pushVolumeLevels.
				for (int i = 0; i < 12; i++)
				{
					if (i < numVoices)
					{
						final Sequencer sequencer = voiceSlots[i];
						auxEnvelopes[i].applyState(getSlotState(sequencer));
					}
				}
			}
			catch (final RuntimeException error)
			{
				// ignore
			}
		}
	}

	public void tickSequencers()
	{
		// All three bindings are ticked with the same timestamp. Each has its own try, so one
		// failing does not stop the others.
		final long now = currentTime();
		if (activeBinding != null)
		{
			try
			{
				activeBinding.tick(now);
			}
			catch (final RuntimeException error)
			{
				// ignore
			}
		}
		if (laneTrackD != null)
		{
			try
			{
				laneTrackD.tick(now);
			}
			catch (final RuntimeException error)
			{
				// ignore
			}
		}
		if (fastTimer != null)
		{
			try
			{
				fastTimer.tick(now);
			}
			catch (final RuntimeException error)
			{
				// ignore
			}
		}
	}

	public void setCurrentVoice(final int voiceIndex, final boolean force)
	{
		// Only the pending index is recorded here. force rewrites it even when the voice is
		// unchanged.
		final int current = pendingIndex;
		if (force || voiceIndex != current)
		{
			final int old = voiceIndex;
			pendingIndex = old;
		}
	}

	public void onSequencerChanged(final Sequencer sequencer, final SlotEvents.Change change)
	{
		if (sequencer != null)
		{
			ViewRegistry.notifyChanged();
		}
	}

	public void onVoiceFlag(final int voice, final byte value)
	{
		// The flag is applied before the slot is refreshed, so the refreshed views show the new
		// state.
		applyVoiceFlag(voice, value == 1, -1);
		refreshVoiceSlot(voice);
	}

	public void refreshTrackSlot(final int voice)
	{
		selectTrackSlot(voice);
		updateSlotList();
		updateTrackHeader(voice);
		updateSlotNames();
		updateSlotColors();
		updateSlotMutes();
		updateSlotButtons();
		refreshStripStates();
		updateTrackEditor(voice);
		updateLayout();
		updatePads(voice, 0);
		updatePadLabels();
		updateSteps(voice, 0);
		updateStepLabels();
		updateTrackPage(voice);
		updateMixer();
		updateMixerStrip(voice, 0);
		updateEffectStrip(voice, 0);
		updateSendStrip(voice, 0);
	}

	public void onAfterResume()
	{
	}

	public void onSlotsChanged()
	{
	}

	public void tickEnvelopes()
	{
		// A single try covers all four arrays, so an exception in one strip skips the strips and
		// arrays that follow. Only strips that are animating are ticked.
		try
		{
			final long now = currentTime();
			if (dispatchers != null && modeFlag == 1 && dispatchers.length > 0)
			{
				final PatchTrack first = dispatchers[0];
				throw null;
			}
			if (filterTimers != null)
			{
				for (ChannelStrip strip : filterTimers)
				{
					if (strip.animating)
					{
						strip.tick(now);
					}
				}
			}
			if (auxEnvelopes != null)
			{
				for (ChannelStrip strip : auxEnvelopes)
				{
					if (strip.animating)
					{
						strip.tick(now);
					}
				}
			}
			if (delayTimers != null)
			{
				for (ChannelStrip strip : delayTimers)
				{
					if (strip.animating)
					{
						strip.tick(now);
					}
				}
			}
			if (keyStates != null)
			{
				for (ChannelStrip strip : keyStates)
				{
					if (strip.animating)
					{
						strip.tick(now);
					}
				}
			}
		}
		catch (final RuntimeException error)
		{
			// ignore
		}
	}

	public void onParameterChanged(final int index, final float value)
	{
	}

	@Override
	public void onMidiEvent(final Canvas2 source, final int peer, final int channel, final int type, final int data)
	{
		// Bit 0 of midiControlFlags must be set for any event to be handled.
		if (isAttached() && (AppLimits.midiCtrlData & 0x1) == 1)
		{
			// Events on other channels or types skip the value update, but they still reach
			// resetSlotView below. The incoming data is scaled into the 20..999 range through the
			// short encoding before it is applied.
			if (AppLimits.matchesControlChannel(peer, channel) && type == 0x8A)
			{
				final float v = ShortFloatCodec.toFloat(ParamIdTable.scaleToShortRange(data,
						ShortFloatCodec.toShort(20.0f),
						ShortFloatCodec.toShort(999.0f)));
				setFloatValue(v, false);
				onTempoChanged();
			}
			resetSlotView();
		}
	}

	@Override
	public void onHide()
	{
		super.onHide();
		ViewRegistry.detach(detachTarget);
	}

	public void applyControlChange(final int voice, final int param, final byte value, final boolean preview, final int settingId)
	{
		final Sequencer sequencer = voiceSlots[voice];
		final TrackBase track = ((SynthVoice3)sequencer.engine).track;
		// While batching, the change is recorded at the current transport position. When stopped,
		// it is also applied at once so the edit is heard without playback.
		if (batching)
		{
			sequencer.recordChange(track, param, value, batchTarget, batchOffset, TransportState.position);
			if (!playing)
			{
				track.params.setValue(param, value);
				// A settingId of -1 means nothing is sent to the sequencer, and only the local
				// value changes.
				if (settingId != -1)
				{
					sequencer.sendPan(voice, settingId, value, -1, -1, false);
					// Params 1 and 2 also send a linked parameter for this voice.
					if (param == 1 || param == 2)
					{
						sequencer.sendLinked(ParamIdTable.linkedParam(param, voice), value, -1, -1, false);
					}
				}
			}
		}
		else
		{
			// Previewing happens only while playing and recording, but the value is stored in
			// every case.
			if (playing && recording)
			{
				sequencer.previewChange(track, param, value, preview);
			}
			track.params.setValue(param, value);
			if (settingId != -1)
			{
				sequencer.sendPan(voice, settingId, value, -1, -1, false);
				if (param == 1 || param == 2)
				{
					sequencer.sendLinked(ParamIdTable.linkedParam(param, voice), value, -1, -1, false);
				}
			}
		}
		sequencer.markEndReached();
	}

	public void refreshVoiceSlot(final int voice)
	{
		updateSlotList();
		updateSlotNames();
		updateVoiceHeader(voice);
		updateSlotColors();
		updateVoiceMute(voice);
		updateSlotMutes();
		selectVoiceSlot(voice);
		updateSlotButtons();
		updateVoiceEditor(voice);
		refreshStripStates();
		updateLayout();
		updatePads(voice, 1);
		updatePadLabels();
		updateSteps(voice, 1);
		updateStepLabels();
		updateMixer();
		updateMixerStrip(voice, 1);
		updateEffectStrip(voice, 1);
		updateSendStrip(voice, 1);
	}

	public void onLayoutChanged(final boolean changed)
	{
	}

	public void onBeforeRefresh()
	{
	}

	public void cancelPendingUpdates()
	{
		try
		{
			// Only these three timers are reset here.
			if (mainTimer != null)
			{
				mainTimer.reset();
			}
			if (filterTimer != null)
			{
				filterTimer.reset();
			}
			if (auxTimer != null)
			{
				auxTimer.reset();
			}
		}
		catch (final RuntimeException error)
		{
			// ignore
		}
	}

	public void onFinalize()
	{
	}

	@Override
	public void onOverlayRemoved(final PopupOverlay overlay)
	{
		// overlayShown is cleared first and then recomputed from whatever overlay remains
		// afterwards.
		AppLimits.overlayShown = false;
		final Overlay current = currentOverlay;
		if (current instanceof PopupOverlay && overlay == current)
		{
			currentOverlay = null;
		}
		else if (current instanceof OverlayGroup)
		{
			final OverlayGroup group = (OverlayGroup)current;
			group.remove(overlay);
			// a group with a single overlay left is replaced by that overlay
			if (group.size() == 1)
			{
				currentOverlay = group.get(0);
				group.clear();
			}
		}
		AppLimits.overlayShown = currentOverlay != null;
		// The overlay state is updated even when detached, but meters are refreshed only while
		// attached.
		if (!isAttached())
		{
			return;
		}
		refreshMeters();
	}

	public void applyTrackValue(final int trackIndex, final ValueParam param, final byte value, final int settingId)
	{
		final Sequencer sequencer = trackSlots[trackIndex];
		param.setValue(value);
		if (settingId != -1)
		{
			// A value of -1 is kept in the param but sent as 0.
			sequencer.sendTrackValue(trackIndex, settingId, value == -1 ? (byte)0 : value, -1, -1, false);
		}
		sequencer.markEndReached();
	}

	public void setVoiceFlag(final int voice, final boolean state, final int settingId)
	{
		final Sequencer sequencer = voiceSlots[voice];
		sequencer.enabled = state;
		if (settingId != -1)
		{
			// The flag is sent as 1 or 0.
			final byte val = (byte)(state ? 1 : 0);
			sequencer.sendPan(voice, settingId, val, -1, -1, false);
		}
		sequencer.markEndReached();
	}

	public void refreshAll(final boolean recreate)
	{
		onBeforeRefresh();
		// Views are rebuilt before the step states are refreshed, so the refresh runs on the new
		// views.
		if (recreate)
		{
			rebuildViews();
		}
		refreshStepStates();
		final int pt = DeviceSetup.layoutMode;
		// Layout modes other than 0 and 1 refresh only the step states.
		if (pt == 0)
		{
			updateDisplayNotes();
			updateLabels();
			onDeferredUpdate();
			updateDisplay();
			updateStatusSlots();
			updateTrackLevels();
		}
		else if (pt == 1)
		{
			applyGroupStates();
			applyGroupPhases();
			updateNoteLabels();
		}
	}

	public void onPanelShown()
	{
	}

	public void onPanelHidden()
	{
	}

	public final void refreshMeters()
	{
		resetSweep();
		onFlagChanged(false);
		clearTask();
		tickEnvelopes();
		tickSequencers();
		updateOverlay();
		releaseSampleBuffers();
	}
}
