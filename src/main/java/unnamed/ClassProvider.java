/*
 * Declares a single method, getType, that returns a Class.
 */
package unnamed;

public interface ClassProvider
{
    Class getType();
}
