package unnamed;

/**
 * Callback receiving a single result.
 */
public interface ResultCallback {

    /**
     * Receives the single result passed to this callback.
     */
    void onResult(UsbDeviceHolder result);
}
