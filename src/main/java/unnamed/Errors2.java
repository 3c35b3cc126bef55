/*
 * Always throws an IllegalArgumentException whose message is msg with errorCode appended directly.
 */
package unnamed;

public final class Errors2 {
    public static void failWithCode(String msg, int errorCode) {
        StringBuilder buffer = new StringBuilder(msg);
        buffer.append(errorCode);
        String s = buffer.toString();
        throw new IllegalArgumentException(s);
    }
}
