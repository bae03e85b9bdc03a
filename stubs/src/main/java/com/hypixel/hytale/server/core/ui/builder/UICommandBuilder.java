// Stand-in for the game server's plug-in API, not the real server: only what FenmenexHUD uses.
package com.hypixel.hytale.server.core.ui.builder;

import com.hypixel.hytale.protocol.packets.interface_.CustomUICommand;
import com.hypixel.hytale.protocol.packets.interface_.CustomUICommandType;

import java.util.ArrayList;
import java.util.List;

/** Collects UI commands for a HUD or page. */
public class UICommandBuilder {
    private final List<CustomUICommand> commands = new ArrayList<>();

    /** Appends a .ui file at the root. */
    public void append(String file) {
        append(null, file);
    }

    /** Appends a .ui file as the next child of {@code selector}. */
    public void append(String selector, String file) {
        commands.add(new CustomUICommand(CustomUICommandType.Append, selector, file, null));
    }

    /** Appends markup as the next child of {@code selector}, or at the root when it is null. */
    public void appendInline(String selector, String markup) {
        commands.add(new CustomUICommand(CustomUICommandType.AppendInline, selector, markup, null));
    }

    /** Sets a String, boolean, int or Message property. */
    public void set(String selector, Object value) {
        setObject(selector, value);
    }

    public void setObject(String selector, Object value) {
        commands.add(new CustomUICommand(CustomUICommandType.Set, selector, null, value));
    }

    public CustomUICommand[] getCommands() {
        return commands.toArray(new CustomUICommand[0]);
    }
}
