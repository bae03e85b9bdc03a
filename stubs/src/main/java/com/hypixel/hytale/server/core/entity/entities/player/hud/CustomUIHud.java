// Stand-in for the game server's plug-in API, not the real server: only what FenmenexHUD uses.
package com.hypixel.hytale.server.core.entity.entities.player.hud;

import com.hypixel.hytale.protocol.packets.interface_.CustomHud;
import com.hypixel.hytale.server.core.ui.builder.UICommandBuilder;
import com.hypixel.hytale.server.core.universe.PlayerRef;

import java.util.function.Consumer;

/** A HUD that some plug-in shows to a player. */
public class CustomUIHud {
    private final PlayerRef playerRef;
    private final String id;
    private final Consumer<UICommandBuilder> builder;

    public CustomUIHud(PlayerRef playerRef, String id, Consumer<UICommandBuilder> builder) {
        this.playerRef = playerRef;
        this.id = id;
        this.builder = builder;
    }

    public String getId() {
        return id;
    }

    /** Builds the HUD's commands and sends them to the player as a CustomHud packet. */
    public void show() {
        UICommandBuilder ui = new UICommandBuilder();
        builder.accept(ui);
        playerRef.sendPacket(new CustomHud(id, ui.getCommands()));
    }
}
