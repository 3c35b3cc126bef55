/*
 * Throws an IndexOutOfBoundsException whose message joins the four arguments with no separators.
 */
package unnamed;

public final class IndexFailure {
    public static void throwOutOfBounds(String desc, int startIndex, Object obj, int endIndex) {
        throw new IndexOutOfBoundsException(
                new StringBuilder(desc).append(startIndex).append(obj).append(endIndex).toString());
    }
}
