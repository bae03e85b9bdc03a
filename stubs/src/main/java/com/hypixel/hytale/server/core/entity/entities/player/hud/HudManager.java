// Stand-in for the game server's plug-in API, not the real server: only what FenmenexHUD uses.
package com.hypixel.hytale.server.core.entity.entities.player.hud;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The custom HUDs that plug-ins show to one player, by id. */
public class HudManager {
    private final Map<String, CustomUIHud> huds = new ConcurrentHashMap<>();

    /** Keeps the HUD under its id and shows it. */
    public void setCustomHud(CustomUIHud hud) {
        huds.put(hud.getId(), hud);
        hud.show();
    }

    public CustomUIHud getCustomHud(String id) {
        return huds.get(id);
    }
}
