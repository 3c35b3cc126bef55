/*
 * Matcher made by a static factory that adds nothing to BaseMatcher; matches simply delegates to
 * the superclass.
 */
package unnamed;

public final class DefaultMatcher extends BaseMatcher {
    public static DefaultMatcher create() {
        return new DefaultMatcher();
    }

    @Override
    public boolean matches(Object patternElement) {
        return super.matches(patternElement);
    }
}
