package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The mixer page's effect picker: a synth part's effect chain is the part, and the type picked
 * for its second slot is the effect that slot's insert then runs.
 */
@RunWith(RobolectricTestRunner.class)
public class MixerEffectSlotTest {

    @Test
    public void pickedTypeRunsOnThePartsSecondSlot() throws InterruptedException {
        AudioSource synth = SynthTrackParamsTest.newSynth();
        EfxProvider first = new EfxProvider();
        first.init(ServiceHolder.engine, false, 1);
        EfxProvider second = new EfxProvider();
        second.init(ServiceHolder.engine, false, 1);
        synth.providers = new EfxProvider[] {first, second};

        ParameterPanel engine = new ParameterPanel();
        PlayerPart part = new PlayerPart(8, 16, synth, null);
        engine.getMixer().midiTracks[0] = part;

        TrackBase chain = engine.effectChain(0, 1);
        assertSame(part, chain);
        int type = 3;
        engine.setSynthEffect(0, chain.tracks[1], (byte) type, EffectTargets.synthTargets[1]);

        assertEquals(type, second.getSelectedIndex());
        assertEquals(second.getEffectName(type), chain.tracks[1].host.getActiveEffect().displayName);
        assertEquals(-1, first.getSelectedIndex());
    }
}
