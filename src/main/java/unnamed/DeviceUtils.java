/*
 * Builds a one-line diagnostic string of OS, model, core count, CPU frequency, a performance score
 * and display figures. The frequency is read once from the cpufreq sysfs entry of cpu0 and cached
 * in static fields. The score is derived from it and cached in turn, and a failed read leaves the
 * defaults in place.
 */
package unnamed;

import android.os.Build;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public abstract class DeviceUtils {

    public static float cpuMaxFreq = 1f;
    /**
     * Null means not yet read; once non-null, even empty after a failure, the command is not run
     * again.
     */
    public static String cpuInfo;
    public static boolean perfComputed;
    public static float perfScore;

    public static String getBuildInfo() {
        return AppTheme.userName + " " + AppTheme.deviceId;
    }

    public static String getDeviceInfo() {
        return "os: " + Build.VERSION.RELEASE + ", dv: " + Build.MANUFACTURER + " " + Build.MODEL +
                ", cp: " + Runtime.getRuntime().availableProcessors() + "x" + FloatFormat.round(DeviceUtils.getCpuMaxFreq(), 2) +
                ", cl: " + DeviceUtils.getPerformanceScore() + ", mc: " + AppTheme.displayDensity + "MB, sc: " + FloatFormat.round(DisplayInfo.diagonalInches, 2) + "\"-" + DisplayInfo.screenWidthPx + "x" + DisplayInfo.screenHeightPx +
                ", gc: " + ButtonDrawables.glContextCount +
                (ButtonDrawables.gmMode == -1 ? (", gm: " + (ButtonDrawables.isGmAvailable() ? "e" : "n") + (ButtonDrawables.gmSubMode == -1 ? "" : "(m)") + ", is: " + InstallerChecks.installerSource) : "(m)");
    }

    public static float getCpuMaxFreq() {
        if (cpuInfo == null) {
            try {
                java.lang.Process p = Runtime.getRuntime().exec("cat /sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq");
                InputStream is = p.getInputStream();
                cpuInfo = readStream(is);
                // sysfs reports kHz, so two divisions by 1000 give GHz: 2400000 becomes 2.4.
                cpuMaxFreq = Integer.parseInt(cpuInfo.trim()) / 1000f / 1000f;
            } catch (Exception e) {
                // Any exception from the process, the read or the parse falls back to 1 GHz.
                cpuInfo = "";
                cpuMaxFreq = 1f;
            }
        }
        return cpuMaxFreq;
    }

    /**
     * Score is min(cores, 4) times max(GHz, 1), doubled on a 64-bit primary ABI and rounded to two
     * places: 8 cores at 2.4 GHz on a 64-bit ABI give 4 × 2.4 × 2 = 19.2.
     */
    public static float getPerformanceScore() {
        if (!perfComputed) {
            boolean is64bits = false;
            try {
                String arch = Build.SUPPORTED_ABIS.length > 0 ? Build.SUPPORTED_ABIS[0] : null;
                if (Build.SUPPORTED_64_BIT_ABIS.length > 0) {
                    // True only when the preferred ABI is itself the first 64-bit one, not merely
                    // when a 64-bit ABI is supported.
                    is64bits = Build.SUPPORTED_64_BIT_ABIS[0].equals(arch);
                }
            } catch (Exception ignored) {
            }
            int nProc = Runtime.getRuntime().availableProcessors();
            if (nProc > 4)
                nProc = 4;
            final float freq = getCpuMaxFreq();
            float score = nProc * (freq < 1f ? 1f : freq);
            score = is64bits ? 2f * score : score;
            perfScore = FloatFormat.round(score, 2);
            perfComputed = true;
        }
        return perfScore;
    }

    public static String readStream(InputStream in) {
        BufferedReader reader = null;
        StringBuilder sb = new StringBuilder();
        try {
            reader = new BufferedReader(new InputStreamReader(in));
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line).append("\n");
            }
            // Drops the newline appended after the last line.
            sb.deleteCharAt(sb.length() - 1);
        } catch (IOException ioe) {
            /* ignore */
        } finally {
            try {
                if (reader != null)
                    reader.close();
            } catch (IOException ignored) {
            }
        }
        return sb.toString();
    }

    public String getDescription() {
        return DeviceUtils.getDeviceInfo();
    }

}
