/*
 * Implements SampleSlotOwner so the sample pool can bind a loaded click to it, and steers one
 * SampleAudioSource. render takes a beat index and the block offset, tracks the beat within the
 * bar even when silent, and hands at most one pooled note event to the player.
 */
package unnamed;

import com.jalvilix.audio.composer.SequencerEvent;

/**
 * Clicks on the beats through its own sample player. render queues a note for the player at the
 * block offset of a beat: louder on the first beat of a bar.
 */
public class Metronome implements SampleSlotOwner {

    public boolean muted;
    public final int channel;
    public int mode;
    public final SampleAudioSource player;
    public SampleEntry sample;
    public int beatsPerBar = 4;
    public int beatUnit = 4;
    public int beat;

    public Metronome(int channel, int mode, SampleAudioSource player) {
        this.channel = channel;
        this.mode = mode;
        this.player = player;
    }

    /** The click sample, loaded through the sample pool, is the one the player plays. */
    public void setSample(SampleEntry sample) {
        this.sample = sample;
        // The pool's result goes straight to the player; bindSlot does the same when the pool
        // binds a sample to this owner.
        player.setModulator(SamplePool.loadSample(this, sample, false, null));
    }

    @Override
    public void bindSlot(SampleLoader loaded, SampleEntry source) {
        player.setModulator(loaded);
    }

    @Override
    public SampleEntry getSlot() {
        return sample;
    }

    public void setTimeSignature(int beatsPerBar, int beatUnit) {
        // A floor of one beat keeps render's modulo from dividing by zero; beatUnit is stored as
        // given.
        this.beatsPerBar = beatsPerBar < 1 ? 1 : beatsPerBar;
        this.beatUnit = beatUnit;
    }

    public void reset() {
        beat = 0;
    }

    /** Queues the click for the beat with index beatIndex at frame offset of the block. */
    public void render(StreamCursor cursor, int offset, int beatIndex, boolean audible) {
        // Set before the early return, so beat stays current while muted. Example: 4 beats a bar
        // and beatIndex 9 give beat 1 and the softer click.
        beat = beatIndex % beatsPerBar;
        if (muted || !audible || player.eventBuffer == null) {
            return;
        }
        // Clicks already played give their events back; the level follows the volume setting
        player.eventBuffer.releaseFinished();
        player.setVolume((byte) player.lastVolume);
        SequencerEvent event = (SequencerEvent) player.eventBuffer.tryObtain();
        // With the pool empty the click is skipped, not delayed.
        if (event == null) {
            return;
        }
        // A note event (status 0): on, key 60, velocity in position, offset in duration
        event.status = 0;
        event.active = true;
        event.data2 = 60;
        // The accent: 127 on the bar's first beat, 90 on the others.
        event.position = beat == 0 ? 127 : 90;
        event.data1 = 0;
        event.duration = offset;
        event.channel = channel;
        player.addEvent(event);
    }

    public void release() {
        player.releaseResources();
    }
}
