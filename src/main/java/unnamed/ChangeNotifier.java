/*
 * Only declares the nested Listener interface; the outer class holds no state.
 */
package unnamed;

/**
 * Holder of the change callback the sample editor hands out; onChanged is called after a change
 * the views must show.
 */
public class ChangeNotifier {
    public interface Listener {
        void onChanged();
    }
}
