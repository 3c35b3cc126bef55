/*
 * Abstract lookup by Request, with an insertion-ordered entry map; EmptyRegistry is a shared
 * instance whose resolve returns null.
 */
package unnamed;

import java.util.LinkedHashMap;
import java.util.Map;

public abstract class Registry {
  public final Map entries = new LinkedHashMap();

  public abstract Object resolve(Request request);

  public final Map getEntries() {
    return this.entries;
  }

  public static final class EmptyRegistry extends Registry {
    public static final EmptyRegistry INSTANCE = new EmptyRegistry();

    @Override // unnamed.Registry
    public Object resolve(Request request) {
      // getClass() on a null request throws NullPointerException, so this line serves as a null
      // check.
      request.getClass();
      return null;
    }
  }

  public interface Request {
  }
}
