/*
 * Builds an insertion-ordered map from a collection of Pair objects.
 */
package unnamed;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

public final class MapFactory {

    /** A map from the pairs' firsts to their seconds, in order; a later key replaces an earlier. */
    public static Map fromPairs(Collection pairs) {
        // Example: 30 pairs give capacity 41, enough for all of them under the default 0.75 load
        // factor; small inputs still get at least 16.
        Map map = new LinkedHashMap(Math.max(16, pairs.size() * 4 / 3 + 1));
        for (Object o : pairs) {
            Pair pair = (Pair) o;
            map.put(pair.first, pair.second);
        }
        return map;
    }
}
