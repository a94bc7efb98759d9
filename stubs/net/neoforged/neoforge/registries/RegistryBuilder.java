// Stand-in for NeoForge's RegistryBuilder: makes a new, empty registry.
package net.neoforged.neoforge.registries;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;

public class RegistryBuilder<T> {
    private final ResourceKey<? extends Registry<T>> key;

    public RegistryBuilder(ResourceKey<? extends Registry<T>> key) {
        this.key = key;
    }

    /**
     * Ignored here; NeoForge syncs the registry to clients.
     */
    public RegistryBuilder<T> sync(boolean sync) {
        return this;
    }

    public Registry<T> create() {
        return new Registry<>(key);
    }
}
