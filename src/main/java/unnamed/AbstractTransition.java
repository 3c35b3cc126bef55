/*
 * Abstract base for transition handlers owned by a Navigation and optionally attached to a Group.
 * Each public final action first sets the shared state field and then calls an overridable hook,
 * so the hook sees the new state. Forward calls store an InProgress record with direction 1 and
 * reverse calls one with direction -1, while stop, halt, reset and finish return to Idle. The
 * group gates visibility and looping, and its refresher is told about visibility changes.
 */
package unnamed;

import java.util.List;

public abstract class AbstractTransition {
    public Navigation owner;
    public List queue;
    public Group group;
    public List history;
    /**
     * Idle after construction and after stop, halt, reset or finish; while moving, an InProgress
     * record holding the triggering event and a direction of 1 or -1.
     */
    public TransferState state;
    public boolean visible;
    public boolean looping;

    public AbstractTransition(Navigation owner, boolean visible) {
        this(owner, visible, false);
    }

    public AbstractTransition(Navigation owner, boolean visible, boolean looping) {
        this.queue = CollectionUtils.emptyList2();
        this.history = CollectionUtils.emptyList2();
        this.state = TransferState.Idle.INSTANCE;
        this.owner = owner;
        this.visible = visible;
        this.looping = looping;
    }

    public final void stop() {
        this.state = TransferState.Idle.INSTANCE;
        onStop();
    }

    public final void halt() {
        this.state = TransferState.Idle.INSTANCE;
        onHalt();
    }

    public void onReset() {
    }

    /**
     * Reached through finish(); this default throws UnsupportedOperationException, so a subclass
     * on which finish() is called has to override it.
     */
    public void onFinish() {
        throw new UnsupportedOperationException("A handler that receives a 'forwardCompleted' event must override 'onForwardCompleted()' to handle the callback.");
    }

    public final void forward(Event event) {
        this.state = new TransferState.InProgress(event, 1);
        onForward(event);
    }

    public final void forwardBack(Event event) {
        this.state = new TransferState.InProgress(event, 1);
        onForwardBack(event);
    }

    public final void reverse(Event event) {
        this.state = new TransferState.InProgress(event, -1);
        onReverse(event);
    }

    public final void reverseBack(Event event) {
        this.state = new TransferState.InProgress(event, -1);
        onReverseBack(event);
    }

    public final void reset() {
        this.state = TransferState.Idle.INSTANCE;
        onReset();
    }

    public final void finish() {
        this.state = TransferState.Idle.INSTANCE;
        onFinish();
    }

    public final List getQueue() {
        return this.queue;
    }

    public final Navigation getOwner() {
        return this.owner;
    }

    public final Group getGroup() {
        return this.group;
    }

    public final List getHistory() {
        return this.history;
    }

    public final boolean isVisible() {
        Group group = this.group;
        // A disabled group hides the handler whatever its own flag says; with no group, the flag
        // alone decides.
        if (group != null && !group.isEnabled()) {
            return false;
        }
        return this.visible;
    }

    public abstract void onStop();

    public void onForward(Event event) {
    }

    public void onForwardBack(Event event) {
    }

    public abstract void onHalt();

    public abstract void onReverse(Event event);

    public abstract void onReverseBack(Event event);

    public final boolean isLooping() {
        Group group = this.group;
        if (group != null && !group.isEnabled()) {
            return false;
        }
        return this.looping;
    }

    public final void notifyGroup() {
        Group group = this.group;
        if (group != null) {
            // Detaches this handler from its group but leaves the group field set.
            group.removeHandler(this);
        }
    }

    public final void setVisible(boolean value) {
        // Only a real change triggers the group's refresher, so setting the same value twice does
        // no refresh work.
        if (this.visible != value) {
            this.visible = value;
            Group group = this.group;
            if (group != null) {
                Refresher refresher = group.getRefresher();
                if (refresher != null) {
                    refresher.refresh();
                }
            }
        }
    }

    public final void setGroup(Group group) {
        this.group = group;
    }
}
