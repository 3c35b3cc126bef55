package unnamed;

import android.os.Handler;
import android.view.View;

public class ControlPanel2 extends SequencerBase implements Controllable, ChangeListener, Observer {
	public static final int stepIndexTableA[];
	public static final int lfoModes[];
	static {
		// Both tables hold 0-4 in order, so an entry equals its index.
		stepIndexTableA = new int[5];
		for (int i = 0; i < stepIndexTableA.length; i++) stepIndexTableA[i] = i;
		lfoModes = new int[5];
		for (int i = 0; i < lfoModes.length; i++) lfoModes[i] = i;
	}
	public SectionState leftPanelState;
	public RoundButtonHolder[] delayTimers;
	public Handler handler;
	public SectionState rightPanelState;
	public SectionState bottomPanelState;
	public MidiOutput midiOutput;
	public RoundButtonHolder[] keyStates;
	public boolean stopWhenSilent;
	public boolean followPlayback;
	public StepButton[] dispatchers;
	public int[] sectionLevels;
	public int[] voiceLevels;
	public boolean batching;
	public int masterLevel;
	public int auxLevel;
	public int activeVoice;
	public int fxLevel;
	public SwitchView[] switchViews;
	public EditPanel bandRenderer;
	public LabelGroup topLabels;
	public ControlSlot[] heads;
	public LabelGroup bottomLabels;
	public KnobView[] knobs;
	public EditPanel bankB;
	public ListPanel listPanel;
	public StatusBar statusBar;
	public TempoPanel tempoPanel;
	public PlaybackController playback;
	public RoundButtonHolder[] keyStatesHighlight = null;
	public RoundButtonHolder[] auxEnvelopes = null;
	public boolean enabled = true;
	public boolean dirtyFlag = false;
	public int levelIndex = 4;
	public int defaultLevel2 = 4;
	public boolean armed = false;
	public int rowHalf = 0;
	public int pageOffset = 0;
	public boolean gestureActive = false;
	public CycleTimer hideAction = new CycleTimer() {

		@Override
		public void onFire() {
			refreshIfNeeded(false);
		}
	};
	public CycleTimer mOnTickAction = new CycleTimer() {

		@Override
		public void onFire() {
			pollRemote();
		}
	};
	public int lastSlot2 = -1;
	public byte lastCode = -1;
	public View anchorView = null;
	public int modeFlag = 0;
	public int modeIndex = 0;
	public RowControls[] bankCache = new RowControls[4];
	public boolean[][][] maskA = null;
	public boolean[][][] gateMatrix = null;
	public ToggleSeekPanel[][] cellRows = new ToggleSeekPanel[3][];
	public ToggleSeekControl[] cellStates = new ToggleSeekControl[3];
	public MeterPanelView[] effectCache = new MeterPanelView[3];
	public int pendingIndex = -1;
	public Runnable pendingRunnable = null;
	/**
	 * Ending the loop also drops the pending task, so it cannot run after the reset.
	 */
	public CycleTimer onReset = new CycleTimer() {

		@Override
		public void onFire() {
			setLoopState(false);
			pendingTaskG = null;
		}
	};

	public void setVoiceToggle(int index, byte value) {
		setVoiceValue(index, value == 1, -1);
		if (index == focusedVoice) {
			refreshFocused(true);
		}
	}

	/**
	 * While armed, the event is dropped unless force is set. The pending-runnable check below runs
	 * either way.
	 */
	public void handleVoiceEvent(int index, byte value, boolean force, boolean notify) {
		if (force || !armed) {
			super.onVoiceEvent(index, value, notify);
			onChange(index, value, false, true);
		}
		if (followPlayback) {
			Runnable runnable = this.pendingRunnable;
			if (runnable != null) {
				try {
					// In stop-when-silent mode playback stops once the voice has no sounding
					// notes. The runnable is not re-posted in that mode, even while the voice
					// still sounds.
					if (stopWhenSilent) {
						if (!((AudioSource) ((SynthVoice3) voices[index].model).patch.values).isSounding()) {
							PlaybackController controller = this.playback;
							if (controller != null) {
								controller.setRunning(false);
								finishPlayback();
								return;
							}
						}
					} else {
						// Otherwise the pending runnable is polled again 100 ms later.
						leftPanelState.host.postDelayed(runnable, 100L);
					}
				} catch (RuntimeException ignored) {
				}
			}
		}
	}

	public void refreshAll() {
		updateFlags();
		refreshKnobs();
		resetLayout();
		refreshPanels();
		setStopFlag(false);
		resetDisplays();
		storeHighlightState();
		restoreVoiceState();
		refreshGates();
		refreshTempo();
		refreshPads();
		refreshLabels();
		refreshStatus();
	}

	/**
	 * Shows parameter 60 of the selected voice. It is updated only when a type-1 sequencer is
	 * selected.
	 */
	public void updateVolumeBar(SectionState panel) {
		if (panel != null) {
			try {
				ParamSet unit = this.selected;
				if (unit != null && unit.sequencerType == 1) {
					TrackItem item = ((SynthVoice3) unit.model).patch;
					AudioSource source = (AudioSource) item.values;
					if (batching) {
						byte value = readUnitByte(60, item, unit);
						// -128 means no value is stored for this page, so the source's own value is shown
						panel.seekBar.setProgress(value == -128 ? (int) source.getParameter(60) : (int) value);
						return;
					}
					panel.seekBar.setProgress(source.getParameter(60));
				}
			} catch (RuntimeException ignored) {
			}
		}
	}

	public void stopDispatchers(int index, int type, boolean flag) {
		StepButton[] buttons = dispatchers;
		if (buttons != null) {
			RuntimeException error;
			if (type != 0) {
				if (type == 1) {
					try {
						StepButton button = buttons[0];
						throw null;
					} catch (RuntimeException e) {
						error = e;
					}
				}
			} else {
				try {
					StepButton button = buttons[0];
					throw null;
				} catch (RuntimeException e) {
					error = e;
				}
			}
		}
	}

	/**
	 * Points the page offset at a stored bank and, unless linked, copies every stored value of
	 * that bank into the live model and sends it on. A bank beyond the model's lastValue falls
	 * back to 0; for example, with lastValue 2, bank 2 becomes 0. If the bank is unchanged and
	 * force is false, nothing else happens.
	 */
	public void applyValueChange(int bank, boolean force) {
		ParamSet select = selected;
		int itemIndex = getSectionType();
		int activeTrack = getCurrentIndex();

		if (select == null) {
			pageOffset = 0;
			return;
		}

		int tempBank = pageOffset;
		ModulationController page = select.model;
		if (page.lastValue < bank + 1) {
			bank = 0;
		}

		pageOffset = bank;
		// The offset is stored before this early return, so the clamped bank is kept even when
		// nothing is resent.
		if (tempBank == bank && !force) {
			return;
		}

		// When linked, the live values are left alone, but the refresh calls at the end still run.
		if (!linked) {
			// -128 (and -32640 for short values) marks a value that is not stored for this page
			switch (itemIndex) {
			case 0: {
				NoteTrack track = ((ChannelSection) page).track;
				int count = track.cellSize;

				for (int sample = 0; sample < count; sample++) {
					byte value = readUnitByte(sample, track, select);
					if (value != -128) {
						// Slot 15 holds the accent, which lives outside the values list, matching
						// setItemAccent.
						if (sample == 15) {
							track.accent = value;
						} else {
							track.values.set(sample, value);
						}

						// Slot 14 is stored but never sent as pitch.
						if (sample != 14) {
							select.sendPitch(activeTrack, sample, value, -1, -1, false);
						}
					}
				}
				break;
			}
			case 1: {
				PatchController patch = ((SynthVoice3) page).patch;
				int count = patch.cellSize;

				for (int sample = 0; sample < count; sample++) {
					byte value = readUnitByte(sample, patch, select);
					if (value != -128) {
						patch.values.set(sample, value);
						select.sendVoiceParam(activeTrack, sample, value, -1, -1, false);
					}
				}
				break;
			}
			case 2: {
				PrefsCarrier carrier = (PrefsCarrier) page;
				NoteTrack2[] tracks = carrier.tracks;
				int trackCount = tracks.length;

				for (int group = 0; group < trackCount; group++) {
					NoteTrack2 track = tracks[group];
					int count = track.cellSize;

					for (int sample = 0; sample < count; sample++) {
						byte value = readUnitByte(sample, track, select);
						if (value != -128) {
							track.values.set(sample, value);
							select.sendKeyPressure(sample, value, group, -1, -1);
						}
					}
				}

				PatternTrack pattern = carrier.pattern;
				int count = pattern.cellSize;

				for (int sample = 0; sample < count; sample++) {
					byte value = readUnitByte(sample, pattern, select);
					if (value != -128) {
						pattern.values.set(sample, value);
						select.sendPitchBend(sample, value, -1, -1);
					}
				}
				break;
			}
			case 3: {
				ChannelGroupRenderer renderer = (ChannelGroupRenderer) page;
				NoteTrack2[] groups = renderer.groups;
				int groupCount = groups.length;

				for (int group = 0; group < groupCount; group++) {
					NoteTrack2 track = groups[group];
					int count = track.cellSize;

					for (int sample = 0; sample < count; sample++) {
						byte value = readUnitByte(sample, track, select);
						if (value != -128) {
							track.values.set(sample, value);
							select.sendExpression(sample, value, group, -1, -1);
						}
					}
				}

				SequenceTrackPlayer player = renderer.master;
				int count = player.cellSize;

				for (int sample = 0; sample < count; sample++) {
					byte value = readUnitByte(sample, player, select);
					if (value != -128) {
						player.values.set(sample, value);
						select.sendModulation(sample, value, -1, -1);
					}
				}
				break;
			}
			case 4: {
				TileGrid engine = ((EngineAdapter) page).engine;
				int count = engine.cellSize;

				// Only slot 0 is applied here, read as a short; every other slot of the engine is
				// skipped.
				for (int sample = 0; sample < count; sample++) {
					if (sample == 0) {
						short value = readUnitShort(0, engine, select);
						if (value != -32640) {
							setEngineValue(0, value);
						}
					}
				}
				break;
			}
			}
		}

		onDeferredUpdate();
		onAfterResume();
		applyState(false);
	}

	public void setVoiceFlag(int index, byte value) {
		setVoiceSwitch(index, value == 1, -1);
		updateVoiceRow(index);
	}

	/**
	 * Type 0 gives a section, 1 a voice, 2 the master; any other type gives null.
	 */
	public ParamSet getUnit(int index, int type) {
		switch (type) {
		case 0:
			return sections[index];
		case 1:
			return voices[index];
		case 2:
			return master;
		default:
			return null;
		}
	}

	public void refreshPanels() {
		refreshSwitches();
		refreshMeters();
		refreshCells();
		refreshHeads();
		refreshBanks();
		refreshList();
	}

	public void refreshHeadStates() {
		if (heads != null) {
			try {
				ParamSet unit = this.selected;
				if (unit != null && unit.sequencerType == 0) {
					unit.getWidth();
					ControlSlot head = heads[0];
					throw null;
				}
			} catch (RuntimeException ignored) {
			}
		}
	}

	public void updatePadLevels(int index, int type) {
		StepButton[] buttons = dispatchers;
		if (buttons != null) {
			RuntimeException error;
			if (type != 0) {
				if (type == 1) {
					try {
						StepButton button = buttons[0];
						throw null;
					} catch (RuntimeException e) {
						error = e;
					}
				}
			} else {
				try {
					StepButton button = buttons[0];
					throw null;
				} catch (RuntimeException e) {
					error = e;
				}
			}
		}
	}

	public void setItemState(int index, int state) {
		// Out-of-range voice or entry indexes are ignored without error.
		if (ActionFlags.voiceCount > index && state >= 0 && state < ActionFlags.entryCount) {
			ParamSet page = voices[index];
			page.selectEntry(state, true, false);
			if (page.playing) {
				stopDispatchers(index, 1, false);
			}
			applyPageSelection(index, 1);
		}
	}

	/**
	 * In batching mode the value is written into the sample at the active voice and page offset.
	 * When linked, it is only recorded, and the live value and outputs are left untouched.
	 */
	public void setItemValue(int index, int type, byte value, boolean live, int channel) {
		ParamSet page = sections[index];
		TrackItem patch1 = ((ChannelSection) page.model).track;
		if (batching) {
			page.writeByteSampleAt(patch1, type, value, activeVoice, pageOffset, AppSettings.recordMode);
			if (!linked) {
				patch1.values.set(type, value);
				if (channel != -1) {
					page.sendVibrato(index, channel, value, -1, -1, false);
					// Types 2 and 27 also send a sustain on the control mapped for this section.
					if (type == 2 || type == 27) {
						page.sendSustain(Keymap.mapControl(type, index), value, -1, -1, false);
					}
				}
			}
		} else {
			// Outside batching the live value always changes; a sample is written only when linked
			// with echo on.
			if (linked && echoEnabled) {
				page.writeByteSample(patch1, type, value, live);
			}
			patch1.values.set(type, value);
			if (channel != -1) {
				page.sendVibrato(index, channel, value, -1, -1, false);
				if (type == 2 || type == 27) {
					page.sendSustain(Keymap.mapControl(type, index), value, -1, -1, false);
				}
			}
		}

		// Every path marks the end reached, even when nothing was sent.
		page.markEndReached();
	}

	public ValueBank getBank(int index, int type) {
		switch (type) {
		case 0:
			return ((ChannelSection) sections[index].model).track.values.currentBank;
		case 1:
			return ((SynthVoice3) voices[index].model).patch.values.currentBank;
		case 2:
			// The master uses its base bank; sections and voices use their current bank.
			return ((ChannelGroupRenderer) master.model).master.values.baseBank;
		default:
			return null;
		}
	}

	/**
	 * The master meter (type 2) is never updated here. Other meters update only when they show the
	 * same unit index.
	 */
	public void syncMeterState(int index, int type) {
		MeterPanelView meter = effectCache[type];
		if (meter != null && type != 2) {
			try {
				if (meter.selectedIndex == index) {
					meter.setChecked(getUnit(index, type).active);
				}
			} catch (RuntimeException ignored) {
			}
		}
	}

	public void updateHighlight() {
		if (this.heads != null) {
			try {
				ParamSet unit = this.selected;
				if (unit != null && unit.sequencerType == 0) {
					NoteSlot[] slots = ((ChannelSection) unit.model).track.slots[activeVoice];
					int width = unit.getWidth();
					ControlSlot[] heads = this.heads;
					boolean dirty = this.dirtyFlag;
					if (width > 0) {
						NoteSlot slot = slots[0];
						byte marker = slot.markers[14];
						if (dirty) {
							boolean done = slot.done;
						}
						ControlSlot head = heads[0];
						throw null;
					}
				}
			} catch (RuntimeException ignored) {
			}
		}
	}

	public void updatePadColors(int index, int type) {
		StepButton[] buttons = dispatchers;
		if (buttons != null) {
			RuntimeException error;
			if (type != 0) {
				if (type == 1) {
					try {
						StepButton button = buttons[0];
						throw null;
					} catch (RuntimeException e) {
						error = e;
					}
				}
			} else {
				try {
					StepButton button = buttons[0];
					throw null;
				} catch (RuntimeException e) {
					error = e;
				}
			}
		}
	}

	/**
	 * Replaces the level arrays with new ones sized by the current section and voice counts, so
	 * references held to the old arrays no longer change.
	 */
	public void resetLevels(int level, boolean refresh) {
		int sectionCount = ActionFlags.sectionCount;
		int voiceCount = ActionFlags.voiceCount;
		int[] levels = sectionLevels = new int[sectionCount];
		for (int i = 0; i < sectionCount; i++) {
			levels[i] = level;
		}
		int[] levels2 = voiceLevels = new int[voiceCount];
		for (int i = 0; i < voiceCount; i++) {
			levels2[i] = level;
		}
		masterLevel = level;
		auxLevel = level;
		fxLevel = level;
		if (refresh) {
			refreshLevels();
			refreshLevelViews();
		}
	}

	@Override
	public void onChange(int trackId, byte value, boolean filterAlias, boolean pageVisible) {
		// The lit state is true for a note-on alias or while the voice still has active notes.
		if (pageVisible || AppSettings.showActivity) {
			ParamSet voice = voices[trackId];
			boolean lit;
			if (!filterAlias && ((AudioSource) ((SynthVoice3) voice.model).patch.values).activeNotes.count <= 0) {
				lit = false;
			} else {
				lit = true;
			}

			StepButton[] buttons = dispatchers;
			if (buttons != null && modeFlag == 1) {
				try {
					int first = modeIndex * 6;
					if (trackId >= first && trackId <= first + 5) {
						StepButton button = buttons[trackId - first];
						throw null;
					}
				} catch (RuntimeException ignored) {
				}
			}

			RoundButtonHolder[] highlight = this.keyStatesHighlight;
			// Only the first 12 voices have key, envelope and timer buttons.
			if (highlight != null && trackId >= 0 && trackId < 12) {
				try {
					highlight[trackId].setLit(lit);
				} catch (RuntimeException ignored) {
				}
			}

			RoundButtonHolder[] envelopes = this.auxEnvelopes;
			if (envelopes != null && trackId >= 0 && trackId < 12) {
				try {
					envelopes[trackId].setLit(lit);
				} catch (RuntimeException ignored) {
				}
			}

			RoundButtonHolder[] keys = keyStates;
			if (keys != null && trackId >= 0 && trackId < 12) {
				try {
					keys[trackId].setLit(lit);
				} catch (RuntimeException ignored) {
				}
			}

			RoundButtonHolder[] timers = delayTimers;
			if (timers != null && trackId >= 0 && trackId < 12) {
				try {
					timers[trackId].setLit(lit);
				} catch (RuntimeException ignored) {
				}
			}
		}

		if (pageVisible || AppSettings.showLevels) {
			ParamSet voice = voices[trackId];
			long time;
			// Events on a visible page use time 0; others are stamped with getTimestamp.
			if (pageVisible) {
				time = 0L;
			} else {
				time = getTimestamp();
			}

			// Only the selected voice feeds the three panels.
			if (voice == selected) {
				SectionState panel = leftPanelState;
				if (panel != null) {
					try {
						if (filterAlias) {
							panel.noteOn(value, time);
						} else {
							panel.noteOff(value, time);
						}
					} catch (Exception ignored) {
					}
				}

				panel = bottomPanelState;
				if (panel != null) {
					try {
						if (filterAlias) {
							panel.noteOn(value, time);
						} else {
							panel.noteOff(value, time);
						}
					} catch (Exception ignored) {
					}
				}

				panel = rightPanelState;
				if (panel != null) {
					try {
						if (filterAlias) {
							panel.noteOn(value, time);
						} else {
							panel.noteOff(value, time);
						}
					} catch (Exception ignored) {
					}
				}
			}
		}
	}

	/**
	 * Same flow as setItemValue, for slot 15, which is kept in the track's accent field.
	 */
	public void setItemAccent(int index, byte value, boolean live, int channel) {
		ParamSet page = sections[index];
		NoteTrackBase track = ((ChannelSection) page.model).track;
		if (batching) {
			page.writeByteSampleAt(track, 15, value, activeVoice, pageOffset, AppSettings.recordMode);
			if (!linked) {
				track.accent = value;
				if (channel != -1) {
					page.sendVibrato(index, channel, value, -1, -1, false);
				}
			}
		} else {
			if (linked && echoEnabled) {
				page.writeByteSample(track, 15, value, live);
			}
			track.accent = value;
			if (channel != -1) {
				page.sendVibrato(index, channel, value, -1, -1, false);
			}
		}

		page.markEndReached();
	}

	public ParamValues getParams(int index, int type) {
		switch (type) {
		case 0:
			return ((ChannelSection) sections[index].model).track.values;
		case 1:
			return ((SynthVoice3) voices[index].model).patch.values;
		case 2:
			return ((ChannelGroupRenderer) master.model).master.values;
		default:
			return null;
		}
	}

	public void resetLayout() {
	}

	public void updateOverlay() {
		if (this.heads != null) {
			try {
				ParamSet unit = this.selected;
				if (unit != null && unit.sequencerType == 0) {
					NoteSlot[] slots = ((ChannelSection) unit.model).track.slots[activeVoice];
					int width = unit.getWidth();
					ControlSlot[] heads = this.heads;
					boolean dirty = this.dirtyFlag;
					if (width > 0) {
						if (dirty) {
							boolean done = slots[0].done;
						}
						byte marker = slots[0].markers[14];
						ControlSlot head = heads[0];
						throw null;
					}
				}
			} catch (RuntimeException ignored) {
			}
		}
	}

	public void updatePadLabels(int index, int type) {
		StepButton[] buttons = dispatchers;
		if (buttons != null) {
			RuntimeException error;
			if (type != 0) {
				if (type == 1) {
					try {
						StepButton button = buttons[0];
						throw null;
					} catch (RuntimeException e) {
						error = e;
					}
				}
			} else {
				try {
					StepButton button = buttons[0];
					throw null;
				} catch (RuntimeException e) {
					error = e;
				}
			}
		}
	}

	/**
	 * Selects a voice row of the selected page with wrap-around. With a height of 4, index -1
	 * becomes 3 and index 4 becomes 0. Selecting the current row does nothing.
	 */
	public void selectPage(int index, boolean follow) {
		ParamSet page = selected;
		getSectionType();
		getCurrentIndex();

		if (page == null) {
			activeVoice = 0;
			return;
		}

		int old = activeVoice;
		int active = page.getHeight();
		active--;
		if (index < 0) {
			index = active;
		} else if (index > active) {
			index = 0;
		}

		if (old != index) {
			if (follow && AppSettings.syncSegments) {
				// When segment and track differ, the segment one below the row is chosen.
				if (page.segmentIndex != page.trackIndex) {
					page.setSegment(index - 1);
				} else {
					page.setSegment(index);
				}
			}

			activeVoice = index;
			ActionFlags.setVoice(index);
			if (DeviceSetup.layoutMode != 1) {
				updateKeySlots();
				onDeferredUpdate();
			}

			EditPanel renderer = bandRenderer;
			if (renderer != null) {
				renderer.select(activeVoice, false, ActionFlags.smoothScroll);
				updateHighlight();
			}

			EditPanel bank = bankB;
			if (bank != null) {
				bank.select(activeVoice, false, ActionFlags.smoothScroll);
				updateNoteLabels();
			}

			// applyValueChange with force true already calls onAfterResume, so this returns to
			// avoid a second call.
			if (batching) {
				applyValueChange(pageOffset, true);
				return;
			}
			onAfterResume();
		}
	}

	@Override
	public void selectTrackSlot(int track, int bank) {
		super.selectTrackSlot(track, bank);
		ParamSet page = selected;
		if (batching) {
			setPlaying(false);
		}
		selectTrackAt(page, page.trackIndex);
		if (!AppSettings.syncSegments) {
			selectPage(0, false);
		}
	}

	public void setUnitFlag(int index, boolean flag, int channel) {
		ParamSet page = sections[index];
		((ChannelSection) page.model).track.locked = flag;
		if (channel != -1) {
			page.sendVibrato(index, channel, (byte) (flag ? 1 : 0), -1, -1, false);
		}
		page.markEndReached();
	}

	public ParamSet getUnitAt(int index, int type) {
		switch (type) {
		case 0:
			return sections[index];
		case 1:
			return voices[index];
		case 2:
			return master;
		default:
			return null;
		}
	}

	public void refreshVolume() {
		updateVolumeDisplay(true, true);
	}

	public void updateDisplay() {
		if (this.heads != null) {
			try {
				ParamSet unit = this.selected;
				if (unit != null && unit.sequencerType == 0) {
					unit.getWidth();
					ControlSlot[] heads = this.heads;
					if (heads.length > 0) {
						ControlSlot head = heads[0];
						throw null;
					}
				}
			} catch (RuntimeException ignored) {
			}
		}
	}

	public void refreshSwitch(int index) {
		SwitchView[] views = this.switchViews;
		if (views != null) {
			try {
				int slot;
				// In the upper half the switches show sections 12-23; for example, section 15 maps
				// to switch 3.
				if (rowHalf == 1) {
					slot = index - 12;
				} else {
					slot = index;
				}
				if (slot >= 0 && slot < 12 && index >= 0 && index < ActionFlags.sectionCount) {
					ParamSet section = sections[index];
					SwitchView view = views[slot];
					boolean active = section.active;
					throw null;
				}
			} catch (RuntimeException ignored) {
			}
		}
	}

	/**
	 * Clamps the level to 0-7 and acts only when the clamped value differs from the current one.
	 */
	public void setLevelIndex(int level, boolean refresh) {
		int old = this.levelIndex;
		if (level < 0) {
			level = 0;
		} else if (level > 7) {
			level = 7;
		}
		if (old != level) {
			this.levelIndex = level;
			if (DeviceSetup.layoutMode == 1) {
				updateKeySlots();
			}
			if (refresh) {
				onDeferredUpdate();
				updateOverlay();
			}
		}
	}

	@Override
	public void onMessage(MessageSource source, int type, byte[] data) {
	}

	@Override
	public void sendEvent(OutputTarget first, OutputTarget second, int type, int data1, int data2) {
		MidiOutput output = midiOutput;
		if (output != null && isPanelReady()) {
			// types from 100 up are not sent to the targets
			if (type >= 100) {
				sendSystemEvent(type);
				return;
			}
			boolean sent = false;
			if (first != null) {
				if (first.isEnabled()) {
					switch (type) {
					case 0:
						output.sendNoteOn(first.getPort(), first.channel, data1, data2);
						break;
					case 1:
						// Note off is always sent with velocity 0, whatever data2 holds.
						output.sendNoteOff(first.getPort(), first.channel, data1, 0);
						break;
					case 2:
						output.sendNote(first.getPort(), first.channel, data1, data2, 50L);
						break;
					case 3:
						output.sendControl(first.getPort(), first.channel, data1, data2);
						break;
					case 4:
						output.sendProgram(first.getPort(), first.channel, data1);
						break;
					case 5:
						output.sendPressure(first.getPort(), first.channel, data1);
						break;
					}
					sent = true;
				} else {
					sent = false;
				}
				// The second target is only tried when a first target is given. It is skipped when
				// it matches the first, so the same port and channel never gets the event twice.
				if (second != null && second.isEnabled() && !second.sameAs(first)) {
					switch (type) {
					case 0:
						output.sendNoteOn(second.getPort(), second.channel, data1, data2);
						break;
					case 1:
						output.sendNoteOff(second.getPort(), second.channel, data1, 0);
						break;
					case 2:
						output.sendNote(second.getPort(), second.channel, data1, data2, 50L);
						break;
					case 3:
						output.sendControl(second.getPort(), second.channel, data1, data2);
						break;
					case 4:
						output.sendProgram(second.getPort(), second.channel, data1);
						break;
					case 5:
						output.sendPressure(second.getPort(), second.channel, data1);
						break;
					}
					sent = true;
				}
			}
			// onEventSent runs only if at least one target was enabled.
			if (sent) {
				onEventSent();
			}
		}
	}

	public void setUnitByte(int index, byte mode, int channel) {
		ParamSet page = sections[index];
		((ChannelSection) page.model).track.mode = mode;
		if (channel != -1) {
			page.sendVibrato(index, channel, mode, -1, -1, false);
		}
		page.markEndReached();
	}

	public TileGrid getItem(int index, int type) {
		switch (type) {
		case 0:
			return ((ChannelSection) sections[index].model).track;
		case 1:
			return ((SynthVoice3) voices[index].model).patch;
		case 2:
			return ((ChannelGroupRenderer) master.model).master;
		default:
			return null;
		}
	}
}
