/*
 * Both lists are guarded by the log's own monitor. add appends to pending, and commit moves every
 * pending take into takes and empties pending in one locked step.
 */
package unnamed;

import java.util.ArrayList;

/**
 * The takes recorded in a session. New takes collect in pending until commit publishes them, so
 * a reader never sees a half-recorded list.
 */
public class TakeLog {
    public final ArrayList<TakeMarker.Span> takes = new ArrayList<>();
    public final ArrayList<TakeMarker.Span> pending = new ArrayList<>();

    public static class Editor {
        public static void add(TakeLog log, TakeMarker.Span take) {
            synchronized (log) {
                log.pending.add(take);
            }
        }

        public static void commit(TakeLog log) {
            // Readers must also lock the log, as takeAt and isBusyAt do, or they may see the list
            // while it changes.
            synchronized (log) {
                log.takes.addAll(log.pending);
                log.pending.clear();
            }
        }
    }
}
