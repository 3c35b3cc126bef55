/*
 * Routes the inherited onConfirm to onAccept, so implementers only write onAccept.
 */
package unnamed;

/**
 * A Callback whose implementer overrides onAccept: the user accepted the prompt.
 */
public interface PromptCallback extends Callback {

    void onAccept();

    @Override
    default void onConfirm() { onAccept(); }
}
