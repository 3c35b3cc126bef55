/*
 * Provides one static method, and its only action is to throw a ClassCastException with no
 * message.
 */
package unnamed;

public final class ClassCastHelper {

    public static void throwClassCast() {
        throw new ClassCastException();
    }

}
