package unnamed;

public interface ParameterSource extends KeyedContext.Element {
    /**
     * Aliases the single instance made in Default's static block.
     */
    static final Default DEFAULT = Default.instance;

    final static class Default implements KeyedContext.Key {
        public static final Default instance;

        static {
            instance = new Default();
        }
    }
}
