/*
 * Joins five message parts with no separators into one unchecked exception.
 */
package unnamed;

import java.io.IOException;

public final class CauseErrorThrower {

    /** Always throws an unchecked exception with the joined message and the I/O error as cause. */
    public static void fail(String a, String b, String c, String d, String e, IOException cause) {
        throw new RuntimeException(a + b + c + d + e, cause);
    }
}
