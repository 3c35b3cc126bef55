/*
 * Keeps a static load figure that each refresh recomputes from the process CPU time used since the
 * previous refresh, divided by wall time and core count.
 */
package unnamed;

import android.os.Process;
import android.os.SystemClock;

/**
 * CPU load of the app in percent of all cores, measured between two refresh calls.
 */
public abstract class CpuMonitor
{
    public static int load = 0;
    /**
     * -1 marks that no sample has been taken yet, so the first refresh only records the start
     * values.
     */
    public static long lastCpuMs = -1;
    public static long lastWallMs;

    public static void refresh() {
        long cpu = Process.getElapsedCpuTime();
        long wall = SystemClock.elapsedRealtime();
        // Requiring a later wall time avoids a division by zero when two calls fall in the same
        // millisecond.
        if (lastCpuMs >= 0 && wall > lastWallMs) {
            int cores = Runtime.getRuntime().availableProcessors();
            // Example: 800 ms of CPU over 1000 ms on 4 cores gives 800 * 100 / 4000 = 20.
            int percent = (int) ((cpu - lastCpuMs) * 100 / ((wall - lastWallMs) * cores));
            load = Math.max(0, Math.min(100, percent));
        }
        lastCpuMs = cpu;
        lastWallMs = wall;
    }
}
