/*
 * Lets code written as compute() be passed wherever a Kotlin Function0 is expected.
 */
package unnamed;

import kotlin.jvm.functions.Function0;

/**
 * A kotlin Function0 whose work is written as compute(); invoke() runs it.
 */
public interface Computation extends Function0 {

    Object compute();

    @Override
    default Object invoke() {
        return compute();
    }
}
