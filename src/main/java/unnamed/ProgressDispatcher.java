/*
 * Process-wide fan-out of progress values and status codes to registered listeners. getInstance
 * lazily creates one shared dispatcher with double-checked locking on a volatile field. The
 * listener list is created on the first add, so remove and both dispatch methods do nothing before
 * then. Listeners are called in registration order, and one added twice is called twice.
 */
package unnamed;

import java.util.LinkedList;

public class ProgressDispatcher {
    private static volatile ProgressDispatcher instance;

    private LinkedList<ProgressListener> listeners;

    public interface ProgressListener {
        void onProgress(int progress);

        void onStatus(int status, String desc);
    }

    public static ProgressDispatcher getInstance() {
        if (instance == null) {
            synchronized (ProgressDispatcher.class) {
                if (instance == null) {
                    instance = new ProgressDispatcher();
                }
            }
        }
        return instance;
    }

    public void addListener(ProgressListener listener) {
        if (listeners == null) {
            listeners = new LinkedList<ProgressListener>();
        }
        listeners.add(listener);
    }

    public void removeListener(ProgressListener listener) {
        if (listeners != null) {
            // Removes only the first occurrence of a listener that was added more than once.
            listeners.remove(listener);
        }
    }

    public void dispatchProgress(int progress) {
        if (listeners != null) {
            for (ProgressListener listener : listeners) {
                listener.onProgress(progress);
            }
        }
    }

    public void dispatchStatus(int status, String desc) {
        if (listeners != null) {
            for (ProgressListener listener : listeners) {
                listener.onStatus(status, desc);
            }
        }
    }
}
