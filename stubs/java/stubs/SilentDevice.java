/*
 * Publishes a stereo source whose device methods do nothing as ServiceHolder.engine.
 */
package stubs;

import unnamed.ResampledAudioSource;
import unnamed.ServiceHolder;

/**
 * Stands in for the audio device in the engine tests: stereo at the given rate with nothing behind it,
 * published as the running one (as BaseInitActivity does).
 */
public final class SilentDevice {

    public static ResampledAudioSource start(int rate) {
        ResampledAudioSource device = new ResampledAudioSource() {
            @Override public boolean prepare() { return true; }
            @Override public void stopOutput() {}
            @Override public void close() {}
            @Override public void open() {}
            @Override public void run() {}
        };
        device.channelCount = 2;
        device.setSampleRates(rate, rate);
        device.scratch = new float[device.bufferFrames];
        ServiceHolder.engine = device;
        return device;
    }
}
