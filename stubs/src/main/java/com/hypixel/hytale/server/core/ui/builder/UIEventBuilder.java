// Stand-in for the game server's plug-in API, not the real server: only what FenmenexHUD uses.
package com.hypixel.hytale.server.core.ui.builder;

import com.hypixel.hytale.protocol.packets.interface_.CustomUIEventBinding;
import com.hypixel.hytale.protocol.packets.interface_.CustomUIEventBindingType;

import java.util.ArrayList;
import java.util.List;

/** Collects what the client sends back when an element fires. */
public class UIEventBuilder {
    private final List<CustomUIEventBinding> bindings = new ArrayList<>();

    public void addEventBinding(CustomUIEventBindingType type, String selector, EventData data) {
        addEventBinding(type, selector, data, true);
    }

    public void addEventBinding(CustomUIEventBindingType type, String selector, EventData data, boolean locksInterface) {
        bindings.add(new CustomUIEventBinding(type, selector, data.entries(), locksInterface));
    }

    public CustomUIEventBinding[] getBindings() {
        return bindings.toArray(new CustomUIEventBinding[0]);
    }
}
