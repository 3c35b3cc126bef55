/*
 * Fixed-capacity parallel arrays. addItem stores an index and its label at position count and
 * advances count, so at most capacity items fit.
 */
package unnamed;

/**
 * Parameter list of a selection dialog: the parameter indices and their labels, in list order.
 */
public class SelectionModel {
    public int[] indices;
    public String[] labels;
    public int count;

    public SelectionModel(int capacity) {
        this.indices = new int[capacity];
        this.labels = new String[capacity];
    }

    public void addItem(int index, String label) {
        this.indices[this.count] = index;
        this.labels[this.count] = label;
        this.count++;
    }
}
