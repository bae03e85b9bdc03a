// Stand-in for the game server's plug-in API, not the real server: only what FenmenexHUD uses.
package com.hypixel.hytale.server.core.command.system;

import com.hypixel.hytale.server.core.command.system.basecommands.AbstractPlayerCommand;
import com.hypixel.hytale.server.core.universe.PlayerRef;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** A plug-in's commands, by name. */
public final class CommandRegistry {
    private final Map<String, AbstractPlayerCommand> commands = new ConcurrentHashMap<>();

    public void registerCommand(AbstractPlayerCommand command) {
        commands.put(command.getName(), command);
    }

    /** Runs {@code /name [args]} for the player who typed it; false when no command has that name. */
    public boolean dispatch(PlayerRef player, String line) {
        AbstractPlayerCommand command = commands.get(line.trim().replaceFirst("^/", "").split("\\s+")[0]);
        if (command == null) return false;
        command.run(player);
        return true;
    }
}
