/*
 * A single-method interface, so a lambda or method reference fits it.
 */
package unnamed;

/**
 * Work a DelayedTask runs once when its delay is over.
 */
public interface TimerCallback {

    void onTimer();
}
