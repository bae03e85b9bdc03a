// Stand-in for the game server's plug-in API, not the real server: only what FenmenexHUD uses.
package com.hypixel.hytale.codec;

/** Decodes one value that a client sent as text. */
public interface Codec<T> {
    Codec<String> STRING = text -> text;
    Codec<Integer> INTEGER = text -> Integer.valueOf(text.trim());

    T decode(String text);
}
