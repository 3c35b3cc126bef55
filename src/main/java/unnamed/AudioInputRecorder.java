/*
 * Runs a capture loop on its own thread. start opens an AudioRecord through prepare, starts it and
 * launches run, which reads blocks into a short buffer, passes them to processInput and advances
 * the position. start2 stops the loop, waits briefly for the thread and releases the recorder. The
 * volatile running flag is the only link between the threads, and rate and block length are read
 * once in the constructor.
 */
package unnamed;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

/**
 * Captures the device input (16-bit stereo) on a worker thread and hands each block to
 * processInput, which scales it and feeds the exporter while a recording runs. The rate and block
 * length follow the running output engine.
 */
public class AudioInputRecorder extends AudioDecoder {

    public AudioRecord record;
    public volatile boolean running;

    public AudioInputRecorder() {
        super();
        ResampledAudioSource engine = ServiceHolder.engine;
        // frameSize here counts samples per frame (two channels); run sizes its short buffer with
        // it.
        frameSize = 2;
        setEncoding(1);
        sampleRate = engine != null ? engine.getSampleRate() : 44100;
        blockLength = engine != null ? engine.getBufferFrames() : 256;
    }

    /** Opens the input; false when the device or the permission refuses it. */
    @Override
    public boolean prepare() {
        int minBytes = AudioRecord.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_IN_STEREO, AudioFormat.ENCODING_PCM_16BIT);
        // Asks for four blocks' worth of bytes, or the device minimum when that is larger.
        int bytes = Math.max(minBytes, blockLength * frameSize * bytesPerSample * 4);
        try {
            record = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate, AudioFormat.CHANNEL_IN_STEREO, AudioFormat.ENCODING_PCM_16BIT, bytes);
        } catch (RuntimeException e) {
            record = null;
            return false;
        }
        // A constructed AudioRecord can still be unusable, so its native resources are released
        // before giving up.
        if (record.getState() != AudioRecord.STATE_INITIALIZED) {
            record.release();
            record = null;
            return false;
        }
        return true;
    }

    @Override
    public void start() {
        // A second start while running does nothing, and a failed prepare leaves running false
        // with no thread started.
        if (running || !prepare()) {
            return;
        }
        record.startRecording();
        // running is set before the thread starts, so run's loop does not exit at once.
        running = true;
        worker = new Thread(this, "AudioInputRecorder");
        worker.start();
    }

    @Override
    public void run() {
        short[] data = new short[blockLength * frameSize];
        // The loop reads through a local reference rather than the field.
        AudioRecord input = record;
        // The position is computed from the start position plus the total frames read, so rounding
        // does not accumulate; for example, 22050 frames at 44100 Hz adds 500 ms.
        long startMs = positionMs;
        long frames = 0;
        while (running) {
            int read = input.read(data, 0, data.length);
            if (read > 0) {
                processInput(data, read);
                // read counts shorts, so it is divided by samples per frame to give frames.
                frames += read / frameSize;
                setPosition((int) (startMs + frames * 1000 / sampleRate));
            } else if (read < 0) {
                // A negative read is an error code: the loop stops and running is cleared below. A
                // read of 0 simply retries.
                break;
            }
        }
        running = false;
    }

    /** Ends the capture and lets the input go; callers run it when the driver is released. */
    @Override
    public void start2() {
        running = false;
        Thread t = worker;
        // Skips the join when called from the worker itself, which would otherwise wait on itself;
        // the wait is capped at 500 ms.
        if (t != null && t != Thread.currentThread()) {
            try {
                t.join(500);
            } catch (InterruptedException e) {
                // Restores the interrupt flag so the caller still sees it.
                Thread.currentThread().interrupt();
            }
        }
        worker = null;
        if (record != null) {
            try {
                record.stop();
            } catch (IllegalStateException e) {
                // never started
            }
            // release runs even when stop threw, and record is set to null so a later call finds
            // nothing more to free.
            record.release();
            record = null;
        }
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    @Override
    public boolean isFinished() {
        return !running;
    }
}
