// Stand-in for the game server's plug-in API, not the real server: only what FenmenexHUD uses.
package com.hypixel.hytale.protocol.packets.interface_;

/** One UI command: Append a file, AppendInline markup, or Set a value at a selector. */
public class CustomUICommand {
    public CustomUICommandType type;
    public String selector;
    public String text;
    public Object data;

    public CustomUICommand(CustomUICommandType type, String selector, String text, Object data) {
        this.type = type;
        this.selector = selector;
        this.text = text;
        this.data = data;
    }

    @Override
    public String toString() {
        return type + (selector == null ? "" : " " + selector) + " " + (text != null ? text : data);
    }
}
