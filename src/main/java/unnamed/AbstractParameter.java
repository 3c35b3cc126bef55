/*
 * Common base for parameters that hold an id, weight, depth, order and timestamp, plus a raw
 * HashMap of extras that the constructor always creates empty.
 */
package unnamed;

import java.util.HashMap;

public abstract class AbstractParameter {
    public int id;
    public int depth;
    public HashMap extras;
    public int order;
    public long timestamp;
    public float weight;

    public AbstractParameter(int id, float weight, int depth, int order, long timestamp) {
        this.id = id;
        this.weight = weight;
        this.depth = depth;
        this.order = order;
        this.timestamp = timestamp;
        this.extras = new HashMap();
    }

    public float getWeight() {
        return this.weight;
    }

    public int getDepth() {
        return this.depth;
    }
}
