/*
 * Supplies an AudioInputStream source and opens a DataInputStream over a given AudioInputStream.
 */
package unnamed;

import java.io.DataInputStream;

public interface StreamProvider extends InputStreamProvider {
   DataInputStream openStream(AudioInputStream input);

   AudioInputStream getSource();
}
