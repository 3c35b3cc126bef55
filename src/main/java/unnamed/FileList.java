/*
 * Parallel arrays, one slot per row, filled in order by add or addEntry and read by index up to
 * count.
 */
package unnamed;

/**
 * The rows of a file browser listing, in list order: shown name, full path, whether the row is a
 * folder, and for files whether they are packed (embedded) and already loaded. count is the
 * number of rows added so far; the arrays are sized up front.
 */
public class FileList {
    public final String[] names;
    public final String[] paths;
    public final boolean[] folders;
    public final boolean[] packed;
    public final boolean[] loaded;
    public int count;

    /**
     * Capacity is fixed here and the arrays never grow, so size must cover every row that will be
     * added.
     */
    public FileList(int size) {
        names = new String[size];
        paths = new String[size];
        folders = new boolean[size];
        packed = new boolean[size];
        loaded = new boolean[size];
    }

    public void add(String name, String path, boolean folder) {
        addEntry(name, path, folder, false, false);
    }

    /**
     * Each call fills the slot at count and then advances it. Once count equals the capacity, the
     * first store throws ArrayIndexOutOfBoundsException before count changes.
     */
    public void addEntry(String name, String path, boolean folder, boolean isPacked, boolean isLoaded) {
        names[count] = name;
        paths[count] = path;
        folders[count] = folder;
        packed[count] = isPacked;
        loaded[count] = isLoaded;
        count++;
    }
}
