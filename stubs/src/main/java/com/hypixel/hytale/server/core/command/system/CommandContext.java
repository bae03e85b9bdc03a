// Stand-in for the game server's plug-in API, not the real server: only what FenmenexHUD uses.
package com.hypixel.hytale.server.core.command.system;

import com.hypixel.hytale.server.core.Message;
import com.hypixel.hytale.server.core.universe.PlayerRef;

/** The player who typed a command. */
public record CommandContext(PlayerRef sender) {
    public void sendMessage(Message message) {
        sender.sendPacket(message);
    }
}
