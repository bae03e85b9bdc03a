// Stand-in for the game server's plug-in API, not the real server: only what FenmenexHUD uses.
package com.hypixel.hytale.server.core.universe;

import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.server.core.io.adapter.PacketAdapters;
import com.hypixel.hytale.server.core.universe.world.World;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import java.util.UUID;
import java.util.function.Consumer;

/** A connected player: their entity, their world, and their client's connection. */
public class PlayerRef {
    private final UUID uuid;
    private final Ref<EntityStore> reference;
    private final World world;
    private final Consumer<Object> client;

    public PlayerRef(UUID uuid, Ref<EntityStore> reference, World world, Consumer<Object> client) {
        this.uuid = uuid;
        this.reference = reference;
        this.world = world;
        this.client = client;
    }

    public UUID getUuid() {
        return uuid;
    }

    public Ref<EntityStore> getReference() {
        return reference;
    }

    public World getWorld() {
        return world;
    }

    /** Sends a packet to the player's client, unless an outbound filter drops it. */
    public void sendPacket(Object packet) {
        if (!PacketAdapters.filterOutbound(this, packet)) client.accept(packet);
    }
}
