/*
 * Declares one no-argument method that returns an untyped Object value.
 */
package unnamed;

public interface ValueProvider2
{
  public abstract Object getValue();
}
