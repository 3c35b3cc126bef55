package unnamed;

import android.os.Handler;
import android.view.View;

/**
 * Panel that turns incoming parameter messages into track, slot and global changes. It also holds
 * runnables and tick tasks that call back into this panel.
 */
public class ControlPanel2 extends SequencerBase implements MidiEventListener, ProcessorListener, Listener  {

	public Controller activeTrack;
	public Handler mainHandler;
	public boolean needsLayout;
	public long startTime;
	public Handler updateHandler;
	public int[] padMapping;
	public Unit[] keySlots;
	public ParamPanel controlPanel;
	public ControlPanel3 bottomPanel;
	public KeyboardPanel leftPanelState;
	public int displayMode = 0;
	public boolean enabled = true;
	public boolean armed = false;
	public int displayLevel = 4;
	public boolean linkedFlag = false;
	public int mStep = 1;

	public TickListener gestureCancelTask = new TickListener() {
		@Override
		public void onTick() {
			resetProgress();
		}
	};
	public Ticker gestureCancelTicker = null;
	public boolean gestureCancelPending = false;
	public boolean holdActive = false;
	public Ticker holdTicker = null;
	public boolean holdPending = false;
	public TickListener holdTask = new TickListener() {
		@Override
		public void onTick() {
			onHoldTick();
		}
	};
	public Ticker holdTaskTicker = null;
	public Runnable stepUpdateRunnable = new Runnable() {
		@Override
		public void run() {
			// currentStep is read once, so updating, highlighting and scrolling all use the same
			// step even if the field changes while this runs.
			int step = currentStep;
			updateStep(step);
			// updateStep always runs; the highlight, scroll and redraw are skipped while enabled
			// is false.
			if (enabled) {
				highlightStep(step);
				scrollToStep(step);
				invalidateGrid();
			}
		}
	};
	public TickGroup tickGroup = null;
	public int selectedIndex = -1;
	public byte selectedValue = -1;
	public View focusedView = null;
	public int firstVisibleRow = 0;
	public int rowCount = 3;
	public int dragStartX = 0;
	public int dragStartY = 0;
	public float splitRatio = 0.5F;
	public float heightRatio = 0.667F;
	public Runnable layoutRunnable = new Runnable() {
		@Override
		public void run() {
			// refreshViews() runs after updateLayout(), so the refresh works on the updated
			// layout.
			updateLayout();
			refreshViews();
		}
	};
	public boolean overlayShown = false;
	public TickListener overlayDismissTask = new TickListener() {
		@Override
		public void onTick() {
			// Clears both the flag and the target, so a dismissed overlay leaves no target behind.
			overlayShown = false;
			overlayTarget = null;
		}
	};
	public Handler pendingHandler = null;
	public Handler handler = null;

	@Override
	public void onPitchBend(Canvas2 event, int param1Index, int param2Index, int paramType, int value) {
		int mapped;
		int activeUnit;
		int paramCode;
		// Nothing happens, not even forwarding, unless input is active.
		if(isInputActive()) {
			// The field is copied into a local before clearHandlers() runs. The message therefore
			// still reaches the handler that was installed when it arrived, even if
			// clearHandlers() changes this.handler.
			Handler handler = this.handler;
			// Forward the message instead of handling it here when a handler is installed
			if(handler != null) {
				clearHandlers();
				// The message carries paramType as what and the two indexes as arg1 and arg2. The
				// value itself is not sent, and none of the mapping below runs for a forwarded
				// message.
				handler.sendMessage(handler.obtainMessage(paramType, param1Index, param2Index));
				return;
			}

			// Bit 0 of the flags gates all local handling. When it is clear, the message is
			// dropped and refreshAfterInput() is not called either.
			if((AppLimits.midiCtrlData & 1) == 1) {
				// Count and track are read once, so the loop bound and the compared track stay
				// fixed for the whole message.
				int slotCount = AppLimits.slotCount;
				int mainTrack = trackMain;
				// -2 means the id has not been looked up yet. The lookup runs at most once per
				// message, and only after some slot matches; every later matching slot reuses that
				// result.
				mapped = -2;
				// activeUnit is the slot index in this loop.
				for(activeUnit=0;activeUnit<slotCount;++activeUnit) {
					// Every slot that matches the track and both indexes gets the same change, so
					// one message can update several slots.
					if(AppLimits.matchesSlot(activeUnit, mainTrack, param1Index, param2Index)) {
						if(mapped == -2) {
							mapped = ParamIdTable.lfoParams.find(paramType);
						}
						// Ids missing from this switch, such as 108, 109, 129, 130 and 142 to 150,
						// fall to default and are dropped without any call.
						if(mapped != 202) {
							switch(mapped) {
								case 0:
									// Each case pairs a table id with a target index for
									// setTrackMute or handleControlChange. The ids are not in
									// target order, so a pairing can only be changed together with
									// the table that produced the id. Every value in this loop is
									// scaled with mapParamValueTwo.
									setTrackMute(activeUnit, 60, ParamIdTable.mapParamValueTwo(mapped, value));
									break;
								case 1:
									setTrackMute(activeUnit, 32, ParamIdTable.mapParamValueTwo(mapped, value));
									break;
								case 2:
									setTrackMute(activeUnit, 33, ParamIdTable.mapParamValueTwo(mapped, value));
									break;
								case 3:
									handleControlChange(activeUnit, 35, ParamIdTable.mapParamValueTwo(mapped, value));
									break;
								case 4:
									handleControlChange(activeUnit, 44, ParamIdTable.mapParamValueTwo(mapped, value));
									break;
								case 5:
									setTrackMute(activeUnit, 25, ParamIdTable.mapParamValueTwo(mapped, value));
									break;
								case 6:
									setTrackMute(activeUnit, 21, ParamIdTable.mapParamValueTwo(mapped, value));
									break;
								case 7:
									setTrackMute(activeUnit, 22, ParamIdTable.mapParamValueTwo(mapped, value));
									break;
								case 8:
									setTrackMute(activeUnit, 23, ParamIdTable.mapParamValueTwo(mapped, value));
									break;
								case 9:
									setTrackMute(activeUnit, 24, ParamIdTable.mapParamValueTwo(mapped, value));
									break;
								case 10:
									handleControlChange(activeUnit, 45, ParamIdTable.mapParamValueTwo(mapped, value));
									break;
								case 11:
									handleControlChange(activeUnit, 25, ParamIdTable.mapParamValueTwo(mapped, value));
									break;
								case 12:
									setTrackMute(activeUnit, 20, ParamIdTable.mapParamValueTwo(mapped, value));
									break;
								case 13:
									setTrackMute(activeUnit, 16, ParamIdTable.mapParamValueTwo(mapped, value));
									break;
								case 14:
									setTrackMute(activeUnit, 17, ParamIdTable.mapParamValueTwo(mapped, value));
									break;
								case 15:
									setTrackMute(activeUnit, 18, ParamIdTable.mapParamValueTwo(mapped, value));
									break;
								case 16:
									setTrackMute(activeUnit, 19, ParamIdTable.mapParamValueTwo(mapped, value));
									break;
								case 17:
									handleControlChange(activeUnit, 24, ParamIdTable.mapParamValueTwo(mapped, value));
									break;
								case 18:
									handleControlChange(activeUnit, 26, ParamIdTable.mapParamValueTwo(mapped, value));
									break;
								case 19:
									handleControlChange(activeUnit, 27, ParamIdTable.mapParamValueTwo(mapped, value));
									break;
								case 20:
									setTrackMute(activeUnit, 26, ParamIdTable.mapParamValueTwo(mapped, value));
									break;
								case 21:
									handleControlChange(activeUnit, 28, ParamIdTable.mapParamValueTwo(mapped, value));
									break;
								case 22:
									handleControlChange(activeUnit, 29, ParamIdTable.mapParamValueTwo(mapped, value));
									break;
								case 23:
									handleControlChange(activeUnit, 30, ParamIdTable.mapParamValueTwo(mapped, value));
									break;
								case 24:
									setTrackMute(activeUnit, 27, ParamIdTable.mapParamValueTwo(mapped, value));
									break;
								case 25:
									handleControlChange(activeUnit, 31, ParamIdTable.mapParamValueTwo(mapped, value));
									break;
								case 26:
									setTrackMute(activeUnit, 28, ParamIdTable.mapParamValueTwo(mapped, value));
									break;
								case 27:
									setTrackMute(activeUnit, 29, ParamIdTable.mapParamValueTwo(mapped, value));
									break;
								case 28:
									handleControlChange(activeUnit, 32, ParamIdTable.mapParamValueTwo(mapped, value));
									break;
								case 29:
									setTrackMute(activeUnit, 30, ParamIdTable.mapParamValueTwo(mapped, value));
									break;
								case 30:
									setTrackMute(activeUnit, 31, ParamIdTable.mapParamValueTwo(mapped, value));
									break;
								case 31:
									handleControlChange(activeUnit, 33, ParamIdTable.mapParamValueTwo(mapped, value));
									break;
								case 32:
									handleControlChange(activeUnit, 34, ParamIdTable.mapParamValueTwo(mapped, value));
									break;
								case 33:
									handleControlChange(activeUnit, 43, ParamIdTable.mapParamValueTwo(mapped, value));
									break;
								case 34:
									handleControlChange(activeUnit, 39, ParamIdTable.mapParamValueTwo(mapped, value));
									break;
								case 35:
									setTrackMute(activeUnit, 37, ParamIdTable.mapParamValueTwo(mapped, value));
									break;
								case 36:
									handleControlChange(activeUnit, 42, ParamIdTable.mapParamValueTwo(mapped, value));
									break;
								case 37:
									handleControlChange(activeUnit, 40, ParamIdTable.mapParamValueTwo(mapped, value));
									break;
								case 38:
									handleControlChange(activeUnit, 41, ParamIdTable.mapParamValueTwo(mapped, value));
									break;
								case 39:
									setTrackMute(activeUnit, 34, ParamIdTable.mapParamValueTwo(mapped, value));
									break;
								case 40:
									setTrackMute(activeUnit, 35, ParamIdTable.mapParamValueTwo(mapped, value));
									break;
								case 41:
									handleControlChange(activeUnit, 36, ParamIdTable.mapParamValueTwo(mapped, value));
									break;
								case 42:
									handleControlChange(activeUnit, 38, ParamIdTable.mapParamValueTwo(mapped, value));
									break;
								case 43:
									setTrackMute(activeUnit, 36, ParamIdTable.mapParamValueTwo(mapped, value));
									break;
								case 44:
									handleControlChange(activeUnit, 50, ParamIdTable.mapParamValueTwo(mapped, value));
									break;
								case 45:
									handleControlChange(activeUnit, 37, ParamIdTable.mapParamValueTwo(mapped, value));
									break;
								case 46:
									setTrackMute(activeUnit, 4, ParamIdTable.mapParamValueTwo(mapped, value));
									break;
								case 47:
									handleControlChange(activeUnit, 1, ParamIdTable.mapParamValueTwo(mapped, value));
									break;
								case 48:
									handleControlChange(activeUnit, 4, ParamIdTable.mapParamValueTwo(mapped, value));
									break;
								case 49:
									setTrackMute(activeUnit, 5, ParamIdTable.mapParamValueTwo(mapped, value));
									break;
								case 50:
									handleControlChange(activeUnit, 5, ParamIdTable.mapParamValueTwo(mapped, value));
									break;
								case 51:
									handleControlChange(activeUnit, 3, ParamIdTable.mapParamValueTwo(mapped, value));
									break;
								case 52:
									handleControlChange(activeUnit, 2, ParamIdTable.mapParamValueTwo(mapped, value));
									break;
								case 53:
									setTrackMute(activeUnit, 6, ParamIdTable.mapParamValueTwo(mapped, value));
									break;
								case 54:
									handleControlChange(activeUnit, 6, ParamIdTable.mapParamValueTwo(mapped, value));
									break;
								case 55:
									handleControlChange(activeUnit, 9, ParamIdTable.mapParamValueTwo(mapped, value));
									break;
								case 56:
									setTrackMute(activeUnit, 7, ParamIdTable.mapParamValueTwo(mapped, value));
									break;
								case 57:
									handleControlChange(activeUnit, 10, ParamIdTable.mapParamValueTwo(mapped, value));
									break;
								case 58:
									handleControlChange(activeUnit, 8, ParamIdTable.mapParamValueTwo(mapped, value));
									break;
								case 59:
									handleControlChange(activeUnit, 7, ParamIdTable.mapParamValueTwo(mapped, value));
									break;
								case 60:
									setTrackMute(activeUnit, 8, ParamIdTable.mapParamValueTwo(mapped, value));
									break;
								case 61:
									handleControlChange(activeUnit, 11, ParamIdTable.mapParamValueTwo(mapped, value));
									break;
								case 62:
									handleControlChange(activeUnit, 14, ParamIdTable.mapParamValueTwo(mapped, value));
									break;
								case 63:
									setTrackMute(activeUnit, 9, ParamIdTable.mapParamValueTwo(mapped, value));
									break;
								case 64:
									handleControlChange(activeUnit, 15, ParamIdTable.mapParamValueTwo(mapped, value));
									break;
								case 65:
									handleControlChange(activeUnit, 13, ParamIdTable.mapParamValueTwo(mapped, value));
									break;
								case 66:
									handleControlChange(activeUnit, 12, ParamIdTable.mapParamValueTwo(mapped, value));
									break;
								case 67:
									setTrackMute(activeUnit, 10, ParamIdTable.mapParamValueTwo(mapped, value));
									break;
								case 68:
									setTrackMute(activeUnit, 11, ParamIdTable.mapParamValueTwo(mapped, value));
									break;
								case 69:
									handleControlChange(activeUnit, 19, ParamIdTable.mapParamValueTwo(mapped, value));
									break;
								case 70:
									setTrackMute(activeUnit, 12, ParamIdTable.mapParamValueTwo(mapped, value));
									break;
								case 71:
									handleControlChange(activeUnit, 18, ParamIdTable.mapParamValueTwo(mapped, value));
									break;
								case 72:
									handleControlChange(activeUnit, 17, ParamIdTable.mapParamValueTwo(mapped, value));
									break;
								case 73:
									handleControlChange(activeUnit, 16, ParamIdTable.mapParamValueTwo(mapped, value));
									break;
								case 74:
									setTrackMute(activeUnit, 13, ParamIdTable.mapParamValueTwo(mapped, value));
									break;
								case 75:
									setTrackMute(activeUnit, 14, ParamIdTable.mapParamValueTwo(mapped, value));
									break;
								case 76:
									handleControlChange(activeUnit, 23, ParamIdTable.mapParamValueTwo(mapped, value));
									break;
								case 77:
									setTrackMute(activeUnit, 15, ParamIdTable.mapParamValueTwo(mapped, value));
									break;
								case 78:
									handleControlChange(activeUnit, 22, ParamIdTable.mapParamValueTwo(mapped, value));
									break;
								case 79:
									handleControlChange(activeUnit, 21, ParamIdTable.mapParamValueTwo(mapped, value));
									break;
								case 80:
									handleControlChange(activeUnit, 20, ParamIdTable.mapParamValueTwo(mapped, value));
									break;
								case 81:
									setTrackMute(activeUnit, 38, ParamIdTable.mapParamValueTwo(mapped, value));
									break;
								case 82:
									setTrackMute(activeUnit, 39, ParamIdTable.mapParamValueTwo(mapped, value));
									break;
								case 83:
									handleControlChange(activeUnit, 49, ParamIdTable.mapParamValueTwo(mapped, value));
									break;
								case 84:
									setTrackMute(activeUnit, 40, ParamIdTable.mapParamValueTwo(mapped, value));
									break;
								case 85:
									handleControlChange(activeUnit, 48, ParamIdTable.mapParamValueTwo(mapped, value));
									break;
								case 86:
									handleControlChange(activeUnit, 47, ParamIdTable.mapParamValueTwo(mapped, value));
									break;
								case 87:
									handleControlChange(activeUnit, 46, ParamIdTable.mapParamValueTwo(mapped, value));
									break;
								case 88:
									setTrackMute(activeUnit, 3, ParamIdTable.mapParamValueTwo(mapped, value));
									break;
								case 89:
									handleControlChange(activeUnit, 0, ParamIdTable.mapParamValueTwo(mapped, value));
									break;
								case 90:
									// Ids 90 to 92 pass only the slot and the scaled value, with
									// no target index.
									setSwitch(activeUnit, ParamIdTable.mapParamValueTwo(mapped, value));
									break;
								case 91:
									setToggle(activeUnit, ParamIdTable.mapParamValueTwo(mapped, value));
									break;
								case 92:
									setMuteState(activeUnit, ParamIdTable.mapParamValueTwo(mapped, value));
									break;
								case 93:
									setTrackMute(activeUnit, 52, ParamIdTable.mapParamValueTwo(mapped, value));
									break;
								case 94:
									setTrackMute(activeUnit, 0, ParamIdTable.mapParamValueTwo(mapped, value));
									break;
								case 95:
									handleControlChange(activeUnit, 57, ParamIdTable.mapParamValueTwo(mapped, value));
									break;
								case 96:
									setTrackMute(activeUnit, 58, ParamIdTable.mapParamValueTwo(mapped, value));
									break;
								case 97:
									setTrackMute(activeUnit, 59, ParamIdTable.mapParamValueTwo(mapped, value));
									break;
								case 98:
									handleControlChange(activeUnit, 58, ParamIdTable.mapParamValueTwo(mapped, value));
									break;
								case 99:
									handleControlChange(activeUnit, 59, ParamIdTable.mapParamValueTwo(mapped, value));
									break;
								case 100:
									handleControlChange(activeUnit, 60, ParamIdTable.mapParamValueTwo(mapped, value));
									break;
								case 101:
									setTrackMute(activeUnit, 57, ParamIdTable.mapParamValueTwo(mapped, value));
									break;
								case 102:
									setTrackMute(activeUnit, 53, ParamIdTable.mapParamValueTwo(mapped, value));
									break;
								case 103:
									setTrackMute(activeUnit, 54, ParamIdTable.mapParamValueTwo(mapped, value));
									break;
								case 104:
									setTrackMute(activeUnit, 55, ParamIdTable.mapParamValueTwo(mapped, value));
									break;
								case 105:
									setTrackMute(activeUnit, 56, ParamIdTable.mapParamValueTwo(mapped, value));
									break;
								case 106:
									handleControlChange(activeUnit, 62, ParamIdTable.mapParamValueTwo(mapped, value));
									break;
								case 107:
									handleControlChange(activeUnit, 61, ParamIdTable.mapParamValueTwo(mapped, value));
									break;
								case 110:
									setTrackMute(activeUnit, 61, ParamIdTable.mapParamValueTwo(mapped, value));
									break;
								case 111:
									setTrackMute(activeUnit, 1, ParamIdTable.mapParamValueTwo(mapped, value));
									break;
								case 112:
									setTrackMute(activeUnit, 2, ParamIdTable.mapParamValueTwo(mapped, value));
									break;
								case 113:
									handleControlChange(activeUnit, 51, ParamIdTable.mapParamValueTwo(mapped, value));
									break;
								case 114:
									handleControlChange(activeUnit, 54, ParamIdTable.mapParamValueTwo(mapped, value));
									break;
								case 115:
									setTrackMute(activeUnit, 42, ParamIdTable.mapParamValueTwo(mapped, value));
									break;
								case 116:
									setTrackMute(activeUnit, 43, ParamIdTable.mapParamValueTwo(mapped, value));
									break;
								case 117:
									setTrackMute(activeUnit, 44, ParamIdTable.mapParamValueTwo(mapped, value));
									break;
								case 118:
									handleControlChange(activeUnit, 52, ParamIdTable.mapParamValueTwo(mapped, value));
									break;
								case 119:
									setTrackMute(activeUnit, 45, ParamIdTable.mapParamValueTwo(mapped, value));
									break;
								case 120:
									setTrackMute(activeUnit, 46, ParamIdTable.mapParamValueTwo(mapped, value));
									break;
								case 121:
									setTrackMute(activeUnit, 47, ParamIdTable.mapParamValueTwo(mapped, value));
									break;
								case 122:
									handleControlChange(activeUnit, 53, ParamIdTable.mapParamValueTwo(mapped, value));
									break;
								case 123:
									handleControlChange(activeUnit, 55, ParamIdTable.mapParamValueTwo(mapped, value));
									break;
								case 124:
									setTrackMute(activeUnit, 48, ParamIdTable.mapParamValueTwo(mapped, value));
									break;
								case 125:
									setTrackMute(activeUnit, 49, ParamIdTable.mapParamValueTwo(mapped, value));
									break;
								case 126:
									setTrackMute(activeUnit, 50, ParamIdTable.mapParamValueTwo(mapped, value));
									break;
								case 127:
									setTrackMute(activeUnit, 51, ParamIdTable.mapParamValueTwo(mapped, value));
									break;
								case 128:
									handleControlChange(activeUnit, 65, ParamIdTable.mapParamValueTwo(mapped, value));
									break;
								case 131:
									// Ids 131 to 141 address channel 0, and 151 to 161 repeat the
									// same layout on channel 1, 20 apart. Within a group the
									// parameter index is not sequential: +0, +1, +2, +3 go to 0,
									// 1, 3, 4 and +9 goes to 2. Aux +4 to +7 give 0 to 3 and +10
									// gives 4, while +8 sets the mode. Example: 153 is channel 1,
									// parameter 3.
									setChannelParam(activeUnit, 0, 0, ParamIdTable.mapParamValueTwo(mapped, value));
									break;
								case 132:
									setChannelParam(activeUnit, 0, 1, ParamIdTable.mapParamValueTwo(mapped, value));
									break;
								case 133:
									setChannelParam(activeUnit, 0, 3, ParamIdTable.mapParamValueTwo(mapped, value));
									break;
								case 134:
									setChannelParam(activeUnit, 0, 4, ParamIdTable.mapParamValueTwo(mapped, value));
									break;
								case 135:
									setChannelAux(activeUnit, 0, 0, ParamIdTable.mapParamValueTwo(mapped, value));
									break;
								case 136:
									setChannelAux(activeUnit, 0, 1, ParamIdTable.mapParamValueTwo(mapped, value));
									break;
								case 137:
									setChannelAux(activeUnit, 0, 2, ParamIdTable.mapParamValueTwo(mapped, value));
									break;
								case 138:
									setChannelAux(activeUnit, 0, 3, ParamIdTable.mapParamValueTwo(mapped, value));
									break;
								case 139:
									setChannelMode(activeUnit, 0, ParamIdTable.mapParamValueTwo(mapped, value));
									break;
								case 140:
									setChannelParam(activeUnit, 0, 2, ParamIdTable.mapParamValueTwo(mapped, value));
									break;
								case 141:
									setChannelAux(activeUnit, 0, 4, ParamIdTable.mapParamValueTwo(mapped, value));
									break;
								case 151:
									setChannelParam(activeUnit, 1, 0, ParamIdTable.mapParamValueTwo(mapped, value));
									break;
								case 152:
									setChannelParam(activeUnit, 1, 1, ParamIdTable.mapParamValueTwo(mapped, value));
									break;
								case 153:
									setChannelParam(activeUnit, 1, 3, ParamIdTable.mapParamValueTwo(mapped, value));
									break;
								case 154:
									setChannelParam(activeUnit, 1, 4, ParamIdTable.mapParamValueTwo(mapped, value));
									break;
								case 155:
									setChannelAux(activeUnit, 1, 0, ParamIdTable.mapParamValueTwo(mapped, value));
									break;
								case 156:
									setChannelAux(activeUnit, 1, 1, ParamIdTable.mapParamValueTwo(mapped, value));
									break;
								case 157:
									setChannelAux(activeUnit, 1, 2, ParamIdTable.mapParamValueTwo(mapped, value));
									break;
								case 158:
									setChannelAux(activeUnit, 1, 3, ParamIdTable.mapParamValueTwo(mapped, value));
									break;
								case 159:
									setChannelMode(activeUnit, 1, ParamIdTable.mapParamValueTwo(mapped, value));
									break;
								case 160:
									setChannelParam(activeUnit, 1, 2, ParamIdTable.mapParamValueTwo(mapped, value));
									break;
								case 161:
									setChannelAux(activeUnit, 1, 4, ParamIdTable.mapParamValueTwo(mapped, value));
									break;
								default:
									break;
							}
						} else {
							// Id 202 passes the raw value on
							onLfoSlotRawValue(activeUnit, value);
						}
					}
				}
				// Second pass over the alt slots. It matches against trackAlt with matchesSlotAlt
				// and looks ids up in mainParams, using the same -2 "not looked up yet" rule with
				// paramCode.
				int slotCountAlt = AppLimits.slotCountAlt;
				int altTrack = trackAlt;
				paramCode = -2;
				// From here `mapped` is the slot index and the table id lives in paramCode. This
				// is the reverse of the first loop, where `mapped` held the id and activeUnit the
				// slot. Keep the roles apart when editing a case.
				for(mapped=0;mapped<slotCountAlt;++mapped) {
					if(AppLimits.matchesSlotAlt(mapped, altTrack, param1Index, param2Index)) {
						if(paramCode == -2) {
							paramCode = ParamIdTable.mainParams.find(paramType);
						}
						if(paramCode != 202) {
							switch(paramCode) {
								case 1:
									// Values in this loop are scaled with mapParamValue, not the
									// variant used in the first loop. A case moved between
									// switches needs the scaler of its new table.
									setTrackLevel(mapped, 11, ParamIdTable.mapParamValue(paramCode, value));
									break;
								case 2:
									setTrackLevel(mapped, 12, ParamIdTable.mapParamValue(paramCode, value));
									break;
								case 3:
									setTrackLevel(mapped, 10, ParamIdTable.mapParamValue(paramCode, value));
									break;
								case 4:
									setTrackLevel(mapped, 1, ParamIdTable.mapParamValue(paramCode, value));
									break;
								case 5:
									setTrackLevel(mapped, 3, ParamIdTable.mapParamValue(paramCode, value));
									break;
								case 6:
									setTrackLevel(mapped, 4, ParamIdTable.mapParamValue(paramCode, value));
									break;
								case 7:
									setTrackLevel(mapped, 0, ParamIdTable.mapParamValue(paramCode, value));
									break;
								case 8:
									setTrackLevel(mapped, 5, ParamIdTable.mapParamValue(paramCode, value));
									break;
								case 9:
									setSelectedValue(mapped, ParamIdTable.mapParamValue(paramCode, value));
									break;
								case 10:
									setTrackTone(mapped, 7, ParamIdTable.mapParamValue(paramCode, value));
									break;
								case 11:
									setTrackTone(mapped, 0, ParamIdTable.mapParamValue(paramCode, value));
									break;
								case 12:
									setTrackLevel(mapped, 6, ParamIdTable.mapParamValue(paramCode, value));
									break;
								case 13:
									setSlotState(mapped, ParamIdTable.mapParamValue(paramCode, value));
									break;
								case 14:
									setSlotMode(mapped, ParamIdTable.mapParamValue(paramCode, value));
									break;
								case 15:
									setTrackLevel(mapped, 29, ParamIdTable.mapParamValue(paramCode, value));
									break;
								case 16:
									setTrackTone(mapped, 9, ParamIdTable.mapParamValue(paramCode, value));
									break;
								case 17:
									setTrackLevel(mapped, 28, ParamIdTable.mapParamValue(paramCode, value));
									break;
								case 18:
									setTrackLevel(mapped, 30, ParamIdTable.mapParamValue(paramCode, value));
									break;
								case 19:
									setTrackTone(mapped, 8, ParamIdTable.mapParamValue(paramCode, value));
									break;
								case 20:
									setTrackTone(mapped, 10, ParamIdTable.mapParamValue(paramCode, value));
									break;
								case 21:
									setTrackLevel(mapped, 7, ParamIdTable.mapParamValue(paramCode, value));
									break;
								case 22:
									setTrackLevel(mapped, 16, ParamIdTable.mapParamValue(paramCode, value));
									break;
								case 23:
									setTrackLevel(mapped, 13, ParamIdTable.mapParamValue(paramCode, value));
									break;
								case 24:
									setTrackLevel(mapped, 8, ParamIdTable.mapParamValue(paramCode, value));
									break;
								case 25:
									setTrackLevel(mapped, 9, ParamIdTable.mapParamValue(paramCode, value));
									break;
								case 26:
									setTrackTone(mapped, 1, ParamIdTable.mapParamValue(paramCode, value));
									break;
								case 27:
									setPitchCorrectionValue(mapped, ParamIdTable.mapParamValue(paramCode, value));
									break;
								case 28:
									setValueAndUpdate(mapped, ParamIdTable.mapParamValue(paramCode, value));
									break;
								case 29:
									setSlotLevel(mapped, ParamIdTable.mapParamValue(paramCode, value));
									break;
								case 30:
									setTrackTone(mapped, 11, ParamIdTable.mapParamValue(paramCode, value));
									break;
								case 31:
									setTrackLevel(mapped, 31, ParamIdTable.mapParamValue(paramCode, value));
									break;
								case 32:
									setTrackLevel(mapped, 32, ParamIdTable.mapParamValue(paramCode, value));
									break;
								case 33:
									setTrackTone(mapped, 12, ParamIdTable.mapParamValue(paramCode, value));
									break;
								case 111:
									setTrackLevel(mapped, 27, ParamIdTable.mapParamValue(paramCode, value));
									break;
								case 112:
									setTrackLevel(mapped, 2, ParamIdTable.mapParamValue(paramCode, value));
									break;
								case 113:
									setTrackTone(mapped, 2, ParamIdTable.mapParamValue(paramCode, value));
									break;
								case 114:
									setTrackTone(mapped, 5, ParamIdTable.mapParamValue(paramCode, value));
									break;
								case 115:
									setTrackLevel(mapped, 17, ParamIdTable.mapParamValue(paramCode, value));
									break;
								case 116:
									setTrackLevel(mapped, 18, ParamIdTable.mapParamValue(paramCode, value));
									break;
								case 117:
									setTrackLevel(mapped, 19, ParamIdTable.mapParamValue(paramCode, value));
									break;
								case 118:
									setTrackTone(mapped, 3, ParamIdTable.mapParamValue(paramCode, value));
									break;
								case 119:
									setTrackLevel(mapped, 20, ParamIdTable.mapParamValue(paramCode, value));
									break;
								case 120:
									setTrackLevel(mapped, 21, ParamIdTable.mapParamValue(paramCode, value));
									break;
								case 121:
									setTrackLevel(mapped, 22, ParamIdTable.mapParamValue(paramCode, value));
									break;
								case 122:
									setTrackTone(mapped, 4, ParamIdTable.mapParamValue(paramCode, value));
									break;
								case 123:
									setTrackTone(mapped, 6, ParamIdTable.mapParamValue(paramCode, value));
									break;
								case 124:
									setTrackLevel(mapped, 23, ParamIdTable.mapParamValue(paramCode, value));
									break;
								case 125:
									setTrackLevel(mapped, 24, ParamIdTable.mapParamValue(paramCode, value));
									break;
								case 126:
									setTrackLevel(mapped, 25, ParamIdTable.mapParamValue(paramCode, value));
									break;
								case 127:
									setTrackLevel(mapped, 26, ParamIdTable.mapParamValue(paramCode, value));
									break;
								case 128:
									setTrackTone(mapped, 13, ParamIdTable.mapParamValue(paramCode, value));
									break;
								case 131:
									// Same 131 to 141 and 151 to 161 layout as in the first loop,
									// here routed to setSlotValue, setSlotIndex and setSlotKey.
									setSlotValue(mapped, 0, 0, ParamIdTable.mapParamValue(paramCode, value));
									break;
								case 132:
									setSlotValue(mapped, 0, 1, ParamIdTable.mapParamValue(paramCode, value));
									break;
								case 133:
									setSlotValue(mapped, 0, 3, ParamIdTable.mapParamValue(paramCode, value));
									break;
								case 134:
									setSlotValue(mapped, 0, 4, ParamIdTable.mapParamValue(paramCode, value));
									break;
								case 135:
									setSlotIndex(mapped, 0, 0, ParamIdTable.mapParamValue(paramCode, value));
									break;
								case 136:
									setSlotIndex(mapped, 0, 1, ParamIdTable.mapParamValue(paramCode, value));
									break;
								case 137:
									setSlotIndex(mapped, 0, 2, ParamIdTable.mapParamValue(paramCode, value));
									break;
								case 138:
									setSlotIndex(mapped, 0, 3, ParamIdTable.mapParamValue(paramCode, value));
									break;
								case 139:
									setSlotKey(mapped, 0, ParamIdTable.mapParamValue(paramCode, value));
									break;
								case 140:
									setSlotValue(mapped, 0, 2, ParamIdTable.mapParamValue(paramCode, value));
									break;
								case 141:
									setSlotIndex(mapped, 0, 4, ParamIdTable.mapParamValue(paramCode, value));
									break;
								case 151:
									setSlotValue(mapped, 1, 0, ParamIdTable.mapParamValue(paramCode, value));
									break;
								case 152:
									setSlotValue(mapped, 1, 1, ParamIdTable.mapParamValue(paramCode, value));
									break;
								case 153:
									setSlotValue(mapped, 1, 3, ParamIdTable.mapParamValue(paramCode, value));
									break;
								case 154:
									setSlotValue(mapped, 1, 4, ParamIdTable.mapParamValue(paramCode, value));
									break;
								case 155:
									setSlotIndex(mapped, 1, 0, ParamIdTable.mapParamValue(paramCode, value));
									break;
								case 156:
									setSlotIndex(mapped, 1, 1, ParamIdTable.mapParamValue(paramCode, value));
									break;
								case 157:
									setSlotIndex(mapped, 1, 2, ParamIdTable.mapParamValue(paramCode, value));
									break;
								case 158:
									setSlotIndex(mapped, 1, 3, ParamIdTable.mapParamValue(paramCode, value));
									break;
								case 159:
									setSlotKey(mapped, 1, ParamIdTable.mapParamValue(paramCode, value));
									break;
								case 160:
									setSlotValue(mapped, 1, 2, ParamIdTable.mapParamValue(paramCode, value));
									break;
								case 161:
									setSlotIndex(mapped, 1, 4, ParamIdTable.mapParamValue(paramCode, value));
									break;
								default:
									break;
							}
						} else {
							// Id 202 passes the raw value on
							onMainSlotRawValue(mapped, value);
						}
					}
				}
				// The global target is checked once per message, with no slot loop.
				if(AppLimits.matchesGlobal(param1Index, param2Index)) {
					// Here `mapped` holds the table id again. Unlike the slot loops, the lookup
					// always runs once when the global check passes. There is no 202 pass-through:
					// 202 below is an ordinary id that sets level 2 on track 21.
					mapped = ParamIdTable.fxParams.find(paramType);
					switch(mapped) {
						case 0:
							// Global ids are scaled with mapParamValueAlt. Ids 1 to 30 form three
							// groups of ten, one for each index 0, 1, 2. Within a group, +1 to +4
							// set send 0, 1, 3, 4, +5 to +8 set pan 0 to 3, +9 sets the offset and
							// +10 sets send 2. Example: 23 is setSendValue(2, 3). Pan index 4 for
							// the three groups sits apart at 71 to 73.
							setPitchCorrection(0, ParamIdTable.mapParamValueAlt(mapped, value));
							break;
						case 1:
							setSendValue(0, 0, ParamIdTable.mapParamValueAlt(mapped, value));
							break;
						case 2:
							setSendValue(0, 1, ParamIdTable.mapParamValueAlt(mapped, value));
							break;
						case 3:
							setSendValue(0, 3, ParamIdTable.mapParamValueAlt(mapped, value));
							break;
						case 4:
							setSendValue(0, 4, ParamIdTable.mapParamValueAlt(mapped, value));
							break;
						case 5:
							setPanValue(0, 0, ParamIdTable.mapParamValueAlt(mapped, value));
							break;
						case 6:
							setPanValue(0, 1, ParamIdTable.mapParamValueAlt(mapped, value));
							break;
						case 7:
							setPanValue(0, 2, ParamIdTable.mapParamValueAlt(mapped, value));
							break;
						case 8:
							setPanValue(0, 3, ParamIdTable.mapParamValueAlt(mapped, value));
							break;
						case 9:
							setOffsetValue(0, ParamIdTable.mapParamValueAlt(mapped, value));
							break;
						case 10:
							setSendValue(0, 2, ParamIdTable.mapParamValueAlt(mapped, value));
							break;
						case 11:
							setSendValue(1, 0, ParamIdTable.mapParamValueAlt(mapped, value));
							break;
						case 12:
							setSendValue(1, 1, ParamIdTable.mapParamValueAlt(mapped, value));
							break;
						case 13:
							setSendValue(1, 3, ParamIdTable.mapParamValueAlt(mapped, value));
							break;
						case 14:
							setSendValue(1, 4, ParamIdTable.mapParamValueAlt(mapped, value));
							break;
						case 15:
							setPanValue(1, 0, ParamIdTable.mapParamValueAlt(mapped, value));
							break;
						case 16:
							setPanValue(1, 1, ParamIdTable.mapParamValueAlt(mapped, value));
							break;
						case 17:
							setPanValue(1, 2, ParamIdTable.mapParamValueAlt(mapped, value));
							break;
						case 18:
							setPanValue(1, 3, ParamIdTable.mapParamValueAlt(mapped, value));
							break;
						case 19:
							setOffsetValue(1, ParamIdTable.mapParamValueAlt(mapped, value));
							break;
						case 20:
							setSendValue(1, 2, ParamIdTable.mapParamValueAlt(mapped, value));
							break;
						case 21:
							setSendValue(2, 0, ParamIdTable.mapParamValueAlt(mapped, value));
							break;
						case 22:
							setSendValue(2, 1, ParamIdTable.mapParamValueAlt(mapped, value));
							break;
						case 23:
							setSendValue(2, 3, ParamIdTable.mapParamValueAlt(mapped, value));
							break;
						case 24:
							setSendValue(2, 4, ParamIdTable.mapParamValueAlt(mapped, value));
							break;
						case 25:
							setPanValue(2, 0, ParamIdTable.mapParamValueAlt(mapped, value));
							break;
						case 26:
							setPanValue(2, 1, ParamIdTable.mapParamValueAlt(mapped, value));
							break;
						case 27:
							setPanValue(2, 2, ParamIdTable.mapParamValueAlt(mapped, value));
							break;
						case 28:
							setPanValue(2, 3, ParamIdTable.mapParamValueAlt(mapped, value));
							break;
						case 29:
							setOffsetValue(2, ParamIdTable.mapParamValueAlt(mapped, value));
							break;
						case 30:
							setSendValue(2, 2, ParamIdTable.mapParamValueAlt(mapped, value));
							break;
						case 31:
							// Ids 31 to 40 and 41 to 50 repeat the send layout for setStepValue
							// and setStepByVelocity on index 0 and 1, with +9 going to
							// setPadAndRefresh. Velocity index 4 sits apart at 74 and 75.
							setStepValue(0, 0, ParamIdTable.mapParamValueAlt(mapped, value));
							break;
						case 32:
							setStepValue(0, 1, ParamIdTable.mapParamValueAlt(mapped, value));
							break;
						case 33:
							setStepValue(0, 3, ParamIdTable.mapParamValueAlt(mapped, value));
							break;
						case 34:
							setStepValue(0, 4, ParamIdTable.mapParamValueAlt(mapped, value));
							break;
						case 35:
							setStepByVelocity(0, 0, ParamIdTable.mapParamValueAlt(mapped, value));
							break;
						case 36:
							setStepByVelocity(0, 1, ParamIdTable.mapParamValueAlt(mapped, value));
							break;
						case 37:
							setStepByVelocity(0, 2, ParamIdTable.mapParamValueAlt(mapped, value));
							break;
						case 38:
							setStepByVelocity(0, 3, ParamIdTable.mapParamValueAlt(mapped, value));
							break;
						case 39:
							setPadAndRefresh(0, ParamIdTable.mapParamValueAlt(mapped, value));
							break;
						case 40:
							setStepValue(0, 2, ParamIdTable.mapParamValueAlt(mapped, value));
							break;
						case 41:
							setStepValue(1, 0, ParamIdTable.mapParamValueAlt(mapped, value));
							break;
						case 42:
							setStepValue(1, 1, ParamIdTable.mapParamValueAlt(mapped, value));
							break;
						case 43:
							setStepValue(1, 3, ParamIdTable.mapParamValueAlt(mapped, value));
							break;
						case 44:
							setStepValue(1, 4, ParamIdTable.mapParamValueAlt(mapped, value));
							break;
						case 45:
							setStepByVelocity(1, 0, ParamIdTable.mapParamValueAlt(mapped, value));
							break;
						case 46:
							setStepByVelocity(1, 1, ParamIdTable.mapParamValueAlt(mapped, value));
							break;
						case 47:
							setStepByVelocity(1, 2, ParamIdTable.mapParamValueAlt(mapped, value));
							break;
						case 48:
							setStepByVelocity(1, 3, ParamIdTable.mapParamValueAlt(mapped, value));
							break;
						case 49:
							setPadAndRefresh(1, ParamIdTable.mapParamValueAlt(mapped, value));
							break;
						case 50:
							setStepValue(1, 2, ParamIdTable.mapParamValueAlt(mapped, value));
							break;
						case 52:
							// Ids 52 and 53 go to notes 1 and 0, in that order. The remaining note
							// and row targets are not in id order either.
							sendNoteValue(1, ParamIdTable.mapParamValueAlt(mapped, value));
							break;
						case 53:
							sendNoteValue(0, ParamIdTable.mapParamValueAlt(mapped, value));
							break;
						case 56:
							sendRowValue(2, ParamIdTable.mapParamValueAlt(mapped, value));
							break;
						case 57:
							sendRowValue(5, ParamIdTable.mapParamValueAlt(mapped, value));
							break;
						case 58:
							sendNoteValue(2, ParamIdTable.mapParamValueAlt(mapped, value));
							break;
						case 59:
							sendNoteValue(3, ParamIdTable.mapParamValueAlt(mapped, value));
							break;
						case 60:
							sendNoteValue(4, ParamIdTable.mapParamValueAlt(mapped, value));
							break;
						case 61:
							sendRowValue(3, ParamIdTable.mapParamValueAlt(mapped, value));
							break;
						case 62:
							sendNoteValue(5, ParamIdTable.mapParamValueAlt(mapped, value));
							break;
						case 63:
							sendNoteValue(6, ParamIdTable.mapParamValueAlt(mapped, value));
							break;
						case 64:
							sendNoteValue(7, ParamIdTable.mapParamValueAlt(mapped, value));
							break;
						case 65:
							sendRowValue(4, ParamIdTable.mapParamValueAlt(mapped, value));
							break;
						case 66:
							sendRowValue(6, ParamIdTable.mapParamValueAlt(mapped, value));
							break;
						case 67:
							sendNoteValue(8, ParamIdTable.mapParamValueAlt(mapped, value));
							break;
						case 68:
							sendNoteValue(9, ParamIdTable.mapParamValueAlt(mapped, value));
							break;
						case 69:
							sendNoteValue(10, ParamIdTable.mapParamValueAlt(mapped, value));
							break;
						case 70:
							sendNoteValue(11, ParamIdTable.mapParamValueAlt(mapped, value));
							break;
						case 71:
							setPanValue(0, 4, ParamIdTable.mapParamValueAlt(mapped, value));
							break;
						case 72:
							setPanValue(1, 4, ParamIdTable.mapParamValueAlt(mapped, value));
							break;
						case 73:
							setPanValue(2, 4, ParamIdTable.mapParamValueAlt(mapped, value));
							break;
						case 74:
							setStepByVelocity(0, 4, ParamIdTable.mapParamValueAlt(mapped, value));
							break;
						case 75:
							setStepByVelocity(1, 4, ParamIdTable.mapParamValueAlt(mapped, value));
							break;
						case 76:
							sendRowValue(7, ParamIdTable.mapParamValueAlt(mapped, value));
							break;
						case 88:
							// A switch id becomes true only when the scaled value is exactly 1;
							// any other value sets false. Every call of this kind passes false as
							// the second argument.
							setFlagF(ParamIdTable.mapParamValueAlt(mapped, value) == 1, false);
							break;
						case 89:
							setGlobalSwitch(ParamIdTable.mapParamValueAlt(mapped, value) == 1, false);
							break;
						case 93:
							// The only global case that passes value on unscaled.
							setTransportValue(value);
							break;
						case 94:
							setGlobalFlagT(ParamIdTable.mapParamValueAlt(mapped, value) == 1, false);
							break;
						case 95:
							// Ids 95, 96, 101 and 125 to 127 ignore value entirely, so any value
							// sent with these ids triggers the action.
							resetSelection();
							break;
						case 96:
							restoreSelection();
							break;
						case 97:
							setMonitoringMode(ParamIdTable.mapParamValueAlt(mapped, value) == 1, false);
							break;
						case 98:
							setGlobalFlagR(ParamIdTable.mapParamValueAlt(mapped, value) == 1, false);
							break;
						case 101:
							measureFrameRate();
							break;
						case 125:
							onVisibilityChanged(true, false, true);
							break;
						case 126:
							setPlaybackMode(true, true);
							break;
						case 127:
							setLoopEnabled(true);
							break;
						case 141:
							// Ids 141 to 164 set level 27 on tracks 0 to 23, with track = id -
							// 141. Example: 150 is track 9.
							setTrackLevel(0, 27, ParamIdTable.mapParamValueAlt(mapped, value));
							break;
						case 142:
							setTrackLevel(1, 27, ParamIdTable.mapParamValueAlt(mapped, value));
							break;
						case 143:
							setTrackLevel(2, 27, ParamIdTable.mapParamValueAlt(mapped, value));
							break;
						case 144:
							setTrackLevel(3, 27, ParamIdTable.mapParamValueAlt(mapped, value));
							break;
						case 145:
							setTrackLevel(4, 27, ParamIdTable.mapParamValueAlt(mapped, value));
							break;
						case 146:
							setTrackLevel(5, 27, ParamIdTable.mapParamValueAlt(mapped, value));
							break;
						case 147:
							setTrackLevel(6, 27, ParamIdTable.mapParamValueAlt(mapped, value));
							break;
						case 148:
							setTrackLevel(7, 27, ParamIdTable.mapParamValueAlt(mapped, value));
							break;
						case 149:
							setTrackLevel(8, 27, ParamIdTable.mapParamValueAlt(mapped, value));
							break;
						case 150:
							setTrackLevel(9, 27, ParamIdTable.mapParamValueAlt(mapped, value));
							break;
						case 151:
							setTrackLevel(10, 27, ParamIdTable.mapParamValueAlt(mapped, value));
							break;
						case 152:
							setTrackLevel(11, 27, ParamIdTable.mapParamValueAlt(mapped, value));
							break;
						case 153:
							setTrackLevel(12, 27, ParamIdTable.mapParamValueAlt(mapped, value));
							break;
						case 154:
							setTrackLevel(13, 27, ParamIdTable.mapParamValueAlt(mapped, value));
							break;
						case 155:
							setTrackLevel(14, 27, ParamIdTable.mapParamValueAlt(mapped, value));
							break;
						case 156:
							setTrackLevel(15, 27, ParamIdTable.mapParamValueAlt(mapped, value));
							break;
						case 157:
							setTrackLevel(16, 27, ParamIdTable.mapParamValueAlt(mapped, value));
							break;
						case 158:
							setTrackLevel(17, 27, ParamIdTable.mapParamValueAlt(mapped, value));
							break;
						case 159:
							setTrackLevel(18, 27, ParamIdTable.mapParamValueAlt(mapped, value));
							break;
						case 160:
							setTrackLevel(19, 27, ParamIdTable.mapParamValueAlt(mapped, value));
							break;
						case 161:
							setTrackLevel(20, 27, ParamIdTable.mapParamValueAlt(mapped, value));
							break;
						case 162:
							setTrackLevel(21, 27, ParamIdTable.mapParamValueAlt(mapped, value));
							break;
						case 163:
							setTrackLevel(22, 27, ParamIdTable.mapParamValueAlt(mapped, value));
							break;
						case 164:
							setTrackLevel(23, 27, ParamIdTable.mapParamValueAlt(mapped, value));
							break;
						case 165:
							// Ids 165 to 176 call setTrackMute with target 1 on tracks 0 to 11,
							// with track = id - 165.
							setTrackMute(0, 1, ParamIdTable.mapParamValueAlt(mapped, value));
							break;
						case 166:
							setTrackMute(1, 1, ParamIdTable.mapParamValueAlt(mapped, value));
							break;
						case 167:
							setTrackMute(2, 1, ParamIdTable.mapParamValueAlt(mapped, value));
							break;
						case 168:
							setTrackMute(3, 1, ParamIdTable.mapParamValueAlt(mapped, value));
							break;
						case 169:
							setTrackMute(4, 1, ParamIdTable.mapParamValueAlt(mapped, value));
							break;
						case 170:
							setTrackMute(5, 1, ParamIdTable.mapParamValueAlt(mapped, value));
							break;
						case 171:
							setTrackMute(6, 1, ParamIdTable.mapParamValueAlt(mapped, value));
							break;
						case 172:
							setTrackMute(7, 1, ParamIdTable.mapParamValueAlt(mapped, value));
							break;
						case 173:
							setTrackMute(8, 1, ParamIdTable.mapParamValueAlt(mapped, value));
							break;
						case 174:
							setTrackMute(9, 1, ParamIdTable.mapParamValueAlt(mapped, value));
							break;
						case 175:
							setTrackMute(10, 1, ParamIdTable.mapParamValueAlt(mapped, value));
							break;
						case 176:
							setTrackMute(11, 1, ParamIdTable.mapParamValueAlt(mapped, value));
							break;
						case 181:
							// Ids 181 to 204 set level 2 on tracks 0 to 23 (track = id - 181). Ids
							// 205 to 216 set mute target 2 on tracks 0 to 11 (track = id - 205).
							// Example: 190 is track 9.
							setTrackLevel(0, 2, ParamIdTable.mapParamValueAlt(mapped, value));
							break;
						case 182:
							setTrackLevel(1, 2, ParamIdTable.mapParamValueAlt(mapped, value));
							break;
						case 183:
							setTrackLevel(2, 2, ParamIdTable.mapParamValueAlt(mapped, value));
							break;
						case 184:
							setTrackLevel(3, 2, ParamIdTable.mapParamValueAlt(mapped, value));
							break;
						case 185:
							setTrackLevel(4, 2, ParamIdTable.mapParamValueAlt(mapped, value));
							break;
						case 186:
							setTrackLevel(5, 2, ParamIdTable.mapParamValueAlt(mapped, value));
							break;
						case 187:
							setTrackLevel(6, 2, ParamIdTable.mapParamValueAlt(mapped, value));
							break;
						case 188:
							setTrackLevel(7, 2, ParamIdTable.mapParamValueAlt(mapped, value));
							break;
						case 189:
							setTrackLevel(8, 2, ParamIdTable.mapParamValueAlt(mapped, value));
							break;
						case 190:
							setTrackLevel(9, 2, ParamIdTable.mapParamValueAlt(mapped, value));
							break;
						case 191:
							setTrackLevel(10, 2, ParamIdTable.mapParamValueAlt(mapped, value));
							break;
						case 192:
							setTrackLevel(11, 2, ParamIdTable.mapParamValueAlt(mapped, value));
							break;
						case 193:
							setTrackLevel(12, 2, ParamIdTable.mapParamValueAlt(mapped, value));
							break;
						case 194:
							setTrackLevel(13, 2, ParamIdTable.mapParamValueAlt(mapped, value));
							break;
						case 195:
							setTrackLevel(14, 2, ParamIdTable.mapParamValueAlt(mapped, value));
							break;
						case 196:
							setTrackLevel(15, 2, ParamIdTable.mapParamValueAlt(mapped, value));
							break;
						case 197:
							setTrackLevel(16, 2, ParamIdTable.mapParamValueAlt(mapped, value));
							break;
						case 198:
							setTrackLevel(17, 2, ParamIdTable.mapParamValueAlt(mapped, value));
							break;
						case 199:
							setTrackLevel(18, 2, ParamIdTable.mapParamValueAlt(mapped, value));
							break;
						case 200:
							setTrackLevel(19, 2, ParamIdTable.mapParamValueAlt(mapped, value));
							break;
						case 201:
							setTrackLevel(20, 2, ParamIdTable.mapParamValueAlt(mapped, value));
							break;
						case 202:
							setTrackLevel(21, 2, ParamIdTable.mapParamValueAlt(mapped, value));
							break;
						case 203:
							setTrackLevel(22, 2, ParamIdTable.mapParamValueAlt(mapped, value));
							break;
						case 204:
							setTrackLevel(23, 2, ParamIdTable.mapParamValueAlt(mapped, value));
							break;
						case 205:
							setTrackMute(0, 2, ParamIdTable.mapParamValueAlt(mapped, value));
							break;
						case 206:
							setTrackMute(1, 2, ParamIdTable.mapParamValueAlt(mapped, value));
							break;
						case 207:
							setTrackMute(2, 2, ParamIdTable.mapParamValueAlt(mapped, value));
							break;
						case 208:
							setTrackMute(3, 2, ParamIdTable.mapParamValueAlt(mapped, value));
							break;
						case 209:
							setTrackMute(4, 2, ParamIdTable.mapParamValueAlt(mapped, value));
							break;
						case 210:
							setTrackMute(5, 2, ParamIdTable.mapParamValueAlt(mapped, value));
							break;
						case 211:
							setTrackMute(6, 2, ParamIdTable.mapParamValueAlt(mapped, value));
							break;
						case 212:
							setTrackMute(7, 2, ParamIdTable.mapParamValueAlt(mapped, value));
							break;
						case 213:
							setTrackMute(8, 2, ParamIdTable.mapParamValueAlt(mapped, value));
							break;
						case 214:
							setTrackMute(9, 2, ParamIdTable.mapParamValueAlt(mapped, value));
							break;
						case 215:
							setTrackMute(10, 2, ParamIdTable.mapParamValueAlt(mapped, value));
							break;
						case 216:
							setTrackMute(11, 2, ParamIdTable.mapParamValueAlt(mapped, value));
							break;
						default:
							break;
					}
				}
				// Runs once after all three passes, whether or not any slot or the global check
				// matched.
				refreshAfterInput();
			}
		}
	}
}
