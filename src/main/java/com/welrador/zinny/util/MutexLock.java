/*
 * createLock returns it already locked, and nothing sets the flag again after unlock, so one
 * instance serves one handoff. Every access goes through the same monitor, so a content set before
 * unlock is visible to the thread that wakes from lock.
 */
package com.welrador.zinny.util;

/**
 * Makes one thread wait until another unlocks, and carries one value between them.
 */
public class MutexLock<T> {
    private boolean locked;
    private T content;

    public static <T> MutexLock<T> createLock() {
        MutexLock<T> lock = new MutexLock<T>();
        // Starts locked so a later lock() waits; a bare new MutexLock starts unlocked, and lock()
        // on it returns at once.
        lock.locked = true;
        return lock;
    }

    public synchronized void lock() {
        // The loop re-checks after each wakeup, because wait can return spuriously.
        while (locked) {
            try {
                wait();
            } catch (InterruptedException e) {
                // Restores the interrupt flag and returns while still locked, so a return from
                // lock() does not prove unlock ran.
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    public synchronized void unlock() {
        locked = false;
        // notifyAll, because several threads may be waiting on one lock.
        notifyAll();
    }

    public synchronized boolean isLock() {
        return locked;
    }

    public synchronized void setContent(T content) {
        this.content = content;
    }

    public synchronized T getContent() {
        return content;
    }
}
