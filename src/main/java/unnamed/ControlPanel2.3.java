package unnamed;
import android.view.View;

import com.jalvilix.android.common.seekbar.CustomProgressBar;
import com.jalvilix.audio.efx.Effect;

public class ControlPanel2 extends SequencerBase implements MidiEventListener, ProcessorListener, Listener {
	public static final int[] lfoModes = { 0, 1, 2, 3, 4 };
	public static final int[] beatSizes = { 1, 2, 3 };
	public static boolean active = true;
	public byte pendingNote;
	public boolean dragActive;
	public RepeatingTimer refreshTimer;
	public boolean bypassEnabled;
	public boolean flagSwitched;
	public ChannelStrip[] channelStrips;
	public boolean automationMode;
	public int currentStep;
	public MeterView[] meters;
	public RowFrame rowFrame;
	public KeyView[] upperKeys;
	public KeyView[] pagedKeys;
	public KeyView[] lowerKeys;
	public FaderGroup mainFaders;
	public SliderPanel leftSliders;
	public SliderPanel rightSliders;
	public NoteRow[] noteRows;
	public FaderGroup auxFaders;
	public KeyView[] extraKeys;
	public EditorView editor;
	public boolean detailMode = false;
	public int detailKind = 0;
	public boolean stepsDirty = false;
	public int octave = 4;
	public boolean expanded = false;
	public int selectedTab = 0;
	public int keyPage = 0;
	public int stepSpan = 0;
	public boolean locked = false;
	public TickListener selectionCallback = new TickListener() {
		@Override
		public void onTick() {
			ControlPanel2.this.refreshSelection();
		}
	};
	public TickListener padsCallback = new TickListener() {
		@Override
		public void onTick() {
			ControlPanel2.this.updatePads(false);
		}
	};
	public int keyBankPage = 0;
	public byte lastNote = -1;
	public Runnable statusTask = new Runnable() {
		@Override
		public void run() {
			ControlPanel2.this.refreshStatus();
		}
	};
	public Runnable noteRowTask = new Runnable() {
		@Override
		public void run() {
			ControlPanel2 panel = ControlPanel2.this;
			panel.refreshNoteRow(panel.pendingNote);
		}
	};
	public int activeBank = 0;
	public int defaultSteps = 3;
	public int learnTarget = -1;
	public boolean autoRefresh = true;
	public TaskHandle taskHandle = null;
	public int stripMode = 0;
	public int stripPage = 0;
	public KnobView[][] knobRows = new KnobView[4][];
	public HeaderView[] headers = new HeaderView[4];
	public boolean[][][] muteMatrix = null;
	public boolean[][][] gateMatrix = null;
	public RepeatingTimer activeTask = null;
	public TickListener activeTaskCallback = new TickListener() {
		@Override
		public void onTick() {
			// The field is cleared after finishTask, so a non-null activeTask means the task has
			// not finished yet.
			ControlPanel2.this.finishTask();
			ControlPanel2.this.activeTask = null;
		}
	};
	public Runnable pendingRunnable = null;
	public int lastSlot = -1;
	public boolean playing = false;
	public double tempo = 120.0;
	public TickListener refreshCallback = new TickListener() {
		@Override
		public void onTick() {
			// Tempo is applied before the timer field is cleared, and the display is updated last.
			ControlPanel2.this.applyTempo();
			ControlPanel2 panel = ControlPanel2.this;
			panel.refreshTimer = null;
			panel.updateTempoDisplay();
		}
	};
	public int defaultLevel = 24;
	public int lastTrack = -1;
	public double bpm = 120.0;
	public TickListener releaseCallback = new TickListener() {
		@Override
		public void onTick() {
			ControlPanel2.this.releaseAll(false);
			// The field is cleared so a new release timer can be told apart from the one that just
			// fired.
			ControlPanel2.this.releaseTimer = null;
		}
	};

	@Override
	public void onNoteStateChanged(Sequencer sequencer, boolean pressed) {
		if (AppLimits.enabled) {
			ChannelStrip[] strips = channelStrips;
			if (strips != null && stripMode == 0) {
				int channel = sequencer.sequencerChannel;
				// Strips are paged 6 at a time. Page 1 covers channels 6 to 11.
				int first = stripPage * 6;
				if (channel >= first && channel <= first + 5) {
					ChannelStrip strip = strips[channel - first];
					throw null;
				}
			}
			KeyView[] upperKeys = this.upperKeys;
			if (upperKeys != null) {
				int channel = sequencer.sequencerChannel;
				// Keys are paged 12 at a time. Page 1 covers channels 12 to 23.
				int first = keyPage * 12;
				if (channel >= first && channel <= first + 11) {
					if (pressed) {
						KeyView key = upperKeys[channel - first];
						throw null;
					}
					KeyView key = upperKeys[channel - first];
					throw null;
				}
			}
			KeyView[] lowerKeys = this.lowerKeys;
			if (lowerKeys != null) {
				int channel = sequencer.sequencerChannel;
				int first = keyPage * 12;
				if (channel >= first && channel <= first + 11) {
					if (pressed) {
						KeyView key = lowerKeys[channel - first];
						throw null;
					}
					KeyView key = lowerKeys[channel - first];
					throw null;
				}
			}
			KeyView[] extraKeys = this.extraKeys;
			if (extraKeys != null) {
				int channel = sequencer.sequencerChannel;
				int first = keyPage * 12;
				if (channel >= first && channel <= first + 11) {
					if (pressed) {
						KeyView key = extraKeys[channel - first];
						throw null;
					}
					KeyView key = extraKeys[channel - first];
					throw null;
				}
			}
			KeyView[] pagedKeys = this.pagedKeys;
			if (pagedKeys != null) {
				int channel = sequencer.sequencerChannel;
				int pageSize = AppLimits.keysPerPage;
				// The paged window size comes from AppLimits.keysPerPage, not a fixed 12.
				int first = keyBankPage * pageSize;
				if (channel >= first && channel <= pageSize + first - 1) {
					try {
						if (pressed) {
							KeyView key = pagedKeys[channel - first];
							throw null;
						}
						KeyView key = pagedKeys[channel - first];
						throw null;
					} catch (Exception e) {
					}
				}
			}
		}
	}

	public void setPadSelection(int padIndex, byte value, int note) {
		Sequencer selected = selectedSequencer;
		((PadTrack) selected.currentTrack).pads[padIndex].setSelection(value);
		if (note != -1) {
			// A selection value of -1 is sent as 0. A note of -1 means no note is sent.
			selected.sendNote(note, value == -1 ? (byte) 0 : value, -1, -1, false);
		}
		selected.notifyChanged();
	}

	public void playInputNote(int index, byte note, boolean flag) {
		if (linked && syncing) {
			Sequencer sequencer = sequencers[index];
			// When linked and syncing, the note is only recorded and the method returns before
			// sendInputNote.
			recordInputNote(index, (byte) -128, note, flag, false);
			sequencer.notifyChanged();
			return;
		}
		sendInputNote(index, note, flag);
	}

	public void refreshKnobRow(int row) {
		KnobView[] knobs = knobRows[row];
		if (knobs == null) {
			return;
		}
		int trackIndex = 0;
		// Rows 2 and 3 always use track 0. Other rows take the track from their first knob.
		if (row != 2 && row != 3) {
			trackIndex = knobs[0].trackIndex;
		}
		Sequencer sequencer = getSequencer(trackIndex, row);
		bindKnobs(knobs, getPads(trackIndex, row), gateMatrix[row][trackIndex], muteMatrix[row][trackIndex], sequencer);
	}

	public void refreshPrimaryBar(ParamView view) {
		if (view != null) {
			try {
				Sequencer current = this.activeSequencer;
				if (current != null && current.sequencerType == 1) {
					Patch patch = ((SynthTrack) current.currentTrack).patch;
					PatchValues values = (PatchValues) patch.values;
					if (automationMode) {
						int override = getOverride(41, patch, current);
						CustomProgressBar bar = view.primaryBar;
						// -128 = sem valor automatizado, usa o do patch
						if (override == -128) {
							override = values.get(41);
						}
						// The bar range is shifted by 100, so a value of -100 shows at 0 and a
						// value of 0 shows at 100.
						override += 100;
						bar.setProgress(override);
						return;
					}
					view.primaryBar.setProgress(values.get(41) + 100);
				}
			} catch (RuntimeException e) {
			}
		}
	}

	public void refreshMeters() {
		if (this.meters != null) {
			try {
				Sequencer current = this.activeSequencer;
				if (current != null && current.sequencerType == 0) {
					int steps = current.getStepsPerBar();
					MeterView[] meters = this.meters;
					if (meters.length > 0) {
						MeterView meter = meters[0];
						if (steps <= 0) {
							int mode = AppLimits.meterMode;
						}
						throw null;
					}
				}
			} catch (RuntimeException e) {
			}
		}
	}

	public void resetSteps(int index) {
		// Indexes at or above inputCount are ignored.
		if (AppLimits.trackCount > index) {
			clearSteps(index, -1);
			refreshTrack(index);
		}
	}

	@Override
	public void onSequencerSelected(Sequencer sequencer) {
		if (linked) {
			selectTrack(sequencer.sequencerChannel, sequencer.sequencerType);
		}
	}

	public void selectPadValue(int padIndex, byte value) {
		setPadSelection(padIndex, value, -1);
		refreshKnobValues(2);
		refreshPadViews();
	}

	public void playPadNote(int index, byte note, boolean flag, boolean release) {
		// This path does not return, so a pad note is both recorded and sent.
		if (linked && syncing) {
			Sequencer sequencer = padSequencers[index];
			recordPadNote(index, note, release);
			sequencer.notifyChanged();
		}
		sendPadNote(index, note, flag, release);
	}

	public void refreshKnobValues(int row) {
		KnobView[] knobs = knobRows[row];
		if (knobs != null) {
			// One exception stops the loop, and later knobs in the row stay unbound.
			try {
				int length = knobs.length;
				for (int i = 0; i < length; i++) {
					KnobView knob = knobs[i];
					int trackIndex;
					if (row != 2 && row != 3) {
						trackIndex = knob.trackIndex;
					} else {
						trackIndex = 0;
					}
					PadEngine engine = getPads(trackIndex, row)[i].engine;
					Effect effect = engine.getEffect();
					// The effect state is passed as on only for row 3.
					boolean effectOn = row == 3 && effect != null && effect.enabled;
					bindKnob(knob, engine, gateMatrix[row][trackIndex][i], effectOn);
				}
			} catch (RuntimeException e) {
			}
		}
	}

	public void refreshRowHighlights() {
		if (this.noteRows != null) {
			try {
				Sequencer current = this.activeSequencer;
				if (current != null && current.sequencerType == 1) {
					int steps = current.getStepsPerBar();
					NoteRow[] rows = this.noteRows;
					int length = rows.length;
					for (int i = 0; i < length; i++) {
						NoteRow row = rows[i];
						StepCell[] cells = row.cells;
						boolean pressed;
						check: {
							// A row is highlighted if its key is pressed or any of its first
							// stepsPerBar cells is pressed.
							if (!row.keyButton.isPressed()) {
								int step = 0;
								while (true) {
									if (step >= steps) {
										pressed = false;
										break check;
									}
									if (cells[step].button.isPressed()) {
										break;
									}
									step++;
								}
							}
							pressed = true;
						}
						rows[i].setHighlighted(pressed);
					}
				}
			} catch (RuntimeException e) {
			}
		}
	}

	public void refreshMeterPositions() {
		MeterView[] meters = this.meters;
		if (meters != null) {
			try {
				int length = meters.length;
				if (AppLimits.meterMode == 1) {
					if (length > 0) {
						MeterView meter = meters[0];
						throw null;
					}
				} else {
					Sequencer current = this.activeSequencer;
					if (current != null && current.sequencerType == 0) {
						int division = current.getStepDivision();
						if (length > 0) {
							int position = 0 / division;
							MeterView meter = this.meters[0];
							throw null;
						}
					}
				}
			} catch (RuntimeException e) {
			}
		}
	}

	public void resetNotes(int index) {
		if (AppLimits.trackCount > index) {
			clearNotes(index, -1);
			refreshTrack(index);
		}
	}

	@Override
	public void onSequencerUpdated(Sequencer sequencer) {
		int type = sequencer.sequencerType;
		// Types 0 and 1 refresh one track view. Type 1 also refreshes selection marks when active.
		// Types 2, 3 and 4 refresh the mixer, effect and master views. Any other type only
		// refreshes the title.
		if (type != 0) {
			if (type != 1) {
				if (type != 2) {
					if (type != 3) {
						if (type == 4) {
							refreshMasterView(false);
						}
					} else {
						refreshEffectView(false);
					}
				} else {
					refreshMixerView(false);
				}
			} else {
				refreshTrackView(sequencer.sequencerChannel, type, false);
				if (sequencer.isActive()) {
					refreshSelectionRange(sequencer.sequencerChannel);
					refreshSelectionMarks(sequencer.sequencerChannel);
				}
			}
		} else {
			refreshTrackView(sequencer.sequencerChannel, type, false);
		}
		// The title is refreshed for every type.
		refreshTitle();
	}

	public void setPadParam(int padIndex, int param, byte value) {
		applyPadParam(padIndex, param, value, false, -1);
		refreshKnobRow(2);
	}

	public void triggerPad(int index, byte note) {
		if (AppLimits.padCount > index) {
			playPadNote(index, note, false, false);
		}
	}

	public void refreshHeader(int trackIndex, int row) {
		HeaderView header = headers[row];
		if (header != null && row != 2) {
			try {
				// A trackIndex of -1 refreshes the header whatever track it shows. Row 2 headers
				// are never refreshed here.
				if (trackIndex == -1 || header.trackIndex == trackIndex) {
					header.setActive(getSequencer(header.trackIndex, row).startedFlag);
				}
			} catch (RuntimeException e) {
			}
		}
	}

	public void refreshNoteRows() {
		NoteRow[] rows = this.noteRows;
		if (rows != null) {
			int length = rows.length;
			try {
				Sequencer current = this.activeSequencer;
				if (current != null && current.sequencerType == 1) {
					StepData[][] stepGrid = ((SynthTrack) current.currentTrack).patch.steps;
					int barCount = current.getBarCount();
					int stepsPerBar = current.getStepsPerBar();
					int startBar = currentStep;
					boolean detail = this.detailMode;
					int kind = this.detailKind;
					int rowIndex = 0;
					// Row i stands for note (octave + 1) * 12 + i. At octave 4, row 0 is note 60
					// and note 62 lands in row 2.
					while (rowIndex < length) {
						int remaining = 1;
						int lastLength = 1;
						int bar = startBar;
						int passes = 0;
						byte lastVelocity = 0;
						byte lastParam = 0;
						boolean flag = false;
						int showCells = 0;
						// Percorre o padrão duas vezes: a primeira só acumula as notas que atravessam o fim,
						// a segunda atualiza as células
						while (true) {
							// At the start bar, count a pass. The first pass only builds up notes
							// still held across the pattern's end; cells are written only on the
							// second pass.
							if (bar == startBar) {
								if (++passes == 2) {
									showCells = 1;
								} else {
									showCells = 0;
								}
							}
							for (int step = 0; step < stepsPerBar; step++) {
								StepData data = stepGrid[bar][step];
								int state;
								// A held note counts down one per step. A note of length 3 marks
								// the next two steps as held (state 1), and the step after that is
								// cleared (state -1). State 0 means a note starts here.
								if (remaining > 1) {
									remaining--;
									state = 1;
								} else {
									state = -1;
								}
								for (int n = 0; n < data.noteCount; n++) {
									short noteLength = data.lengths[n];
									byte note = data.notes[n];
									byte velocity = data.velocities[n];
									byte param = data.params[n];
									boolean noteFlag = data.flags[n];
									if (note - (this.octave + 1) * 12 == rowIndex) {
										if (detail) {
											flag = noteFlag;
										} else {
											flag = false;
										}
										if (showCells != 0) {
											// With detail off, a cell shows velocity. With detail
											// on, kind 0 shows length, 1 shows velocity, 2 shows
											// param, and any other kind shows no text.
											String text = detail
													? kind != 0
													? kind != 1 ? kind != 2 ? null : String.valueOf(param) : String.valueOf(velocity)
													: String.valueOf(noteLength) : String.valueOf(velocity);
											rows[rowIndex].cells[step].update(true, text, flag);
										}
										remaining = noteLength;
										lastLength = remaining;
										lastVelocity = velocity;
										lastParam = param;
										state = 0;
									}
								}
								if (showCells != 0) {
									if (state != -1) {
										if (state == 1) {
											// A held note seen at step 0 was carried over from the
											// previous bar, so the label repeats its values and
											// adds " <<".
											if (step == 0) {
												String label = detail
														? kind != 0
														? kind != 1 ? kind != 2 ? null : String.valueOf(lastParam)
														: String.valueOf(lastVelocity) : String.valueOf(lastLength) : String.valueOf(lastVelocity);
												rows[rowIndex].cells[step].update(true, label + " <<", flag);
											} else {
												rows[rowIndex].cells[step].update(true, null, flag);
											}
										}
									} else {
										rows[rowIndex].cells[step].update(false, null, false);
									}
								}
							}
							// The loop ends only when the walk comes back to startBar after the
							// second pass. This needs currentStep to lie in [0, barCount).
							if (bar == startBar && passes > 1) {
								rowIndex++;
								break;
							}
							// Bars wrap at barCount, so the walk starts at currentStep and goes
							// through every bar back to it.
							if (++bar == barCount) {
								bar = 0;
							}
						}
					}
				}
			} catch (RuntimeException e) {
			}
		}
	}

	public void refreshSelector(ParamView view) {
		if (view != null) {
			try {
				Sequencer current = this.activeSequencer;
				if (current != null && current.sequencerType == 1) {
					Patch patch = ((SynthTrack) current.currentTrack).patch;
					PatchValues values = (PatchValues) patch.values;
					if (automationMode) {
						byte override = getOverride(61, patch, current);
						showSelectorValue(override == -128 ? values.get(61) : override, AppLimits.displayMode, view, values);
						return;
					}
					showSelectorValue(values.get(61), AppLimits.displayMode, view, values);
				}
			} catch (RuntimeException e) {
			}
		}
	}

	public void toggleMute(int position, int mask) {
		// This flips the current recording state of the pad sequencer.
		setInputEnabled(position, !padSequencers[position].recording, mask);
	}

	@Override
	public void onAutomationEvent(Sequencer sequencer, Automation.Event event) {
		applyAutomation(sequencer, event);
	}

	public void setLayerParam(int padIndex, int param, byte value) {
		applyLayerParam(padIndex, param, value, -1);
		refreshKnobValues(2);
	}

	public void playPadVelocity(int index, byte note, byte velocity, boolean flag) {
		if (linked && syncing) {
			Sequencer sequencer = padSequencers[index];
			recordPadVelocityNote(index, note, velocity, flag);
			sequencer.notifyChanged();
		} else {
			sendPadVelocityNote(index, note, velocity, flag);
		}
		// Learning runs on both the recorded path and the sent path whenever a learn target is
		// set.
		if (learnTarget != -1) {
			learnNote(note);
		}
	}

	public void refreshExtras() {
	}

	public void refreshNoteRow(byte note) {
		NoteRow[] rows = this.noteRows;
		if (rows != null) {
			int length = rows.length;
			// A note outside the visible octave window gives an index out of range, and nothing is
			// redrawn.
			int rowIndex = note - (this.octave + 1) * 12;
			if (rowIndex < length && rowIndex >= 0) {
				try {
					Sequencer current = this.activeSequencer;
					if (current != null && current.sequencerType == 1) {
						StepData[][] stepGrid = ((SynthTrack) current.currentTrack).patch.steps;
						int barCount = current.getBarCount();
						int stepsPerBar = current.getStepsPerBar();
						int startBar = currentStep;
						boolean detail = this.detailMode;
						int kind = this.detailKind;
						int remaining = 1;
						int lastLength = 1;
						int bar = startBar;
						int passes = 0;
						int showCells = 0;
						byte lastVelocity = 0;
						byte lastParam = 0;
						boolean flag = false;
						// Mesmo percurso em duas passagens de refreshNoteRows, só para uma linha
						while (true) {
							if (bar == startBar) {
								if (++passes == 2) {
									showCells = 1;
								} else {
									showCells = 0;
								}
							}
							int step = 0;
							while (step < stepsPerBar) {
								StepData data = stepGrid[bar][step];
								int state;
								if (remaining > 1) {
									remaining--;
									state = 1;
								} else {
									state = -1;
								}
								int n = 0;
								boolean stepFlag;
								while (true) {
									if (n >= data.noteCount) {
										stepFlag = flag;
										break;
									}
									short noteLength = data.lengths[n];
									byte stepNote = data.notes[n];
									byte velocity = data.velocities[n];
									byte param = data.params[n];
									stepFlag = data.flags[n];
									// Only the first matching note in a step counts; the loop
									// breaks once it is found.
									if (stepNote != note) {
										n++;
										continue;
									}
									if (!detail) {
										stepFlag = false;
									}
									if (showCells != 0) {
										String text = detail
												? kind != 0
												? kind != 1 ? kind != 2 ? null : String.valueOf(param) : String.valueOf(velocity)
												: String.valueOf(noteLength) : String.valueOf(velocity);
										rows[rowIndex].cells[step].update(true, text, stepFlag);
									}
									remaining = noteLength;
									lastLength = remaining;
									lastVelocity = velocity;
									lastParam = param;
									state = 0;
									break;
								}
								if (showCells != 0) {
									if (state != -1) {
										if (state == 1) {
											if (step == 0) {
												String label = detail
														? kind != 0
														? kind != 1 ? kind != 2 ? null : String.valueOf(lastParam)
														: String.valueOf(lastVelocity) : String.valueOf(lastLength) : String.valueOf(lastVelocity);
												rows[rowIndex].cells[step].update(true, label + " <<", stepFlag);
											} else {
												rows[rowIndex].cells[step].update(true, null, stepFlag);
											}
										}
									} else {
										rows[rowIndex].cells[step].update(false, null, false);
									}
								}
								step++;
								// The flag of the last note read carries over into the next step,
								// so held cells show the flag of the note that started them.
								flag = stepFlag;
							}
							// This uses the same stop rule as refreshNoteRows: return after the
							// second pass comes back to startBar.
							if (bar == startBar && passes > 1) {
								return;
							}
							if (++bar == barCount) {
								bar = 0;
							}
						}
					}
				} catch (RuntimeException e) {
				}
			}
		}
	}

	public void refreshEditorForced() {
		refreshEditor(true);
	}

	public void toggleSolo(int position, int mask) {
		// This flips the current started state of the pad sequencer.
		setGlobalEnabled(position, !padSequencers[position].startedFlag, mask);
	}

	@Override
	public void onShow(boolean show) {
		// Take this before super.onShow, which updates shown. The scroll below must happen only
		// when going from hidden to shown.
		boolean wasShown = shown;
		super.onShow(show);
		updatePads(true);
		refreshMixer();
		refreshFaders();
		refreshSliders();
		refreshKeys();
		if (isReady()) {
			syncState();
		}
		if (!wasShown && shown) {
			scrollToSelection(false, true);
		}
	}

	public void applyPadParam(int padIndex, int param, byte value, boolean flag, int note) {
		Sequencer selected = selectedSequencer;
		Pad pad = ((PadTrack) selected.currentTrack).pads[padIndex];
		// In automation mode the value is recorded at currentStep over stepSpan. It is applied to
		// the engine and note right away only when not linked.
		if (automationMode) {
			selected.recordParam(pad, param, value, currentStep, stepSpan, AppLimits.quantize);
			if (!linked) {
				pad.engine.setParam(param, value);
				if (note != -1) {
					selected.sendNote(note, value, -1, -1, false);
				}
			}
		} else {
			// When linked and syncing, the value is sent on first, and the local engine is set as
			// well.
			if (linked && syncing) {
				selected.sendParam(pad, param, value, flag);
			}
			pad.engine.setParam(param, value);
			if (note != -1) {
				selected.sendNote(note, value, -1, -1, false);
			}
		}
		selected.notifyChanged();
	}

	public void triggerPadVelocity(int index, byte note, byte velocity) {
		if (AppLimits.padCount > index) {
			// With velocity turned off, every hit plays at full velocity, 127.
			playPadVelocity(index, note, !AppLimits.velocityEnabled ? (byte) 127 : velocity, false);
		}
	}

	public void refreshAllBars(ParamView view) {
		if (view != null) {
			try {
				Sequencer current = this.activeSequencer;
				if (current != null && current.sequencerType == 1) {
					Patch patch = ((SynthTrack) current.currentTrack).patch;
					PatchValues values = (PatchValues) patch.values;
					if (automationMode) {
						int override = getOverride(41, patch, current);
						CustomProgressBar bar = view.primaryBar;
						if (override == -128) {
							override = values.get(41);
						}
						override += 100;
						bar.setProgress(override);
						byte secondOverride = getOverride(60, patch, current);
						// The secondary bar uses the raw value, with no offset.
						view.secondaryBar.setProgress(secondOverride == -128 ? (int) values.get(60) : (int) secondOverride);
						byte selectorOverride = getOverride(61, patch, current);
						showSelectorValue(selectorOverride == -128 ? values.get(61) : selectorOverride, AppLimits.displayMode, view, values);
						return;
					}
					view.primaryBar.setProgress(values.get(41) + 100);
					view.secondaryBar.setProgress(values.get(60));
					showSelectorValue(values.get(61), AppLimits.displayMode, view, values);
				}
			} catch (RuntimeException e) {
			}
		}
	}

	public void postNoteRowRefresh(byte note, View view) {
		// The runnable reads the field only when it runs. If several posts happen before any runs,
		// every run redraws only the last note stored.
		pendingNote = note;
		view.post(noteRowTask);
	}
}
