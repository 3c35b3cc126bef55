package unnamed;

import java.io.DataInputStream;

/**
 * Supplies a DataInputStream on demand through its single openStream method.
 */
public interface InputStreamProvider {
    DataInputStream openStream();
}
