package unnamed;

/** Receives a start notification and int values. */
public interface Listener {
    /**
     * Delivers one int value. onStart signals the start notification.
     */
    void onValue(int value);
    void onStart();
}
