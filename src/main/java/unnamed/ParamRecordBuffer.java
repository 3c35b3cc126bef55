package unnamed;

/**
 * Parameter values recorded live around a step boundary, one slot per parameter: ahead holds a
 * value for the step that is about to start, current one already written into the playing step,
 * next one taken from the following step. -128 marks an empty slot.
 */
public class ParamRecordBuffer {
    public final byte[] ahead;
    public final byte[] current;
    public final byte[] next;

    public ParamRecordBuffer(int paramCount) {
        ahead = new byte[paramCount];
        current = new byte[paramCount];
        next = new byte[paramCount];
        clear();
    }

    public void clear() {
        java.util.Arrays.fill(ahead, (byte) -128);
        java.util.Arrays.fill(current, (byte) -128);
        java.util.Arrays.fill(next, (byte) -128);
    }
}
