// Stand-in for the game server's plug-in API, not the real server: only what FenmenexHUD uses.
package com.hypixel.hytale.server.core.io.adapter;

import com.hypixel.hytale.server.core.universe.PlayerRef;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BiPredicate;

/** Filters that every packet sent to a player passes first; a filter that answers true drops it. */
public final class PacketAdapters {
    private static final List<BiPredicate<PlayerRef, Object>> OUTBOUND = new CopyOnWriteArrayList<>();

    private PacketAdapters() {
    }

    public static void registerOutbound(BiPredicate<PlayerRef, Object> filter) {
        OUTBOUND.add(filter);
    }

    /** True when a registered filter drops the packet. */
    public static boolean filterOutbound(PlayerRef player, Object packet) {
        for (BiPredicate<PlayerRef, Object> filter : OUTBOUND) {
            if (filter.test(player, packet)) return true;
        }
        return false;
    }
}
