/*
 * When a flag is set and its array is non-null, reads the element at the given index and then
 * throws; otherwise returns without effect.
 */
package unnamed;

public abstract class ArrayChecks {
    public static void checkArrays(VoiceParams[] params, boolean checkFirst, int firstIndex, VoiceParams[] params2, boolean checkSecond, int secondIndex) {
        if (checkFirst && params != null) {
            VoiceParams param = params[firstIndex];
            throw null;
        }
        if (checkSecond && params2 != null) {
            VoiceParams param = params2[secondIndex];
            throw null;
        }
    }
}
