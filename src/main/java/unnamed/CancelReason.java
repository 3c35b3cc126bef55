package unnamed;

/**
 * Why a value was cancelled; ForwardingValue accepts and ignores it.
 */
public class CancelReason {
}
