/*
 * Writes are timed against the clock from the first write: pace sleeps while more frames are
 * written than the buffer holds ahead of real time, and getPlaybackHeadPosition reads the same
 * clock.
 */
package stubs;

import static android.os.Build.VERSION_CODES.VANILLA_ICE_CREAM;

import android.media.AudioFormat;
import android.media.AudioTrack;
import android.os.Parcel;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAudioTrack;

/**
 * Stand-in for the audio output device behind android.media.AudioTrack under Robolectric, whose
 * own shadow reports an output rate of 0 and lets writes return at once. This one reports a native
 * rate of 48000 Hz, gives a track built without a rate that rate, and takes written frames at the
 * real-time rate: a write blocks until what was written fits in the track's buffer, as on a
 * device. Sound goes nowhere (ShadowAudioTrack.addAudioDataListener still sees it).
 */
@Implements(AudioTrack.class)
public class PacedAudioTrackShadow extends ShadowAudioTrack {
    public static final int NATIVE_RATE = 48000;

    @RealObject AudioTrack track;
    long startNanos;
    long framesWritten;
    int bufferFrames;
    int underruns;

    @Implementation
    protected static int native_get_output_sample_rate(int streamType) {
        return NATIVE_RATE;
    }

    @Implementation(minSdk = VANILLA_ICE_CREAM)
    protected int native_setup(Object audioTrack, Object attributes, int[] sampleRate,
            int channelMask, int channelIndexMask, int audioFormat, int buffSizeInBytes, int mode,
            int[] sessionId, Parcel attributionSource, long nativeAudioTrack, boolean offload,
            int encapsulationMode, Object tunerConfiguration, String opPackageName) {
        int r = super.native_setup(audioTrack, attributes, sampleRate, channelMask, channelIndexMask,
                audioFormat, buffSizeInBytes, mode, sessionId, attributionSource, nativeAudioTrack,
                offload, encapsulationMode, tunerConfiguration, opPackageName);
        // the device picks the rate when the app gives none
        if (sampleRate[0] == 0) sampleRate[0] = NATIVE_RATE;
        int frameBytes = Integer.bitCount(channelMask) * bytesPerSample(audioFormat);
        bufferFrames = frameBytes > 0 ? buffSizeInBytes / frameBytes : 0;
        return r;
    }

    @Implementation
    protected int native_write_byte(byte[] audioData, int offsetInBytes, int sizeInBytes,
            int format, boolean isBlocking) {
        int r = super.native_write_byte(audioData, offsetInBytes, sizeInBytes, format, isBlocking);
        // Pacing also applies to non-blocking writes, which a real AudioTrack returns from at once
        // instead of waiting.
        if (r > 0) pace(r / (track.getChannelCount() * bytesPerSample(format)));
        return r;
    }

    @Implementation
    protected int native_set_buffer_size_frames(int frames) {
        bufferFrames = frames;
        return frames;
    }

    @Implementation
    protected int native_get_underrun_count() {
        return underruns;
    }

    // frames played so far: those written, as far as real time has taken them
    @Override
    @Implementation
    protected int getPlaybackHeadPosition() {
        // Playback time runs from the first write, not from play(), so the position advances even
        // on a track never started.
        if (startNanos == 0) return 0;
        long played = (System.nanoTime() - startNanos) * track.getSampleRate() / 1_000_000_000L;
        return (int) Math.min(framesWritten, played);
    }

    synchronized void pace(int frames) {
        int rate = track.getSampleRate();
        if (rate <= 0 || frames <= 0) return;
        long now = System.nanoTime();
        long played = startNanos == 0 ? 0 : (now - startNanos) * rate / 1_000_000_000L;
        if (startNanos == 0 || played > framesWritten) {
            // first write, or the device ran dry: it starts again from now
            if (startNanos != 0) underruns++;
            startNanos = now;
            framesWritten = 0;
        }
        framesWritten += frames;
        long ahead = framesWritten - Math.max(bufferFrames, 1);
        if (ahead > 0) {
            long dueNanos = startNanos + ahead * 1_000_000_000L / rate;
            long waitNanos = dueNanos - now;
            if (waitNanos > 0) {
                try {
                    Thread.sleep(waitNanos / 1_000_000L, (int) (waitNanos % 1_000_000L));
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        }
    }

    static int bytesPerSample(int format) {
        switch (format) {
            case AudioFormat.ENCODING_PCM_8BIT: return 1;
            case AudioFormat.ENCODING_PCM_FLOAT:
            case AudioFormat.ENCODING_PCM_32BIT: return 4;
            case AudioFormat.ENCODING_PCM_24BIT_PACKED: return 3;
            default: return 2;
        }
    }
}
