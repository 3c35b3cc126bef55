/*
 * Wraps a java.lang.Class so it can serve as a ReflectedClass and ClassProvider. equals and
 * hashCode both use the class that ClassMappingKt.javaObjectTypeOf returns for a reference, not
 * jClass directly, so the two stay consistent. A static table, built once when the class loads,
 * assigns int ids to the listed function interface classes.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.*;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class ClassReference implements ReflectedClass, ClassProvider {
    public static final Companion COMPANION = new Companion(null);
    public static final Map classIds;
    public final Class jClass;

    public static final class Companion {
        public Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    static {
        // List order fixes each id: Function0 gets 0 and each FunctionN gets N, up to 22.
        // Reordering the list changes every id.
        Iterable listOf = CollectionUtils.listOf(new Class[]{Function0.class, Function1.class, Function2.class, Function3.class, Function4.class, Function5.class, Function6.class, Function7.class, Function8.class, Function9.class, Function10.class, Function11.class, Function12.class, Function13.class, Function14.class, Function15.class, Function16.class, Function17.class, Function18.class, Function19.class, Function20.class, Function21.class, Function22.class});
        // Maps each listed class to its position in the list.
        Collection arrayList = new ArrayList(CollectionsKt.collectionSizeOrDefault(listOf, 10));
        // i counts positions from 0. The negative check guards against int overflow of the
        // counter, which 23 entries cannot reach.
        int i = 0;
        for (Object next : listOf) {
            int i2 = i + 1;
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
        // Only another ClassReference can be equal, and then only when the javaObjectTypeOf
        // results for both are equal.
        return (obj instanceof ClassReference) && Intrinsics.areEqual(ClassMappingKt.javaObjectTypeOf(this), ClassMappingKt.javaObjectTypeOf((ClassReference) obj));
    }

    @Override 
    public int hashCode() {
        return ClassMappingKt.javaObjectTypeOf(this).hashCode();
    }

    @Override 
    public String toString() {
        return getType() + " (Kotlin reflection is not available)";
    }
}
