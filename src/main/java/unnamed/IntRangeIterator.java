/*
 * An int iterator over an arithmetic progression from first to last in fixed steps, either upward
 * or downward. It stops after returning the value that equals last.
 */
package unnamed;

import java.util.NoSuchElementException;
import kotlin.collections.IntIterator;

public final class IntRangeIterator extends IntIterator {
    public final int step;
    public boolean hasNextValue;
    public final int end;
    public int nextValue;

    public IntRangeIterator(int first, int last, int step) {
        this.step = step;
        this.end = last;
        boolean hasElements = true;
        // A range that runs against the step direction is empty, e.g. first 5, last 2, step 1.
        // Then nextValue is parked on last and hasNextValue starts false.
        if (step > 0 ? first > last : first < last) {
            hasElements = false;
        }
        this.hasNextValue = hasElements;
        this.nextValue = !hasElements ? last : first;
    }

    @Override
    public boolean hasNext() {
        return this.hasNextValue;
    }

    @Override
    public int nextInt() {
        int value = this.nextValue;
        // Reaching end returns it once and clears the flag, and a further call throws. E.g. 0 to 4
        // by step 2 yields 0, 2, 4.
        if (value == this.end) {
            if (this.hasNextValue) {
                this.hasNextValue = false;
                return value;
            }
            throw new NoSuchElementException();
        }
        this.nextValue = this.step + value;
        return value;
    }
}
