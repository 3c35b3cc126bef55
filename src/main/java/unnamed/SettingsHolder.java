/*
 * A builder-shaped holder with no state: neither constructor reads its Options argument, and
 * builder() and build() both pass null.
 */
package unnamed;

public class SettingsHolder {
    public SettingsHolder(Options options) {
    }

    public static SettingsHolder.Builder builder() {
        return new SettingsHolder.Builder(null);
    }

    public static class Builder {
        public Builder(Options options) {
        }

        public SettingsHolder build() {
            return new SettingsHolder(null);
        }
    }
}
