// Stand-in for the game server's plug-in API, not the real server: only what FenmenexHUD uses.
package com.hypixel.hytale.server.core.entity.entities;

import com.hypixel.hytale.server.core.entity.entities.player.hud.HudManager;
import com.hypixel.hytale.server.core.entity.entities.player.pages.PageManager;

/** The player component of a connected player's entity. */
public class Player {
    private final PageManager pageManager = new PageManager();
    private final HudManager hudManager = new HudManager();

    public static Class<Player> getComponentType() {
        return Player.class;
    }

    public PageManager getPageManager() {
        return pageManager;
    }

    public HudManager getHudManager() {
        return hudManager;
    }
}
