// Stand-in for the game server's plug-in API, not the real server: only what FenmenexHUD uses.
package com.hypixel.hytale.server.core.ui;

/** A value of a UI property. */
public record Value<T>(T value) {
    public static Value<Integer> of(int value) {
        return new Value<>(value);
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
