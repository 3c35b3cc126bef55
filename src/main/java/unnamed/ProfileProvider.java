/*
 * Supplies a ServiceRegistry through a single getter.
 */
package unnamed;

public interface ProfileProvider {
   ServiceRegistry getProfile();
}
