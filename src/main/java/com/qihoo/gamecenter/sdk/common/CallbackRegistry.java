/*
 * A process-wide singleton of listeners for a one-shot notification. register adds each distinct
 * non-null listener once, and notifyListeners calls them all and empties the list.
 */
package com.qihoo.gamecenter.sdk.common;

import java.util.ArrayList;
import java.util.List;

/**
 * Listeners told when the SDK is destroyed.
 */
public class CallbackRegistry {
    private static final CallbackRegistry INSTANCE = new CallbackRegistry();
    private final List<RegistryListener> listeners = new ArrayList<>();

    public interface RegistryListener {
        void onNotify();
    }

    public static CallbackRegistry getInstance() {
        return INSTANCE;
    }

    public synchronized void register(RegistryListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /** Tells each listener once, then forgets them all. */
    public void notifyListeners() {
        List<RegistryListener> copy;
        // The list is copied and cleared under the lock, then the listeners are called outside it.
        // A listener may register again; it is then kept for the next notification.
        synchronized (this) {
            copy = new ArrayList<>(listeners);
            listeners.clear();
        }
        for (RegistryListener listener : copy) {
            listener.onNotify();
        }
    }
}
