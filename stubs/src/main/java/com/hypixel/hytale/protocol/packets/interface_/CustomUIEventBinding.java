// Stand-in for the game server's plug-in API, not the real server: only what FenmenexHUD uses.
package com.hypixel.hytale.protocol.packets.interface_;

import java.util.Map;

/** When the element at {@code selector} fires, the client sends {@code data} back to the page. */
public record CustomUIEventBinding(CustomUIEventBindingType type, String selector, Map<String, String> data,
                                   boolean locksInterface) {
}
