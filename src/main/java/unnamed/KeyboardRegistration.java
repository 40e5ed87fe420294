/*
 * Handle returned by KeyboardWatcher.register; unregister stops further visibility callbacks.
 */
package unnamed;

public interface KeyboardRegistration {
    void unregister();
}
