/*
 * Final flag plus a Configuration. The one-argument constructor leaves the Configuration null; the
 * two-argument one requires it to be non-null.
 */
package unnamed;

import android.content.res.Configuration;

import java.util.Objects;

/**
 * Pairs a boolean state with an optional Android {@link Configuration}.
 */
public final class FlagConfig {

    public final boolean enabled;
    public Configuration configuration;

    public FlagConfig(boolean enabled) {
        this.enabled = enabled;
    }

    public FlagConfig(boolean enabled, Configuration configuration) {
        this(enabled);
        this.configuration = Objects.requireNonNull(configuration);
    }

    public final boolean isEnabled() {
        return enabled;
    }
}
