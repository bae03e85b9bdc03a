// Stand-in for the game server's plug-in API, not the real server: only what FenmenexHUD uses.
package com.hypixel.hytale.protocol.packets.interface_;

/** Packet: commands and event bindings for the open page; {@code clear} drops the bindings the client had. */
public record CustomPage(boolean clear, CustomUICommand[] commands, CustomUIEventBinding[] eventBindings) {
}
