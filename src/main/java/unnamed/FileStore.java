/*
 * Loads a file's bytes through ResourceLoader and turns a missing file into a RuntimeException
 * carrying the path.
 */
package unnamed;

import java.io.FileNotFoundException;

/**
 * Reads small app files (autosave names, marker files) whole. Failures are unchecked.
 */
public class FileStore {

    public byte[] readFile(String path) {
        try {
            return ResourceLoader.readStreamBytes(ResourceLoader.openFile(path));
        } catch (FileNotFoundException e) {
            throw new RuntimeException("ERROR: File not found: " + path, e);
        }
    }
}
