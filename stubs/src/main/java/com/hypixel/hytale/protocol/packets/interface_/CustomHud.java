// Stand-in for the game server's plug-in API, not the real server: only what FenmenexHUD uses.
package com.hypixel.hytale.protocol.packets.interface_;

/** Packet: the commands that build the HUD with this id on the client. */
public class CustomHud {
    public String hudId;
    public CustomUICommand[] commands;

    public CustomHud(String hudId, CustomUICommand[] commands) {
        this.hudId = hudId;
        this.commands = commands;
    }
}
