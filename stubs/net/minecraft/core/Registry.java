// Stand-in for Minecraft's Registry: named entries with numeric ids, and the registries the game knows by key.
package net.minecraft.core;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

import org.jetbrains.annotations.Nullable;

@SuppressWarnings("unchecked")
public class Registry<T> implements Iterable<T> {
    private static final Map<ResourceKey<?>, Registry<?>> REGISTRIES = new HashMap<>();

    private final ResourceKey<? extends Registry<T>> key;
    private final Map<Identifier, T> byName = new LinkedHashMap<>();
    private final List<T> byId = new ArrayList<>();
    private final List<Identifier> names = new ArrayList<>();
    private final Map<T, Integer> ids = new IdentityHashMap<>();

    public Registry(ResourceKey<? extends Registry<T>> key) {
        this.key = key;
    }

    /** The game knows this registry from now on. */
    public static void add(Registry<?> registry) {
        REGISTRIES.put(registry.key, registry);
    }

    public static <T> @Nullable Registry<T> get(ResourceKey<? extends Registry<T>> key) {
        return (Registry<T>) REGISTRIES.get(key);
    }

    public void register(Identifier id, T value) {
        if (byName.putIfAbsent(id, value) != null) throw new IllegalStateException("Duplicate entry " + id + " in " + key);
        ids.put(value, byId.size());
        byId.add(value);
        names.add(id);
    }

    public @Nullable T getValue(Identifier id) {
        return byName.get(id);
    }

    public @Nullable Identifier getKey(T value) {
        Integer id = ids.get(value);
        return id == null ? null : names.get(id);
    }

    /**
     * A value that was never registered throws here, unlike Minecraft's registries, which return
     * -1.
     */
    public int getId(T value) {
        Integer id = ids.get(value);
        if (id == null) throw new IllegalArgumentException("Not in " + key + ": " + value);
        return id;
    }

    /**
     * An id outside the registered range throws IndexOutOfBoundsException here, whereas
     * Minecraft's registries return null.
     */
    public T byId(int id) {
        return byId.get(id);
    }

    public Stream<T> stream() {
        return byId.stream();
    }

    @Override
    public Iterator<T> iterator() {
        return byId.iterator();
    }

    /** Entries by their "namespace:path" name; an unknown name is an error. */
    public Codec<T> byNameCodec() {
        return new Codec<>() {
            @Override
            public <O> DataResult<Pair<T, O>> decode(DynamicOps<O> ops, O input) {
                return ops.getStringValue(input).flatMap(name -> {
                    T value = getValue(Identifier.parse(name));
                    return value == null ? DataResult.error(() -> "Unknown entry of " + key + ": " + name) : DataResult.success(Pair.of(value, ops.empty()));
                });
            }

            @Override
            public <O> DataResult<O> encode(T input, DynamicOps<O> ops, O prefix) {
                Identifier id = getKey(input);
                return id == null ? DataResult.error(() -> "Not in " + key + ": " + input) : DataResult.success(ops.createString(id.toString()));
            }
        };
    }
}
