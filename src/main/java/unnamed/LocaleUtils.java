/*
 * The default locale is read once when the class loads, so later changes to it are not seen here.
 */
package unnamed;

import java.util.Locale;

/**
 * The locale used for upper-casing labels.
 */
public final class LocaleUtils {
    public static final Locale defaultLocale = Locale.getDefault();
}
