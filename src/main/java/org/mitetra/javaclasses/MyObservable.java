/*
 * Provides one shared Observable through which any code can send a string state to every
 * registered observer.
 */
package org.mitetra.javaclasses;

import java.util.Observable;

public class MyObservable extends Observable {
    private static MyObservable myObservable;

    private MyObservable() {

    }

    public static MyObservable getInstance() {
        if (myObservable == null) {
            myObservable = new MyObservable();
        }
        return myObservable;
    }

    public void changeMe(String state) {
        // Without setChanged, notifyObservers would return without calling anyone.
        setChanged();
        notifyObservers(state);
    }


}
