/*
 * On compute, supplies the OrderedEntryMap that androidx.lifecycle.k.e gives for the owner;
 * SavedStateHandleHolder passes it to FactoryKt.create.
 */
package unnamed;

public final class HandlesProviderFactory extends BaseIntValue implements Computation {
    public final ProfileProvider owner;

    public HandlesProviderFactory(ProfileProvider owner) {
        super(0);
        this.owner = owner;
    }

    @Override
    public final OrderedEntryMap compute() {
        return androidx.lifecycle.k.e(this.owner);
    }
}
