/*
 * Exposes one Setting; implementers decide where it comes from.
 */
package unnamed;

public interface SettingProvider {
    public Setting getSetting();
}
