/*
 * Holds a navigation history as one list plus the index of the current entry. The three-list
 * constructor joins back entries, the current item and forward entries, and points the index at
 * the current item. The canonical constructor enforces the state rule, so every instance has a
 * consistent index.
 */
package unnamed;

import java.util.List;
import kotlin.collections.CollectionsKt;

public final class NavigationEventHistory {

    /**
     * Back entries, then the current entry, then forward entries, in that order.
     */
    public final List mergedHistory;

    /**
     * -1 only when mergedHistory is empty; otherwise a valid position in it.
     */
    public final int currentIndex;

    /**
     * The empty history: an empty list with index -1, which passes the state check.
     */
    public NavigationEventHistory() {
        this(CollectionUtils.emptyList2(), -1);
    }

    public NavigationEventHistory(Navigation currentItem, List appBackHistoryEntries, List appForwardHistoryEntries) {
        // The back list's size is exactly the current item's position: back [A, B], current C,
        // forward [D] gives [A, B, C, D] with index 2.
        this(ListUtils.unwrap(mergeHistory(currentItem, appBackHistoryEntries, appForwardHistoryEntries)), appBackHistoryEntries.size());
    }

    private static List mergeHistory(Navigation currentItem, List appBackHistoryEntries, List appForwardHistoryEntries) {
        // Calling getClass on each argument makes a null argument throw NullPointerException
        // before anything is merged.
        currentItem.getClass();
        appBackHistoryEntries.getClass();
        appForwardHistoryEntries.getClass();
        List arrayList = ListUtils.emptyList();
        CollectionsKt.addAll(arrayList, appBackHistoryEntries);
        arrayList.add(currentItem);
        CollectionsKt.addAll(arrayList, appForwardHistoryEntries);
        return arrayList;
    }

    public NavigationEventHistory(List mergedHistory, int currentIndex) {
        this.mergedHistory = mergedHistory;
        this.currentIndex = currentIndex;
        // Only two states are accepted. An empty list with index -1, or a non-empty list with 0 ≤
        // index < size. An empty list with any other index, or a non-empty list with index -1,
        // throws IllegalArgumentException.
        if (!mergedHistory.isEmpty() || currentIndex != -1) {
            boolean lawful;
            if (!mergedHistory.isEmpty()) {
                boolean sizeCheck;
                int bounds = mergedHistory.size();
                sizeCheck = currentIndex >= 0 && currentIndex < bounds;
                lawful = sizeCheck;
            } else {
                lawful = false;
            }
            if (!lawful) {
                throw new IllegalArgumentException(("Invalid 'NavigationEventHistory' state:  'currentIndex' must be within the bounds of 'mergedHistory' (or -1 if empty). Received: currentIndex = '" + currentIndex + "', bounds = '" + CollectionUtils.indicesOf(mergedHistory) + "'.").toString());
            }
        }
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (object != null) {
            Class otherClass = object.getClass();
            // Only an object of exactly this class can be equal. It then needs the same index and
            // an equal history list.
            if (NavigationEventHistory.class == otherClass) {
                NavigationEventHistory other = (NavigationEventHistory) object;
                if (this.currentIndex != other.currentIndex) {
                    return false;
                } else if (!GeneralUtils.equalsNullSafe(this.mergedHistory, other.mergedHistory)) {
                    return false;
                } else {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Combines the same two values equals compares, so equal histories hash alike.
        return this.currentIndex * 31 + this.mergedHistory.hashCode();
    }

    @Override
    public String toString() {
        return "NavigationEventHistory(currentIndex=" + this.currentIndex + ", mergedHistory=" + this.mergedHistory + ')';
    }
}
