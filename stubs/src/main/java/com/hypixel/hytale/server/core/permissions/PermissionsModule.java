// Stand-in for the game server's plug-in API, not the real server: only what FenmenexHUD uses.
package com.hypixel.hytale.server.core.permissions;

import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/** Each player's permissions; {@code *} grants every permission. */
public final class PermissionsModule {
    private static final PermissionsModule INSTANCE = new PermissionsModule();
    private final Map<UUID, Set<String>> permissions = new ConcurrentHashMap<>();

    public static PermissionsModule get() {
        return INSTANCE;
    }

    public boolean hasPermission(UUID uuid, String permission) {
        Set<String> held = permissions.getOrDefault(uuid, Set.of());
        return held.contains("*") || held.contains(permission);
    }

    public void addPermission(UUID uuid, String permission) {
        permissions.computeIfAbsent(uuid, id -> ConcurrentHashMap.newKeySet()).add(permission);
    }

    public void removePermission(UUID uuid, String permission) {
        Set<String> held = permissions.get(uuid);
        if (held != null) held.remove(permission);
    }
}
