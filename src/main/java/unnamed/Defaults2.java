/*
 * Singleton instance, plus a static enabled flag that starts true.
 */
package unnamed;

public final class Defaults2 {
	public final static Defaults2 INSTANCE = new Defaults2();
	public static boolean enabled = true;
}
