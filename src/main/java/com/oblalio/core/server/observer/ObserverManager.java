/*
 * A single shared Observable through which events are broadcast to every registered observer.
 */
package com.oblalio.core.server.observer;

import java.util.Observable;

/**
 * Passes EventMessages to every registered observer.
 */
public class ObserverManager extends Observable {

    private static ObserverManager sInstance;

    public static synchronized ObserverManager getInstance() {
        if (sInstance == null) {
            sInstance = new ObserverManager();
        }
        return sInstance;
    }

    @Override
    public void notifyObservers(Object arg) {
        // Observable notifies only when its changed flag is set, so setting it here makes every
        // call deliver; the super call clears the flag again.
        setChanged();
        super.notifyObservers(arg);
    }
}
