/*
 * A call enters the ring and passes each name in order until it reaches an overridden one.
 * Example: with onDone overridden, run() goes through call and invoke to onDone. With none
 * overridden the calls never stop.
 */
package unnamed;

/**
 * A no-argument callback. Its users call and override it under several names (run, call, invoke,
 * onDone, ...): each name's default passes on to the next, round the ring, until it reaches the
 * one the implementer overrides. An implementer must override exactly one of them.
 */
public interface Callback {

    default void run() { call(); }

    default void call() { invoke(); }

    default void invoke() { onDone(); }

    default void onDone() { onItemDone(); }

    default void onItemDone() { onConfirm(); }

    default void onConfirm() { onComplete(); }

    default void onComplete() { onCallback(); }

    default void onCallback() { run(); }
}
