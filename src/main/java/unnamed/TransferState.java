/*
 * Models a transfer as either the shared Idle instance or an InProgress value holding a direction
 * and the latest event. The constructors taking DefaultConstructorMarker only delegate to the
 * no-argument ones.
 */
package unnamed;

import kotlin.jvm.internal.DefaultConstructorMarker;

public abstract class TransferState {

    public TransferState() {}

    public TransferState(DefaultConstructorMarker marker) {
        this();
    }

    public static final class Idle extends TransferState {
        public static final Idle INSTANCE = new Idle();
        public Idle() {
			super();
		}
        @Override
        public String toString() {
            return "Idle()";
        }
    }

    /**
     * Compared by value, so two states with the same direction and an equal latest event are
     * equal.
     */
    public static final class InProgress extends TransferState {
        public final int direction;
        public final Event latestEvent;
        public InProgress(Event latestEvent, int direction) {
			super();
			this.latestEvent = latestEvent;
            this.direction = direction;
        }
        @Override
        public boolean equals(Object other) {
            if (this == other) return true;
            // An exact class match is required, so subclasses never compare equal.
            if (other == null || InProgress.class != other.getClass())
				return false;
            InProgress that = (InProgress) other;
            if (direction != that.direction) return false;
            // ObjectUtils.equal handles the event comparison, including when either side is null.
            if (!ObjectUtils.equal(latestEvent, that.latestEvent)) return false;
            return true;
        }
        @Override
        public int hashCode() {
            int result = direction;
            // For example, direction 2 and an event hash of h give 31 * 2 + h = 62 + h.
            result = 31 * result + latestEvent.hashCode();
            return result;
        }
        @Override
        public String toString() {
            return "InProgress(latestEvent=" + latestEvent + ", direction=" + direction + ")";
        }
    }

    /**
     * Holds no members; the DefaultConstructorMarker constructor only delegates.
     */
    public static final Companion Companion = new Companion(null);

    public static final class Companion {

        public Companion() {}

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
