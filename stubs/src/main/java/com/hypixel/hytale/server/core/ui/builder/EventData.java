// Stand-in for the game server's plug-in API, not the real server: only what FenmenexHUD uses.
package com.hypixel.hytale.server.core.ui.builder;

import java.util.Map;

/** The key/value data a client sends back when a bound element fires. */
public record EventData(Map<String, String> entries) {
    public static EventData of(String key, String value) {
        return new EventData(Map.of(key, value));
    }
}
