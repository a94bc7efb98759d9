// Stand-in for NeoForge's DeferredHolder: a registry entry named before it is registered.
package net.neoforged.neoforge.registries;

import java.util.function.Supplier;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;

@SuppressWarnings("unchecked")
public class DeferredHolder<R, T extends R> implements Holder<R>, Supplier<T> {
    private final ResourceKey<R> key;

    protected DeferredHolder(ResourceKey<R> key) {
        this.key = key;
    }

    public static <R, T extends R> DeferredHolder<R, T> create(ResourceKey<R> key) {
        return new DeferredHolder<>(key);
    }

    public ResourceKey<R> getKey() {
        return key;
    }

    /** Finds the entry by key; it fails until the registry holds it. */
    @Override
    public T value() {
        Registry<R> registry = Registry.get(ResourceKey.createRegistryKey(key.registry()));
        R value = registry == null ? null : registry.getValue(key.location());
        if (value == null) throw new IllegalStateException("Trying to access unbound value: " + key);
        return (T) value;
    }

    @Override
    public T get() {
        return value();
    }
}
