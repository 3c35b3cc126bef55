/*
 * Tracks a set of sample id strings plus a separate set of ids queued for removal, which
 * commitRemovals applies in one batch. The open flag starts true and only close clears it.
 */
package unnamed;

import java.util.HashSet;

public class SampleIdHolder {
    public final HashSet sampleIds = new HashSet<>();
    public final HashSet pendingRemovals = new HashSet<>();
    public boolean open = true;

    /**
     * Set semantics apply: adding an existing id returns false and changes nothing.
     */
    public boolean addSampleId(String str) {
        return this.sampleIds.add(str);
    }

    public boolean hasSampleId(String str) {
        return this.sampleIds.contains(str);
    }

    public boolean markForRemoval(String str) {
        return this.pendingRemovals.add(str);
    }

    public boolean isOpen() {
        return this.open;
    }

    public int getSampleIdCount() {
        return this.sampleIds.size();
    }

    /**
     * Removes each queued id, ignoring ones not present, then empties the queue and reports
     * whether more than one id remains. With ids a, b, c and b queued, two remain and it returns
     * true.
     */
    public boolean commitRemovals() {
        if (this.pendingRemovals.size() > 0) {
            for (String id : (HashSet<String>) this.pendingRemovals) {
                this.sampleIds.remove(id);
            }
            this.pendingRemovals.clear();
        }
        return getSampleIdCount() > 1;
    }

    public boolean removeSampleId(String str) {
        return this.sampleIds.remove(str);
    }

    public void close() {
        this.open = false;
    }

    @Override
    public String toString() {
        // Lists ids in hash-set order between separator lines, skipping the list and its closing
        // separator when there are none, then appends the count.
        StringBuffer stringBuffer = new StringBuffer("---------------------------------\nSampleIdHolder\n---------------------------------\n");
        if (getSampleIdCount() > 0) {
            for (String id : (HashSet<String>) this.sampleIds) {
                stringBuffer.append(id);
                stringBuffer.append('\n');
            }
            stringBuffer.append("---------------------------------\n");
        }
        return stringBuffer.append("numSampleIds = ").append(getSampleIdCount()).append("\n---------------------------------\n").toString();
    }
}
