package unnamed;

/**
 * 空操作
 *
 */
public abstract class NoOp
{

    /**
     * 无操作
     */
    public static void doNothing()
    {
    }

}
