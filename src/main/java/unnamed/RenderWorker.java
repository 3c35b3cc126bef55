package unnamed;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/** Background render threads that are still running; the engine waits for them to finish. */
public class RenderWorker {
    public static final Set<Thread> activeThreads = Collections.synchronizedSet(new HashSet<Thread>());
}
