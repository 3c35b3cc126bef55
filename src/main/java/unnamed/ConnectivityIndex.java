/*
 * Indexes which right-hand BaseMetadata entries each left-hand entry connects to, as given by
 * matrix[i][j] for left i and right j, grouped by each right entry's encoding tag. leftIndex maps
 * a left entry to the tags it reaches, and rightIndex maps it to per-tag collections of entries.
 * Both lookups find the left key with BaseMetadata.matches instead of by hash.
 */
package unnamed;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class ConnectivityIndex extends FormatResolver {
    public Map leftIndex = new HashMap();
    public Map rightIndex = new HashMap();

    public ConnectivityIndex(List left, List right, boolean[][] matrix) {
        super(left, right);
        for (int i = 0; i < left.size(); i++) {
            BaseMetadata base = (BaseMetadata) left.get(i);
            List set = new ArraySet();
            this.leftIndex.put(base, set);
            HashMap map = new HashMap();
            this.rightIndex.put(base, map);
            for (int i2 = 0; i2 < right.size(); i2++) {
                BaseMetadata base2 = (BaseMetadata) right.get(i2);
                // matrix needs at least left.size() rows of right.size() entries. For example, the
                // row true, false, true over X and Y tagged e1 and Z tagged e2 yields tags e1 and
                // e2, with neighbours e1 to X and e2 to Z.
                if (matrix[i][i2]) {
                    BaseMetadata.NamedTag tag = base2.getEncoding();
                    set.add(tag);
                    Collection collection = (Collection) map.get(tag);
                    if (collection == null) {
                        collection = new ArraySet();
                        map.put(tag, collection);
                    }
                    collection.add(base2);
                }
            }
        }
    }

    @Override // unnamed.FormatResolver
    public BaseMetadata.NamedTag[] getSupportedFormats(BaseMetadata base) {
        // Keys are found with BaseMetadata.matches rather than map lookup, so the first match in
        // HashMap iteration order wins.
        for (Map.Entry entry : (Set<Map.Entry>) this.leftIndex.entrySet()) {
            if (((BaseMetadata) entry.getKey()).matches(base)) {
                return (BaseMetadata.NamedTag[]) ((Collection) entry.getValue()).toArray(EmptyArrays.EMPTY_TAGS);
            }
        }
        return EmptyArrays.EMPTY_TAGS;
    }

    @Override // unnamed.FormatResolver
    public BaseMetadata[] getNeighborsFor(BaseMetadata.NamedTag namedTag, BaseMetadata base) {
        for (Map.Entry entry : (Set<Map.Entry>) this.rightIndex.entrySet()) {
            if (((BaseMetadata) entry.getKey()).matches(base)) {
                // A matching left entry with no neighbours under this tag gives the empty array,
                // the same as no match.
                Collection collection = (Collection) ((Map) entry.getValue()).get(namedTag);
                if (collection != null) {
                    return (BaseMetadata[]) collection.toArray(EmptyArrays.EMPTY_METADATA);
                }
                return EmptyArrays.EMPTY_METADATA;
            }
        }
        return EmptyArrays.EMPTY_METADATA;
    }
}
