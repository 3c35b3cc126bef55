package unnamed;

/**
 * Callback interface for receiving index values.
 */
public interface IndexCallback {

    /**
     * Called with an index value.
     *
     * @param index the index value.
     */
    void onIndexSelected(int index);
}
