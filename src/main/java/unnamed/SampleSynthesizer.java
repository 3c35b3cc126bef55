/*
 * Wraps one SynthesisFilter instance. The constructor looks up the class, its constructor and two
 * methods once by reflection, and addSample and writeSamples only invoke them. Any reflection
 * failure, at setup or in a call, is rethrown as an unchecked RuntimeException. A missing class
 * therefore fails at construction.
 */
package unnamed;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

import javazoom.jl.decoder.Obuffer;

/**
 * Polyphase synthesis filter of one channel: takes 32 subband samples (addSample) and writes 32
 * PCM samples (writeSamples). It is JLayer's own SynthesisFilter, which the library keeps
 * package-private, so it is reached by reflection.
 */
public class SampleSynthesizer {
    public Object filter;
    public Method inputSample;
    public Method calculatePcmSamples;

    /**
     * @param channel output channel number (0 left, 1 right)
     * @param factor scale of the output, 32700 gives 16-bit PCM
     */
    public SampleSynthesizer(int channel, float factor) {
        try {
            Class<?> type = Class.forName("javazoom.jl.decoder.SynthesisFilter");
            Constructor<?> constructor = type.getConstructor(int.class, float.class, float[].class);
            // setAccessible lets the reflected constructor and methods be called from outside
            // their package.
            constructor.setAccessible(true);
            filter = constructor.newInstance(channel, factor, null);
            inputSample = type.getMethod("input_sample", float.class, int.class);
            inputSample.setAccessible(true);
            calculatePcmSamples = type.getMethod("calculate_pcm_samples", Obuffer.class);
            calculatePcmSamples.setAccessible(true);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Each call goes through Method.invoke, so the float and int arguments are boxed on every
     * sample.
     */
    public void addSample(float sample, int subband) {
        try {
            inputSample.invoke(filter, sample, subband);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    public void writeSamples(Obuffer buffer) {
        try {
            calculatePcmSamples.invoke(filter, buffer);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }
}
