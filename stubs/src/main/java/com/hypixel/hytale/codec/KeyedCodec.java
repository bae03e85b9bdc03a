// Stand-in for the game server's plug-in API, not the real server: only what FenmenexHUD uses.
package com.hypixel.hytale.codec;

/** A codec for the value stored under one key. */
public record KeyedCodec<T>(String key, Codec<T> codec) {
}
