// Stand-in for Minecraft's ResourceKey: an entry's identifier inside the registry it belongs to.
package net.minecraft.resources;

import net.minecraft.core.Registry;

/**
 * A record here, whereas Minecraft interns its keys so that equal keys share one instance.
 */
public record ResourceKey<T>(Identifier registry, Identifier location) {
    private static final Identifier ROOT = Identifier.fromNamespaceAndPath("minecraft", "root");

    public static <T> ResourceKey<Registry<T>> createRegistryKey(Identifier location) {
        return new ResourceKey<>(ROOT, location);
    }

    public static <T> ResourceKey<T> create(ResourceKey<? extends Registry<T>> registryKey, Identifier location) {
        return new ResourceKey<>(registryKey.location(), location);
    }

    @Override
    public String toString() {
        return "ResourceKey[" + registry + " / " + location + "]";
    }
}
