package stubs;

import android.media.AudioSystem;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioSystem;

/**
 * Stand-in for the audio output device's properties (android.media.AudioSystem) under
 * Robolectric, which reports none: a primary output of 48000 Hz with 192 frames per buffer, so
 * AudioManager.getProperty(PROPERTY_OUTPUT_SAMPLE_RATE / _FRAMES_PER_BUFFER) gives "48000" / "192".
 */
@Implements(value = AudioSystem.class, isInAndroidSdk = false)
public class AudioOutputShadow extends ShadowAudioSystem {
    public static final int RATE = 48000;
    public static final int FRAMES_PER_BUFFER = 192;

    @Implementation
    protected static int getPrimaryOutputSamplingRate() {
        // Fixed on every device; the platform's method reports the primary output's own rate.
        return RATE;
    }

    @Implementation
    protected static int getPrimaryOutputFrameCount() {
        return FRAMES_PER_BUFFER;
    }
}
