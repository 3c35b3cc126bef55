/*
 * Returns the value in {1, 2, 3} that is one more than targetOrdinal, so 0 gives 1 and 2 gives 3;
 * any other input gives 1.
 */
package unnamed;

public abstract class ValueLookup {

    public static int findValue(int targetOrdinal) {
        int[] values = new int[]{1, 2, 3};
        for (int i = 0; i < 3; i++) {
            int candidateOrdinal = values[i];
            if (candidateOrdinal == 0) {
                throw null;
            }
            if (candidateOrdinal - 1 == targetOrdinal) {
                return candidateOrdinal;
            }
        }
        return 1;
    }
}
