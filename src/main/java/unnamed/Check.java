/*
 * Throws an IllegalArgumentException carrying the given message for failed argument checks.
 */
package unnamed;

public final class Check
{
    public static void fail( String s )
    {
        throw new IllegalArgumentException( s );
    }
}
