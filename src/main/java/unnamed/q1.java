package unnamed;

import android.content.Context;
import android.content.Intent;

import androidx.activity.result.contract.ActivityResultContract;

/**
 * The copied contracts under their short names: a = createIntent, b = getSynchronousResult,
 * c = parseResult, q1.a = SynchronousResult. Registered through the real ActivityResultContract.
 */
public abstract class q1 extends ActivityResultContract<Object, Object> {

    public abstract Intent a(Context context, Object input);

    public q1.a b(Context context, Object input) {
        return null;
    }

    public abstract Object c(int resultCode, Intent intent);

    @Override
    public Intent createIntent(Context context, Object input) {
        return a(context, input);
    }

    @Override
    public SynchronousResult<Object> getSynchronousResult(Context context, Object input) {
        q1.a result = b(context, input);
        return result != null ? new SynchronousResult<>(result.value) : null;
    }

    @Override
    public Object parseResult(int resultCode, Intent intent) {
        return c(resultCode, intent);
    }

    /** A result known without starting the activity. */
    public static final class a {
        public final Object value;

        public a(Object value) {
            this.value = value;
        }
    }
}
