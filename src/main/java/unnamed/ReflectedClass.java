package unnamed;

/**
 * A class as a reflected type (kotlin's KClass role); ClassReference is the one implementation.
 */
public interface ReflectedClass {
}
