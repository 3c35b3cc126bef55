/*
 * Three callbacks with no default bodies, so an implementer has to define all of them.
 */
package unnamed;

/**
 * Hooks run around the activity's start and stop (ServiceHolder.lifecycle). The activity calls
 * them inside try/catch, so no hooks need be set.
 */
public interface StartHooks {

    void beforeStart();

    void afterStart();

    void stop();
}
