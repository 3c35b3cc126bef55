/*
 * Picks the reflection factory once, at class load: an instance of Kotlin's ReflectionFactoryImpl
 * when that class can be loaded, else a DefaultReflectionFactory. KClass lookup and type rendering
 * both go through that choice.
 */
package unnamed;

public abstract class ReflectionHelper {
    public static final DefaultReflectionFactory reflectionFactory;
    public static final LifecycleOwner[] emptyKClassArray = new LifecycleOwner[0];

    static {
        DefaultReflectionFactory loaded;
        DefaultReflectionFactory factory;
        try {
            loaded = (DefaultReflectionFactory) Class.forName("kotlin.reflect.jvm.internal.ReflectionFactoryImpl").newInstance();
        } catch (ClassCastException | ClassNotFoundException | InstantiationException | IllegalAccessException ignored) {
            loaded = null;
        }
        if (loaded != null) {
            factory = loaded;
        } else {
            factory = new DefaultReflectionFactory();
        }
        reflectionFactory = factory;
    }

    public static LifecycleOwner kClassOf(Class cls) {
        return reflectionFactory.toKClass(cls);
    }

    public static String typeToString(BaseIntValue baseIntValue) {
        return reflectionFactory.renderToString(baseIntValue);
    }
}
