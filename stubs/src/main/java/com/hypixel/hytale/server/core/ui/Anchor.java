// Stand-in for the game server's plug-in API, not the real server: only what FenmenexHUD uses.
package com.hypixel.hytale.server.core.ui;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Collectors;

/** An element's anchor: its distances to the parent's edges and its size, in the order they were set. */
public class Anchor {
    private final Map<String, Value<Integer>> values = new LinkedHashMap<>();

    public void setLeft(Value<Integer> value) {
        values.put("Left", value);
    }

    public void setRight(Value<Integer> value) {
        values.put("Right", value);
    }

    public void setTop(Value<Integer> value) {
        values.put("Top", value);
    }

    public void setBottom(Value<Integer> value) {
        values.put("Bottom", value);
    }

    public void setWidth(Value<Integer> value) {
        values.put("Width", value);
    }

    public void setHeight(Value<Integer> value) {
        values.put("Height", value);
    }

    public void setHorizontal(Value<Integer> value) {
        values.put("Horizontal", value);
    }

    public void setVertical(Value<Integer> value) {
        values.put("Vertical", value);
    }

    @Override
    public String toString() {
        return values.entrySet().stream().map(e -> e.getKey() + ": " + e.getValue())
                .collect(Collectors.joining(", ", "(", ")"));
    }
}
