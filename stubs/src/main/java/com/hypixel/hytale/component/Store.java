// Stand-in for the game server's plug-in API, not the real server: only what FenmenexHUD uses.
package com.hypixel.hytale.component;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The components the server attached to each entity, by component type. */
public final class Store<S> {
    private final Map<Ref<S>, Map<Class<?>, Object>> components = new ConcurrentHashMap<>();

    public <T> void putComponent(Ref<S> ref, Class<T> type, T component) {
        components.computeIfAbsent(ref, r -> new ConcurrentHashMap<>()).put(type, component);
    }

    public <T> T getComponent(Ref<S> ref, Class<T> type) {
        return type.cast(components.getOrDefault(ref, Map.of()).get(type));
    }
}
