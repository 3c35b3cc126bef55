/*
 * Static state for one audio session: files, decoder, a repeating timer with its listener, CPU
 * load and a buffer limit. init() starts the timer once, restart() replaces it and release() tears
 * everything down.
 */
package unnamed;

import java.io.File;

public abstract class AudioEngine extends ServiceHolder {
	public static boolean running;
	public static File recordFile;
	public static File playFile;
	public static AudioDecoder driver;
	public static int cpuLoad;
	public static int bufferSize = -1; // -1 means no limit
	public static RepeatingTimer writer;
	public static TickListener listener;
	public static int bufferMultiplier = 16;
	
	public static boolean isReady(){
		return recordFile != null 
			&& playFile != null
			&& ServiceHolder.isReady() 
			&& driver != null;
	}
	
	/**
	 * start2() runs on the decoder before the parent release, and bufferSize goes back to -1.
	 */
	public static void release() {
		var driver = AudioEngine.driver;
		if (driver != null) driver.start2();
		ServiceHolder.release();
		AudioEngine.driver = null;
		if (writer != null) {
			writer.cancel();
			writer = null;
		}
		listener = null;
		cpuLoad = 0;
		bufferSize = -1;
	}
	
	/**
	 * A bufferSize of 10240 gives 2048; any limit at or below 8192 gives 0.
	 */
	public static final int getHeadroom() {
		int m = bufferSize - 8192;
		if (m <= 0) return 0;
		return m;
	}
	
	/**
	 * A second call does nothing and keeps the first listener.
	 */
	public static void init(TickListener onPause) {
		if (writer == null) {
			listener = onPause;
			writer = new RepeatingTimer(5000, 1, onPause, true);
		}
	}
	
	/**
	 * size is divided by 1024 first. With headroom 2048, a size of 2,000,000 gives 1953 and
	 * passes; headroom 0 refuses every size.
	 */
	public static final boolean hasRoom(int size) {
		if (bufferSize == -1) return true;
		return size / 1024 < getHeadroom();
	}
	
	public static final boolean isOverloaded() {
		return cpuLoad > 98;
	}
	
	/**
	 * Goes by the timer, not by the running field.
	 */
	public static boolean isRunning() {
		return writer != null;
	}
	
	public static void flush() {
		if (listener != null) listener.tick();
	}

	// Starts the timer over from now with the same listener; does nothing before init
	public static void restart() {
		if (writer != null) {
			writer.cancel();
			writer = new RepeatingTimer(5000, 1, listener, true);
		}
	}

}
