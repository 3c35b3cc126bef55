package unnamed;

/**
 * Effect type counts per effect slot type, as registered by the effect providers.
 */
public final class FxCatalog {

    private FxCatalog() {
    }

    /**
     * Number of effects a slot of this type offers (0: with the vocoders, 1 and 2: without); -1
     * until a provider of that type has been initialised.
     */
    public static int getTypeCount(int slotType) {
        return EfxProvider.getSlotIndex(slotType);
    }
}
