// Stand-in for the game server's plug-in API, not the real server: only what FenmenexHUD uses.
package com.hypixel.hytale.component;

/** An entity in a store. */
public final class Ref<S> {
    private final Store<S> store;

    public Ref(Store<S> store) {
        this.store = store;
    }

    public Store<S> getStore() {
        return store;
    }
}
