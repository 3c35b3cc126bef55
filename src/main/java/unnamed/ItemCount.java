/*
 * Abstract holder that pairs an Element with an int count, readable through getCount.
 */
package unnamed;

public abstract class ItemCount {
    public ItemCount (Element type, int count) {
        this.type = type;
        this.count = count;
    }

    public int getCount () {
        int ans;
        ans = this.count;
        return ans;
    }

    public Element type;
    public int count;
}
