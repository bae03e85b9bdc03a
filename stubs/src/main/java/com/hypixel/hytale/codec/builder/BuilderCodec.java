// Stand-in for the game server's plug-in API, not the real server: only what FenmenexHUD uses.
package com.hypixel.hytale.codec.builder;

import com.hypixel.hytale.codec.KeyedCodec;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;

/** Decodes a client's key/value event data into a new object, one field per key. */
public final class BuilderCodec<T> {
    private final Supplier<T> factory;
    private final Map<String, BiConsumer<T, String>> fields;

    private BuilderCodec(Supplier<T> factory, Map<String, BiConsumer<T, String>> fields) {
        this.factory = factory;
        this.fields = fields;
    }

    public static <T> Builder<T> builder(Class<T> type, Supplier<T> factory) {
        return new Builder<>(factory);
    }

    /** A new {@code T} with only the keys present in {@code data} set. */
    public T decode(Map<String, String> data) {
        T value = factory.get();
        fields.forEach((key, setter) -> {
            if (data.containsKey(key)) setter.accept(value, data.get(key));
        });
        return value;
    }

    public static final class Builder<T> {
        private final Supplier<T> factory;
        private final Map<String, BiConsumer<T, String>> fields = new LinkedHashMap<>();

        private Builder(Supplier<T> factory) {
            this.factory = factory;
        }

        public <V> Field<T> append(KeyedCodec<V> key, BiConsumer<T, V> setter, Function<T, V> getter) {
            return new Field<>(this, key.key(), (target, text) -> setter.accept(target, key.codec().decode(text)));
        }

        public BuilderCodec<T> build() {
            return new BuilderCodec<>(factory, fields);
        }
    }

    public record Field<T>(Builder<T> builder, String key, BiConsumer<T, String> setter) {
        public Builder<T> add() {
            builder.fields.put(key, setter);
            return builder;
        }
    }
}
