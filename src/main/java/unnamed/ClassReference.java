package unnamed;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

/**
 * Wraps a Class. Two references are equal when javaObjectTypeOf gives equal classes, and hashCode
 * uses the same value to keep equals and hashCode consistent.
 */
public final class ClassReference implements ReflectedClass, ClassProvider {
    public static final Companion COMPANION = new Companion(null);
    public static final Map classIds;
    public final Class jClass;

    public static final class Companion {
        public Companion() {
        }

        public Companion(ConstructorMarker marker) {
            this();
        }
    }

    static {
        // List order fixes each id: Computation gets 0 and each FunctionArityN gets N, up to 22.
        // Reordering the list changes every id.
        Iterable listOf = CollectionUtils.listOf(new Class[]{Computation.class, FunctionArity1.class, FunctionArity2.class, FunctionArity3.class, FunctionArity4.class, FunctionArity5.class, FunctionArity6.class, FunctionArity7.class, FunctionArity8.class, FunctionArity9.class, FunctionArity10.class, FunctionArity11.class, FunctionArity12.class, FunctionArity13.class, FunctionArity14.class, FunctionArity15.class, FunctionArity16.class, FunctionArity17.class, FunctionArity18.class, FunctionArity19.class, FunctionArity20.class, FunctionArity21.class, FunctionArity22.class});
        // Maps each listed class to its position in the list.
        Collection arrayList = new ArrayList(CollectionSizes.sizeOrDefault(listOf, 10));
        int i = 0;
        for (Object next : listOf) {
            int i2 = i + 1;
            // i goes negative only after int overflow, which is reported instead of storing a
            // wrong index.
            if (i < 0) {
                CollectionUtils.throwIndexOverflow();
            }
            arrayList.add(PairFactory.of((Class) next, i));
            i = i2;
        }
        classIds = MapFactory.fromPairs(arrayList);
    }

    public ClassReference(Class cls) {
        this.jClass = cls;
    }

    @Override 
    public Class getType() {
        return this.jClass;
    }

    @Override 
    public boolean equals(Object obj) {
        return (obj instanceof ClassReference) && EqualityChecks.areEqual(ClassMappingKt.javaObjectTypeOf(this), ClassMappingKt.javaObjectTypeOf((ReflectedClass) obj));
    }

    @Override 
    public int hashCode() {
        return ClassMappingKt.javaObjectTypeOf(this).hashCode();
    }

    @Override 
    public String toString() {
        // The text marks that only the Java class is known, with no further reflection data.
        return getType() + " (Kotlin reflection is not available)";
    }
}
