/*
 * Exposes one constant locale, Locale.ENGLISH, for callers to share.
 */
package unnamed;

import java.util.Locale;

/**
 * Shared locale constant.
 */
public abstract class LocaleConstants {

    public static final Locale defaultLocale = Locale.ENGLISH;
}
