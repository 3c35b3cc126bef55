/*
 * Adds audio figures to DeviceUtils' description: sample rates, an engine label, a latency mode
 * code and the latency. Extra tuning values are added only when AppTheme.loggedIn is false.
 */
package unnamed;

import com.jalvilix.audio.AudioTrackThread;

public class StatusInfo extends DeviceUtils {
	public static String describeMode(int latencyMode, int defaultSetting) {
		// Returns "d" whenever AudioTrackThread.defaultSetting is 2, whatever latencyMode is.
		// Otherwise -2, -1 and 1 map to "ul", "l" and "h", and any other mode maps to "m".
		if (AudioTrackThread.defaultSetting == 2) {
			return "d";
		}
		if (latencyMode == -2) {
			return "ul";
		}
		if (latencyMode == -1) {
			return "l";
		}
		if (latencyMode != 1) {
			return "m";
		}
		return "h";
	}

	@Override
	public String getDescription() {
		String audioEngine;
		int input;
		int output;
		int latency;
		ResampledAudioSource engine = ServiceHolder.engine;
		// With no engine, the rates and latency are reported as -1.
		input = -1;
		latency = -1;
		if (engine != null) {
			input = engine.getSampleRateIn();
			output = engine.getSampleRateOut();
			latency = engine.getLatencyMs();
		} else {
			output = -1;
		}
		int defaultSetting = AudioTrackThread.defaultSetting;
		// Settings 0, 2 and 3 have their own labels; any other value reads "AT".
		if (defaultSetting == 0) {
			audioEngine = "OSL";
		} else if (defaultSetting == 2) {
			audioEngine = "ATN";
		} else if (defaultSetting == 3) {
			audioEngine = "AAU";
		} else {
			audioEngine = "AT";
		}

		String w = super.getDescription() + ", ir: " + input + "Hz, or: " + output + "Hz";
		if (!AppTheme.loggedIn) {
			w += ", mi: " + AudioEngine.bufferMultiplier;
		}

		w += ", as: " + audioEngine +
				", ll: " + describeMode(AudioTrackThread.latencySetting, AudioTrackThread.defaultSetting) +
				", lt: " + latency + "ms";
		if (!AppTheme.loggedIn) {
			w += ", dt: " + AppLimits.dataTime +
					", st: " + AppLimits.stepTimeA + "/" + AppLimits.stepTimeB +
					", ps: " + AppLimits.pitchSteps;
		}

		return w;
	}
}
