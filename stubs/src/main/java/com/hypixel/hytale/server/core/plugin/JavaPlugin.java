// Stand-in for the game server's plug-in API, not the real server: only what FenmenexHUD uses.
package com.hypixel.hytale.server.core.plugin;

import com.hypixel.hytale.server.core.command.system.CommandRegistry;

/** A plug-in's main class; the server constructs it, then calls {@link #setup()} once. */
public abstract class JavaPlugin {
    private final CommandRegistry commandRegistry = new CommandRegistry();

    protected JavaPlugin(JavaPluginInit init) {
    }

    public CommandRegistry getCommandRegistry() {
        return commandRegistry;
    }

    protected void setup() {
    }
}
