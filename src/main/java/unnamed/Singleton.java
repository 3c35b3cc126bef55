/*
 * Creates one shared instance when the class is initialized and exposes it as INSTANCE.
 */
package unnamed;

public final class Singleton {

    public static final Singleton INSTANCE = new Singleton();
}
