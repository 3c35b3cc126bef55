/*
 * constrainOnce wraps a collection in OnceSequence unless it already is one, so wrappers are never
 * nested. fromComputation wraps a ComputationTask whose step function ignores the receiver and
 * calls execution.invoke() again on every step.
 */
package unnamed;

public abstract class ConverterBridge extends Adapter
{
  public static final ItemCollection constrainOnce(ItemCollection sequence)
  {
    if (sequence instanceof OnceSequence)
    {
      return sequence;
    }

    return new OnceSequence(sequence);
  }

  public static final Object computeNext(Computation execution, Object receiver)
  {
    return execution.invoke();
  }

  public static ItemCollection fromComputation(Computation execution)
  {
    return constrainOnce(new ComputationTask(execution, receiver -> computeNext(execution, receiver)));
  }
}
