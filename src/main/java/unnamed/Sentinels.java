/*
 * Three distinct shared Tag objects, created once when the class loads.
 */
package unnamed;

public abstract class Sentinels {

    public static final Tag NULL = new Tag("NULL");

    public static final Tag UNINITIALIZED = new Tag("UNINITIALIZED");

    public static final Tag DONE = new Tag("DONE");
}
