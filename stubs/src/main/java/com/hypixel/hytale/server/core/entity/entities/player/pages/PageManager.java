// Stand-in for the game server's plug-in API, not the real server: only what FenmenexHUD uses.
package com.hypixel.hytale.server.core.entity.entities.player.pages;

import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

/** The page open on one player's screen. */
public class PageManager {
    private InteractiveCustomUIPage<?> page;

    public void openCustomPage(Ref<EntityStore> ref, Store<EntityStore> store, InteractiveCustomUIPage<?> page) {
        this.page = page;
        page.open(ref, store);
    }

    public InteractiveCustomUIPage<?> getCustomPage() {
        return page;
    }
}
