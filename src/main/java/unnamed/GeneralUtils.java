package unnamed;

import java.util.Arrays;

public abstract class GeneralUtils {
    /**
     * Trims a stack trace, removing all frames up to and including the last one whose class name
     * equals the given name.
     * @param throwable The Throwable whose stack trace is to be trimmed.
     * @param classNameSnippet Class name of the last stack frame to remove.
     */
    public static Throwable trimStackTrace(Throwable throwable, String classNameSnippet) {
        StackTraceElement[] stackTrace = throwable.getStackTrace();
        final int stackTraceLength = stackTrace.length;
        int lastFrameToExclude = -1;
        for (int i = 0; i < stackTraceLength; i++) {
            if (classNameSnippet.equals(stackTrace[i].getClassName())) {
                lastFrameToExclude = i;
            }
        }
        // With no match, the index becomes 0 and the whole trace is kept. A match at index 3 keeps
        // frames from 4 on. The throwable is changed in place.
        lastFrameToExclude++;
        throwable.setStackTrace(Arrays.copyOfRange(stackTrace, lastFrameToExclude, stackTraceLength));
        return throwable;
    }

    public static boolean equalsNullSafe(Object o1, Object o2) {
        // Two nulls are equal, and a null never equals a non-null.
        return o1 == null ? o2 == null : o1.equals(o2);
    }
}
