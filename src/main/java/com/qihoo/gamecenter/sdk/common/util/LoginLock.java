package com.qihoo.gamecenter.sdk.common.util;

/**
 * A gate threads wait at: lock() closes it, unlock() opens it and wakes the waiters. block()
 * closes it and waits until another thread calls release().
 */
public class LoginLock {
    private boolean locked;
    private boolean waiting;

    public synchronized void lock() {
        locked = true;
    }

    public synchronized void unlock() {
        locked = false;
        notifyAll();
    }

    public synchronized boolean isLocked() {
        return locked;
    }

    /** Waits until the gate is open. */
    public synchronized void waitUnlock() {
        // A loop, not an if: notifyAll wakes every waiter, and each must see the gate still open
        // before going on.
        while (locked) {
            try {
                wait();
            } catch (InterruptedException e) {
                // On interrupt it returns with the gate possibly still closed; the interrupt flag
                // is set again for the caller.
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    /** Opens the gate. */
    public synchronized void reset() {
        unlock();
    }

    public synchronized void block() {
        locked = true;
        // waiting is true only while block() sits in waitUnlock; wait() frees the monitor, so
        // release() can still get in.
        waiting = true;
        try {
            waitUnlock();
        } finally {
            waiting = false;
        }
    }

    public synchronized void release() {
        unlock();
    }

    public synchronized boolean isWaiting() {
        return waiting;
    }
}
