package unnamed;

/**
 * The notes of one step: the first noteCount entries of each array belong together (note,
 * velocity, length, parameter and flag of one note).
 */
public class StepData {

    public int noteCount;
    public byte[] notes;
    public byte[] velocities;
    public short[] lengths;
    public byte[] params;
    public boolean[] flags;

    public StepData(int capacity) {
        notes = new byte[capacity];
        velocities = new byte[capacity];
        lengths = new short[capacity];
        params = new byte[capacity];
        flags = new boolean[capacity];
    }
}
