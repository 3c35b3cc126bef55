/*
 * EventHandler built from two strings; getFirstString casts the result of b() to String.
 */
package unnamed;

/**
 * Pair of strings.
 */
public class StringPair extends EventHandler {

    public StringPair(String first, String second) {
        super(first, second);
    }

    public String getFirstString() {
        return (String) this.b();
    }
}
