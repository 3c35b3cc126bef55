/*
 * Single-method callback that is handed a FlacStreamInfo.
 */
package unnamed;

public interface EventListener3 {
	
	void onEvent(FlacStreamInfo info);
}
