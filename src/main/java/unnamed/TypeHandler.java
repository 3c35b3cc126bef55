/*
 * Declares the four hooks a type handler implements; the shared handlers array starts with one
 * DefaultTypeHandler and is public and reassignable.
 */
package unnamed;

public abstract class TypeHandler {
    public static TypeHandler[] handlers = new TypeHandler[] {
            new DefaultTypeHandler()
    };

    public abstract void setTarget(Object target);

    public abstract int process(BlockDecoder decoder, Object value);

    public abstract Object resolve(NodeContext context, Bounds bounds, Object value);

    public abstract Object evaluate(CodebookInfo info, BitReader reader);
}
