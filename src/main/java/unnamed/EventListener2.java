package unnamed;

/**
 * Callback that receives a UsbDeviceHolder each time an event occurs.
 */
public interface EventListener2
{
	/**
	 * Called when an event occurs.
	 * @param event event that occurred
	 */
	void onEvent(UsbDeviceHolder event);
}
