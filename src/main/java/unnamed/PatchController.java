/*
 * Drives one sequencer part: it pushes the part's stored parameters to a Sequencer, plays note
 * slots step by step, and reapplies parameter values when playback jumps between positions. The
 * constructor points every NoteTrack2's sink at that same Sequencer. processEvents releases
 * finished pooled events, counts down the notes running in the synth's noteTimer, starts the
 * slot's notes when endsOfMeasure is set, and then sends the slot's parameter markers. Recorded
 * SequencerEvents are added to the cursor's source.
 */
package unnamed;

import com.jalvilix.audio.composer.SequencerEvent;

    public class PatchController extends NoteGridEditor {

        /**
         * Every send goes to this target, and its channel field selects the channel.
         */
        public Sequencer parameters;
        public ParamListener controller;
        // The steps the part plays on: the swung ones (true) or the straight ones (false, as a
        // new part has it)
        public boolean envelopeEnabled = false;
        // Sampler voice slots of the part; this variant's synth module (AudioSource) keeps its
        // voices itself, so a part holds none
        public VoiceSlot[] voices = new VoiceSlot[0];

        /**
         * Each element of this.tracks is cast to NoteTrack2 and given holder as its sink;
         * createTrack below builds tracks of that type.
         */
        public PatchController(int rowOffset, int colCount, AudioModule sourceParameters, SampleBuffers[] tracks, Sequencer holder, ParamListener updates) {
            super(rowOffset, colCount, AppLimits.defaultLimits, sourceParameters, tracks);
            parameters = holder;
            controller = updates;
            int len = this.tracks.length;
            for(int n = 0; n < len; n++){
                NoteTrack2 track = (NoteTrack2) this.tracks[n];
                track.sink = holder;
            }
        }

        @Override
        public ParamEffect createTrack(int length, int count, int row, int col, EfxProvider provider) {
            // Builds a NoteTrack2 from length, count, col and provider, with 2 in third place and
            // null as the last argument; row is not used.
            return new NoteTrack2(length, count, 2, col, provider, null);
        }

        /**
         * Resends the full state. Each of the cellSize low values goes out as tremolo, and indexes
         * 1 and 2 are also sent as sustain to their virtual-track mix id. Then the pitch high
         * values go out as breath, three flags as pan values 1 or 0 under ids 90, 92 and 91, and
         * finally each track's own parameters with its index.
         */
        public void refreshParameters(int targetId, int targetLfoId) {
            SequencerParamHolder params = settings;
            Sequencer target = parameters;
            int padChannel = target.channel;
            int cellSize = this.cellSize;
            for(int n = 0; n < cellSize; n++){
                target.sendTremolo(padChannel, n, params.getLow(n), targetId, targetLfoId, true);
                if(n == 1 || n == 2){
                    target.sendSustain(ParamIdTable.getVirtualTrackMixParamId(n, padChannel), params.getLow(n), targetId, targetLfoId, true);
                }
            }
            int pitch = this.pitch;
            for(int n = 0; n < pitch; n++){
                target.sendBreath(padChannel, n, params.getHigh(n), targetId, targetLfoId, true);
            }
            target.sendPan(padChannel, 90, (byte) (needsRefresh? 1 : 0), targetId, targetLfoId, true);
            target.sendPan(padChannel, 92, (byte) (parameters.recording? 1 : 0), targetId, targetLfoId, true);
            target.sendPan(padChannel, 91, (byte) (parameters.startedFlag? 1 : 0), targetId, targetLfoId, true);
            int len = tracks.length;
            for(int n = 0; n < len; n++){
                NoteTrack2 track = (NoteTrack2) tracks[n];
                track.writeParams(targetId, targetLfoId, n);
            }
        }

        /** After a tempo change the synth's tempo-synced LFOs start their cycle again. */
        public void update() {
            ((AudioSource) settings).resetLfoPhases();
        }

        /** Input monitoring starts: what the part's synth sounds stops. */
        public void enterMonitoring() {
            settings.reset();
        }

        /** Input monitoring ends: the part's parameters go back to its synth. */
        public void exitMonitoring() {
            refresh();
        }

        public void processEvents(StreamCursor source, int dest, int midiIndex, boolean endsOfMeasure, boolean outputAllowed, int velocityValue, boolean inputAllowed) {
            ObjectPool palette = this.palette;
            // The palette is released before the bounds checks, so this happens even on steps that
            // return early.
            if(outputAllowed) palette.releaseFinished();
            else palette.releaseFinishedReverse();

            // dest selects the row of cells and midiIndex the slot within it. An out-of-range
            // index or a null row or slot ends the call here.
            if(dest < 0 || dest >= cells.length) return;
            NoteSlot[] cells = this.cells[dest];
            if(cells == null || midiIndex < 0 || midiIndex >= cells.length) return;
            NoteSlot slot = cells[midiIndex];

            if(slot == null) return;

            Sequencer params = parameters;
            int channelId = params.channel;

            SortedIntMap timer = ((AudioSource) settings).noteTimer;

            byte noteValue;
            SequencerEvent event;
            if(outputAllowed){
                for (int j = 0; j < timer.size; j++) {
                    // Each timer value is decremented once per call, and a note whose count
                    // reaches zero is ended and removed. After a removal, the while loop tests
                    // index j again, so the entry that then sits at j is decremented in the same
                    // pass rather than skipped.
                    while (j < timer.size && --timer.values[j] <= 0) {
                        noteValue = (byte) timer.keys[j];
                        event = createParamEvent(noteValue);

                        params.sendTrackEvent(channelId, noteValue, dest, midiIndex, inputAllowed);
                        if (event != null) {
                            // The duration comes from computeHits, using the extra byte stored
                            // with the note and velocityValue.
                            event.duration = computeHits((byte) timer.extras[j], velocityValue);
                            source.source.add(event);
                        }
                        timer.removeAt(j);

                        controller.onChange(channelId, noteValue, false, false);
                    }
                }
            }
            if(endsOfMeasure){
                int count = slot.size;
                if(count > 0){
                    short[] firstValues = slot.weights;
                    byte[] initialValues = slot.keys;
                    byte[] secondValues = slot.levels;
                    byte[] thirdValues = slot.times;
                    // Notes only start when the slot has a levels array. Each one is queued,
                    // recorded in timer with its weight and time, and reported to controller as
                    // started.
                    if(secondValues != null){
                        for (int n = 0; n < count; n++) {
                            event = createNoteEvent(initialValues[n], secondValues[n]);
                            params.queueNoteEvent(channelId, initialValues[n], secondValues[n], dest, midiIndex, inputAllowed);
                            if (event != null) {
                                event.duration = computeHits(thirdValues[n], velocityValue);
                                source.source.add(event);
                            }

                            timer.put(initialValues[n], firstValues[n], thirdValues[n]);
                            controller.onChange(channelId, initialValues[n], true, false);
                        }
                    }
                }
            }
            byte markerValue;
            // With AudioModule.globalFlag set, only the parameter indexes listed in SHIFT_MAP are
            // checked, with no sustain sends and no track events. Otherwise every marker is
            // checked and each track emits its own events. Markers equal to -128 are skipped in
            // both cases.
            if(AudioModule.globalFlag) {
                int[] mapValues = AudioSource.SHIFT_MAP;
                int len = mapValues.length;
                for (int j = 0; j < len; j++) {
                    int n = mapValues[j];
                    markerValue = slot.markers[n];
                    if (markerValue != -128) {
                        params.sendTremolo(channelId, n, markerValue, dest, midiIndex, inputAllowed);

                        // Events come from the palette pool. When the pool is empty, the parameter
                        // is still sent but no event is recorded.
                        event = (SequencerEvent) palette.tryObtain();
                        if(event != null){
                            event.status = 3;
                            event.position = n;
                            event.data1 = markerValue;
                            event.channel = settings.partIndex;
                            source.source.add(event);
                        }
                    }
                }
            } else {
                int len = slot.markers.length;
                for (int n = 0; n < len; n++) {
                    markerValue = slot.markers[n];
                    if (markerValue != -128) {
                        params.sendTremolo(channelId, n, markerValue, dest, midiIndex, inputAllowed);
                        if (n == 1 || n == 2)
                            params.sendSustain(ParamIdTable.getVirtualTrackMixParamId(n, channelId), markerValue, dest, midiIndex, inputAllowed);

                        event = (SequencerEvent) palette.tryObtain();
                        if(event != null){
                            event.status = 3;
                            event.position = n;
                            event.data1 = markerValue;
                            event.channel = settings.partIndex;
                            source.source.add(event);
                        }
                    }
                }

                int trackCount = tracks.length;
                for (int j = 0; j < trackCount; j++) {
                    NoteTrack2 track = (NoteTrack2) tracks[j];
                    track.emitEvents(source, dest, midiIndex, outputAllowed, j, inputAllowed);
                }
            }
        }

        /**
         * For each parameter index, findPreviousByte searches between fromPosition and toPosition.
         * A result other than -128 is stored in settings and sent with inputAllowed false, using
         * the same tremolo and sustain pair as refreshParameters. Each track then applies its own
         * edits for the same range.
         */
        public void applyVoiceParams(int dest, int midiIndex, int fromPosition, int toPosition) {
            Sequencer target = parameters;
            int channelId = target.channel;
            byte[] targetParams = cells[dest][midiIndex].markers;
            int len = targetParams.length;
            for(int n = 0; n < len; n++){
                byte value = findPreviousByte(n, dest, midiIndex, fromPosition, toPosition);
                if(value != -128){
                    settings.setParameter(n, value);
                    target.sendTremolo(channelId, n, value, dest, midiIndex, false);
                    if(n == 1 || n == 2){
                        target.sendSustain(ParamIdTable.getVirtualTrackMixParamId(n, channelId), value, dest, midiIndex, false);
                    }
                }
            }
            int len2 = tracks.length;
            for(int n = 0; n < len2; n++){
                NoteTrack2 track = (NoteTrack2) tracks[n];
                track.applyEdits(dest, midiIndex, fromPosition, toPosition, n);
            }
        }
    }
