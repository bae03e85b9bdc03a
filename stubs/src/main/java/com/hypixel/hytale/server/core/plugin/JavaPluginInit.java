// Stand-in for the game server's plug-in API, not the real server: only what FenmenexHUD uses.
package com.hypixel.hytale.server.core.plugin;

/** What the server hands a plug-in's constructor. */
public class JavaPluginInit {
}
