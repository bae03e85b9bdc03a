// Stand-in for the game server's plug-in API, not the real server: only what FenmenexHUD uses.
package com.hypixel.hytale.server.core.universe.world.storage;

/** The kind of store that holds entities. */
public class EntityStore {
}
