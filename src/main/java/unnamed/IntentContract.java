package unnamed;

import android.content.Context;
import android.content.Intent;

public abstract class IntentContract<I, O> {
    public abstract Intent createIntent(Context context, I input);

    public static final class Result<T> {
        public final T value;
        public Result(T value) {
            this.value = value;
        }

        public final T getValue() {
            return value;
        }
    }

    /**
     * Returning null means no result is available without launching the intent; subclasses may
     * override this.
     */
    public Result<O> createResult(Context context, I input) {
        return null;
    }

    public abstract O parseResult(int resultCode, Intent intent);
}
