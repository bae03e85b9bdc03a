// Stand-in for the game server's plug-in API, not the real server: only what FenmenexHUD uses.
package com.hypixel.hytale.server.core.universe.world;

/** A world that players are in. */
public class World {
}
