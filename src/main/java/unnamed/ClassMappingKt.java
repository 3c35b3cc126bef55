/*
 * Converts a ClassReference into a java.lang.Class, either as stored or with primitive types
 * swapped for their wrapper classes. Both methods cast the reference to ClassProvider and read
 * getType(), so a reference of any other kind fails with ClassCastException.
 */
package unnamed;

public abstract class ClassMappingKt {
    public static final Class javaClassOf(ClassReference type) {
        Class javaClass = ((ClassProvider) type).getType();
        return javaClass;
    }

    /**
     * Only primitive classes are remapped, matched by their names: int.class gives Integer.class
     * and void.class gives Void.class, while String.class or int[].class come back unchanged.
     */
    public static final Class javaObjectTypeOf(ClassReference type) {
        Class javaClass = ((ClassProvider) type).getType();
        Class boxed;
        if (javaClass.isPrimitive()) {
            String name = javaClass.getName();
            switch (name) {
                case "double":
                    boxed = Double.class;
                    break;
                case "int":
                    boxed = Integer.class;
                    break;
                case "byte":
                    boxed = Byte.class;
                    break;
                case "char":
                    boxed = Character.class;
                    break;
                case "long":
                    boxed = Long.class;
                    break;
                case "void":
                    boxed = Void.class;
                    break;
                case "boolean":
                    boxed = Boolean.class;
                    break;
                case "float":
                    boxed = Float.class;
                    break;
                case "short":
                    boxed = Short.class;
                    break;
                default:
                    boxed = javaClass;
                    break;
            }

            return boxed;
        } else {
            return javaClass;
        }
    }
}
