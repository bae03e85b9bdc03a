// Stand-in for the game server's plug-in API, not the real server: only what FenmenexHUD uses.
package com.hypixel.hytale.server.core.entity.entities.player.pages;

import com.hypixel.hytale.codec.builder.BuilderCodec;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.protocol.packets.interface_.CustomPage;
import com.hypixel.hytale.protocol.packets.interface_.CustomPageLifetime;
import com.hypixel.hytale.server.core.ui.builder.UICommandBuilder;
import com.hypixel.hytale.server.core.ui.builder.UIEventBuilder;
import com.hypixel.hytale.server.core.universe.PlayerRef;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import java.util.Map;

/** A page whose events come back from the client as data of type {@code T}. */
public abstract class InteractiveCustomUIPage<T> {
    protected final PlayerRef playerRef;
    private final BuilderCodec<T> codec;

    protected InteractiveCustomUIPage(PlayerRef playerRef, CustomPageLifetime lifetime, BuilderCodec<T> codec) {
        this.playerRef = playerRef;
        this.codec = codec;
    }

    public abstract void build(Ref<EntityStore> ref, UICommandBuilder uiBuilder, UIEventBuilder eventBuilder,
                               Store<EntityStore> store);

    public abstract void handleDataEvent(Ref<EntityStore> ref, Store<EntityStore> store, T data);

    /** Event data the player's client sent for this page, decoded by the page's codec. */
    public void handleEvent(Ref<EntityStore> ref, Store<EntityStore> store, Map<String, String> data) {
        handleDataEvent(ref, store, codec.decode(data));
    }

    protected void sendUpdate(UICommandBuilder ui, UIEventBuilder events, boolean clear) {
        playerRef.sendPacket(new CustomPage(clear, ui.getCommands(), events.getBindings()));
    }

    void open(Ref<EntityStore> ref, Store<EntityStore> store) {
        UICommandBuilder ui = new UICommandBuilder();
        UIEventBuilder events = new UIEventBuilder();
        build(ref, ui, events, store);
        sendUpdate(ui, events, true);
    }
}
