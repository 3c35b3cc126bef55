package unnamed;

import com.jalvilix.audio.efx.Effect;

/**
 * The effect section of an effect track: the effect in use and the meters before, inside and
 * after it.
 */
public class SectionFX {

    public ChannelMixer inputMeter;
    public ChannelMixer effectMeter;
    public ChannelMixer outputMeter;
    public Effect activeEffect;

    public Effect getActiveEffect() {
        return activeEffect;
    }
}
